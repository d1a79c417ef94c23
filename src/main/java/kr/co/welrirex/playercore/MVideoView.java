/*
 * Keeps the shared controller in VideoManager.mControllerView in step with this view. Every layout
 * change repositions it, and every start or pause refreshes its button label. onDestroy stops
 * playback and drops the size listener.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The viewer's video view, placed in its MTopLayout with MTopLayout.LayoutParams. Its controller
 * follows it: it is laid along the video's box when the video is placed, and its button follows
 * play and pause.
 */
public class MVideoView extends CVideoView {
	final MTopLayout mTopLayout;

	public MVideoView(Activity activity, MTopLayout topLayout) {
		super(activity);
		mTopLayout = topLayout;
		// Starts with an all-zero MTopLayout box, so the cast in positionController always holds.
		setLayoutParams(new MTopLayout.LayoutParams(0, 0, 0, 0));
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (VideoManager.mControllerView != null) VideoManager.mControllerView.positionController();
	}

	@Override
	public void start() {
		super.start();
		if (VideoManager.mControllerView != null) VideoManager.mControllerView.initPauseBtn();
	}

	@Override
	public void pause() {
		super.pause();
		if (VideoManager.mControllerView != null) VideoManager.mControllerView.initPauseBtn();
	}

	public void onDestroy() {
		stopPlayback();
		mOnSizeChangedListener = null;
	}
}
