package kr.co.welrirex.playercore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.widget.ImageView;

public class MTopView extends SurfaceView {

	Bitmap mBitmap;
	
	ImageView mImageView;

	/**
	 * The bitmap is read once, from a fixed path, when the view is built, and it is also given to
	 * mImageView.
	 */
	public MTopView(Context context) {
		super(context);

		mImageView = new ImageView(context);

		mBitmap = BitmapFactory.decodeFile("/mnt/sdcard/Player4UX/Document/f94.png");

		mImageView.setImageBitmap(mBitmap);
		// A SurfaceView skips onDraw unless told otherwise.
		setWillNotDraw(false);
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn unscaled at the top-left corner; a file that could not be read draws nothing.
		if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
	}

}
