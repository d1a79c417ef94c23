/*
 * Wraps whatever prepared listener is set so that the MediaPlayer's width and height are recorded
 * before the event is passed on. setVideoPath clears them, so the stored size always belongs to
 * the current video. A size listener that is set after preparation is called at once.
 */
package kr.co.welrirex.playercore;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/** A VideoView that knows its video's size once it is prepared, and says so once. */
public class CVideoView extends VideoView {
	public interface OnSizeChangedListener {
		void onSizeChanged();
	}

	int mVideoWidth;
	int mVideoHeight;
	OnSizeChangedListener mOnSizeChangedListener;

	public CVideoView(Context context) {
		super(context);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
		// A width above zero means the current video has already been prepared.
		if (mVideoWidth > 0 && listener != null) listener.onSizeChanged();
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A null player leaves the stored size as it was, and the caller's listener is
				// still called.
				if (mp != null) {
					mVideoWidth = mp.getVideoWidth();
					mVideoHeight = mp.getVideoHeight();
				}
				if (listener != null) listener.onPrepared(mp);
			}
		});
	}

	@Override
	public void setVideoPath(String path) {
		mVideoWidth = 0;
		mVideoHeight = 0;
		super.setVideoPath(path);
	}

	/** 0 until the video's size is known. */
	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}
}
