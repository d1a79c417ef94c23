/*
 * Checks ViewLayout.setLayoutParam on a view in a FrameLayout: design sizes are scaled to the
 * screen, layout constants pass through, and margins are either kept as given or pulled onto the
 * screen, depending on the flags. Expected values come from the display's own size, so no pixel
 * count is hard-coded.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.os.ViewLayout;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Design sizes (720x1200 in portrait) scaled to the screen, and popups kept on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h600dp-port-mdpi")
public class ViewLayoutTest {
	@Test
	public void designSizesScaleAndScreenPlacementIsClamped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The rates are kept from the first activity measured; measure this screen again.
		ViewLayout.setWidthRate(ViewLayout.NONE);
		FrameLayout root = new FrameLayout(activity);
		View v = new View(activity);
		root.addView(v, new FrameLayout.LayoutParams(10, 10));
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();

		// In the 720x1200 design, 720 spans w, 120 is a tenth of 1200 so h/10, 72 is w/10 and 600
		// is h/2; at a w of 360, 72 gives 36.
		ViewLayout.setLayoutParam(activity, v, 720, 120, 72, 600);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		assertEquals(w, lp.width);
		assertEquals(Math.round(h / 10f), lp.height);
		assertEquals(Math.round(w / 10f), lp.leftMargin);
		assertEquals(Math.round(h / 2f), lp.topMargin);

		ViewLayout.setLayoutParam(activity, v, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, 0, 0);
		assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, lp.width);
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, lp.height);

		// With these flags the margins stay 5 and 7, unscaled.
		ViewLayout.setLayoutParam(activity, v, ViewLayout.NONE, ViewLayout.NONE, 5, 7, false, true);
		assertEquals(5, lp.leftMargin);
		assertEquals(7, lp.topMargin);

		// Here left 700 would run past the right edge, so it becomes w minus the width; top -50
		// becomes 0, and 1100 below becomes h minus the height.
		ViewLayout.setLayoutParam(activity, v, 360, 600, 700, -50, true, false);
		assertEquals(w - lp.width, lp.leftMargin);
		assertEquals(0, lp.topMargin);
		ViewLayout.setLayoutParam(activity, v, 360, 600, 0, 1100, true, false);
		assertEquals(h - lp.height, lp.topMargin);
	}
}
