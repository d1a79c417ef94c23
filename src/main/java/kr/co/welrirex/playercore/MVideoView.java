package kr.co.welrirex.playercore;

import android.app.Activity;

/** The viewer's video view, placed in its MTopLayout with MTopLayout.LayoutParams. */
public class MVideoView extends CVideoView {
	final MTopLayout mTopLayout;

	public MVideoView(Activity activity, MTopLayout topLayout) {
		super(activity);
		mTopLayout = topLayout;
		setLayoutParams(new MTopLayout.LayoutParams(0, 0, 0, 0));
	}

	public void onDestroy() {
		stopPlayback();
		mOnSizeChangedListener = null;
	}
}
