/*
 * View that stretches a bitmap across its whole area, or fills itself black when no bitmap is set.
 */
package kr.co.welrirex.playercore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class MImageView extends View {
	Bitmap mBitmap;
	Rect srcRect;
	Rect dstRect;
	Paint mPaint;

	MImageView(Context context) {
		super(context);
		mBitmap = null;

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setARGB(0xff, 0, 0, 0);

		dstRect = new Rect();
		dstRect.top = 0;
		dstRect.left = 0;
	}

	/**
	 * The bitmap must not be null, and the source rectangle covers all of it.
	 */
	void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Set on every draw so that the destination follows the view's current size.
		dstRect.right = getWidth();
		dstRect.bottom = getHeight();

		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint);
		} else {
			canvas.drawRect(dstRect, mPaint);	
		}

	}
}
