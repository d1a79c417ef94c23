/*
 * Builds a horizontal bar with two buttons: one toggles the MVideoView between play and pause, and
 * the other calls the full-screen listener. setAnchorView and setMediaPlayer must be called before
 * show, which adds the bar to the anchor, brings it to the front and places it. hide removes the
 * bar from its parent. Placement reads the player's MTopLayout.LayoutParams, and MVideoView calls
 * positionController and initPauseBtn back whenever it moves or changes state.
 */
package kr.co.welrirex.playercore;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/** Pause/play and full-screen buttons laid along the bottom of the playing video. */
public class VideoControllerView extends LinearLayout {
	public interface OnFullScreenListener {
		void onFullScreen();
	}

	/**
	 * Bar height, in the same units as the MTopLayout box it is placed in.
	 */
	static final int HEIGHT = 120;

	ViewGroup mAnchor;
	MVideoView mPlayer;
	OnFullScreenListener mFullScreenListener;
	final Button mPauseButton;
	boolean mShowing;

	public VideoControllerView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		// ARGB with alpha 0x80, so the video shows through a half-transparent black.
		setBackgroundColor(0x80000000);
		setLayoutParams(new MTopLayout.LayoutParams(0, 0, 0, 0));
		mPauseButton = new Button(context);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) return;
				if (mPlayer.isPlaying())
					mPlayer.pause();
				else
					mPlayer.start();
				initPauseBtn();
			}
		});
		addView(mPauseButton);
		Button fullScreen = new Button(context);
		fullScreen.setText("전체화면");
		fullScreen.setTextColor(Color.WHITE);
		fullScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFullScreenListener != null) mFullScreenListener.onFullScreen();
			}
		});
		addView(fullScreen);
	}

	public void setOnFullScreenListener(OnFullScreenListener listener) {
		mFullScreenListener = listener;
	}

	public void setAnchorView(ViewGroup anchor) {
		mAnchor = anchor;
	}

	public void setMediaPlayer(MVideoView player) {
		mPlayer = player;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		if (mAnchor == null) return;
		// The bar is re-added only when hide has removed it, since adding a view that already has
		// a parent would throw.
		if (getParent() == null) mAnchor.addView(this);
		mShowing = true;
		setVisibility(VISIBLE);
		bringToFront();
		initPauseBtn();
		positionController();
	}

	public void hide() {
		mShowing = false;
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}

	public void initPauseBtn() {
		// Without a player the label shows the not-playing state.
		mPauseButton.setText(mPlayer != null && mPlayer.isPlaying() ? "일시정지" : "재생");
	}

	/** Lays the controller along the bottom of the video; does nothing while not shown. */
	public void positionController() {
		if (getParent() == null || mPlayer == null) return;
		MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) mPlayer.getLayoutParams();
		// Example: a video box at y 100 with height 720 puts the bar at y 700 with height 120,
		// using the video's x and width, so it covers the video's bottom edge.
		MTopLayout.positionView(this, lp.x, lp.y + lp.height - HEIGHT, lp.width, HEIGHT);
	}
}
