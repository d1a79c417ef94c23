/*
 * Drives a single video view inside a parent layout, using static state shared by every method, so
 * init must run before any other call. activate (fullscreen) and activateRegion (a rectangle of
 * the content area) both go through activateVideoPlayer, which records the request, shows a
 * progress cover and starts loading; the prepared listener then positions the view, starts
 * playback and seeks. setRegion is then called with new coordinates to move the video, show a
 * black overlay, hide it or restart it. deactivate, also reached when playback completes, stops
 * the player, notifies CoreLib and removes the views.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class VideoManager {
    static final String TAG = VideoManager.class.getSimpleName();

    /**
     * Whether mFileName is a full URL or a name relative to the content directory; read by
     * getFullPath.
     */
    static boolean mIsUrl;
    static boolean mShowControls;
    static String mFileName;
    static FrameLayout mVideoCoverFrame;
    static ProgressBar mVideoCoverProgress;
    static MVideoView videoView = null;
    static VideoControllerView mControllerView = null;
    static boolean mIsVideoPaused = false;
    static ViewGroup mParent = null;
    static Activity mActivity = null;
    private static int mVideoHeight = 0;
    private static int mVideoWidth = 0;
    static int mVideoId = 0;
    /**
     * Start offset in seconds; converted to milliseconds when seeking.
     */
    static float mStartTime = 0.0f;
    static boolean mIsFullScreen;
    static MImageView mAspectBar;
    /**
     * Only this state tells setRegion whether a video is loaded; mIsFullScreen alone can be
     * toggled while a region video plays.
     */
    static VideoState mVideoState = VideoState.NotPlaying;   
	static FrameLayout mLayoutOverFrame;
	static ImageView mLayoutOverIV;
    /**
     * Region size from activateRegion, reused by setRegion, which only receives a new origin for
     * the region layout.
     */
    private static int mRegionWidth;
	private static int mRegionHeight;
    /**
     * Starts true and is set by hideVideoPlayer, so setRegion knows to restart playback and
     * controls when the video becomes visible again.
     */
    private static boolean mVideoHidden = true;
    private static boolean mNotifyVideoStopped = false;
    
    interface PreparedCallback {
        public void OnPreparedCallback();
    }

    enum VideoState {
        Region, Fullscreen, NotPlaying;
    }

    /**
     * Views are added in this order (video, progress cover, black overlay, aspect bar), so each
     * later view draws above the earlier ones. The cast requires the parent to be an MTopLayout.
     */
    public static void init(Activity activity, ViewGroup parent) {
        mActivity = activity;
        mParent = parent;
        videoView = new MVideoView(mActivity, (MTopLayout) mParent);
        videoView.setZOrderMediaOverlay(true);
        mParent.addView(videoView);

        mVideoCoverFrame = new FrameLayout(mActivity);
        mVideoCoverFrame.setVisibility(View.INVISIBLE);
        mVideoCoverFrame.setBackgroundColor(Color.TRANSPARENT);
        mVideoCoverProgress = new ProgressBar(mActivity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mVideoCoverProgress.setLayoutParams(lp);
        mVideoCoverFrame.addView(mVideoCoverProgress);
        mParent.addView(mVideoCoverFrame);
        
        mLayoutOverFrame = new FrameLayout(mActivity);
        mLayoutOverFrame.setVisibility(View.INVISIBLE);
        mLayoutOverFrame.setBackgroundColor(Color.BLACK);
        mLayoutOverIV = new ImageView(mActivity);
        // The drawable is looked up by name at run time through getIdentifier, which yields 0 when
        // no such resource exists in the package.
        mLayoutOverIV.setImageResource(mActivity.getResources().getIdentifier("ntv_layoutover", "drawable",mActivity.getPackageName()));
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mLayoutOverIV.setLayoutParams(lp);
        mLayoutOverFrame.addView(mLayoutOverIV);
        mParent.addView(mLayoutOverFrame);
        
        mIsFullScreen = false;

        mAspectBar = new MImageView(mActivity);
        mParent.addView(mAspectBar);
        mAspectBar.setVisibility(View.GONE);

        // The controller is not added to the parent here; onPrepared anchors it to the parent
        // before showing it.
        mControllerView = new VideoControllerView(mActivity);
        mControllerView.setOnFullScreenListener(new VideoControllerView.OnFullScreenListener() {
            @Override
            public void onFullScreen() {
                toggleScreen();
            }
        });
    }

    /**
     * Only flips the flag and the orientation; mVideoState is unchanged, so positionVideoPlayer
     * still treats a Fullscreen-state video as fullscreen after toggling back.
     */
    public static void toggleScreen() {
        if (mIsFullScreen) {
            mIsFullScreen = false;
            MTopLayout.setOrientationForVideo(false);
        } else {
            mIsFullScreen = true;
            MTopLayout.setOrientationForVideo(true);
        }
    }

    public static void activate(int videoId, String fileNameOrUrl,boolean isUrl, boolean showControls, float startTime) {
        MTopLayout.setOrientationForVideo(true);
        mVideoState = VideoState.Fullscreen;
        mIsFullScreen = true;
        activateVideoPlayer(videoId, fileNameOrUrl, isUrl, showControls, startTime, new PreparedCallback() {
			@Override
			public void OnPreparedCallback() {
				// Because the state is already Fullscreen, positionVideoPlayer replaces these
				// content bounds with the display size and fits the video inside it.
				positionVideoPlayer(0, 0,(int) MTopLayout.getContentWidth(), (int) MTopLayout.getContentHeight());
				// Once the surface reports its new size, the video is repositioned and the
				// progress cover is dropped, so the cover stays up until sizing is done.
				videoView.setOnSizeChangedListener(new CVideoView.OnSizeChangedListener() {
					@Override
					public void onSizeChanged() {
						positionVideoPlayer(0, 0,(int) MTopLayout.getContentWidth(),(int) MTopLayout.getContentHeight());
						mVideoCoverFrame.setVisibility(View.INVISIBLE);
						mParent.removeView(mVideoCoverFrame);
						videoView.setBackgroundColor(Color.TRANSPARENT);						
					}
				});


			}
		});
    }

    public static void activateRegion(int videoId, String strFileNameOrUrl,final int iLeft, final int iTop, final int iWidth, final int iHeight, boolean isUrl,boolean showControls, float startTime) {
        mVideoState = VideoState.Region;
        mIsFullScreen = false;
        // Kept so later setRegion calls can move the region without being given its size.
        mRegionWidth = iWidth;
        mRegionHeight = iHeight;
        // A fullscreen video's size listener would fill the content area again.
        videoView.setOnSizeChangedListener(null);
        activateVideoPlayer(videoId, strFileNameOrUrl, isUrl, showControls, startTime, new PreparedCallback() {
                    @Override
                    public void OnPreparedCallback() {
                        positionVideoPlayer(iLeft, iTop, iWidth,iHeight);
                    }
                });
    }

    /**
     * The fields are set before getFullPath runs, because it reads mFileName and mIsUrl; the
     * listeners read mVideoId and mStartTime when they fire later.
     */
    private static void activateVideoPlayer(int nVideoId, final String strFileNameOrUrl, final boolean isUrl,final boolean showControls,float startTime, final PreparedCallback preparedCallback) {
        mNotifyVideoStopped = false;
        mVideoId = nVideoId;
        mFileName = strFileNameOrUrl;
        mIsUrl = isUrl;
        mShowControls = showControls;
        mStartTime = startTime;
        enableVideoPlayer();

        // 커버 개시
        mVideoCoverFrame.setVisibility(View.VISIBLE);
        try {
            // addView throws IllegalStateException when the view already has a parent, which
            // happens if the cover was not removed since the last activation; the catch absorbs
            // that case.
            mParent.addView(mVideoCoverFrame);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (showControls) {
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mControllerView.isShowing() == true) {
                        mControllerView.hide();
                    } else {
                        mControllerView.show();
                    }
                    // Returning false leaves the touch unconsumed, so other handlers still receive
                    // it.
                    return false;
                }
            });
        } else {
            // An earlier video's controls do not carry over.
            videoView.setOnTouchListener(null);
        }
        videoView.setVideoPath(getFullPath(MTopLayout.getContentDir()));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the video tears everything down exactly as an explicit
                // deactivate call does.
                VideoManager.deactivate();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                CoreLib.notifyVideoPlayed(mVideoId);
                if (showControls) {
                    mControllerView.setAnchorView(mParent);
                    mControllerView.setMediaPlayer(videoView);
                    mControllerView.show();
                    mControllerView.initPauseBtn();
                }

                if ( preparedCallback != null ) {
                    // The callback positions the view before start, so playback begins at its
                    // final bounds.
                    preparedCallback.OnPreparedCallback();
                }
                videoView.start();
                if (mStartTime != 0.0f) {
                    // Seconds to milliseconds: a start time of 2.5 seeks to 2500 ms. The seek is
                    // issued after start.
                    videoView.seekTo((int) (mStartTime * 1000.0f));
                }
                mVideoHidden = false;
            }
        });
    }

    /**
     * Playback is stopped before the view is destroyed, and listeners are notified before the
     * views are hidden and removed; hideVideoPlayer also hides the controller.
     */
    public static void deactivate() {
        MTopLayout.setOrientationForVideo(false);
        mIsFullScreen = false;

        mVideoState = VideoState.NotPlaying;
        videoView.stopPlayback();
        videoView.onDestroy();
        mAspectBar.setVisibility(View.GONE);
        mNotifyVideoStopped = true;
        CoreLib.notifyVideoStopped();
        CoreLib.notifyVideoStoppedById(mVideoId);

        hideVideoPlayer();
        disableVideoPlayer();
        mControllerView.hide();
    }
    
    /**
     * Coordinates are content-relative. A rectangle counts as visible if it stays within the
     * content area with a 5-pixel tolerance: with content 1600x900, a left of -3 passes but -6
     * does not, and left 1000 with width 605 (right edge 1605) passes.
     */
    public static void setRegion(int aLeft, int aTop, int aWidth, int aHeight) {
        // 모든 좌표 들어온다.
        boolean isVideoVisible = aLeft > -5 && 	(aLeft + aWidth) < (MTopLayout.getContentWidth() + 5.0) && 
        						 aTop > -5 && (aTop + aHeight) < (MTopLayout.getContentHeight() + 5.0);

        // 영상플레이 중이 아닐때는 놓을 영상이 없다.
        if (mVideoState == VideoState.NotPlaying) {
            return;
        }

        if (mVideoState != VideoState.NotPlaying) {
            if (isVideoVisible) {
                mLayoutOverFrame.setVisibility(View.INVISIBLE);
            } else if (Build.MODEL.contentEquals("SHW-M500W")) {
                int paddingLeft = (int) ((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2.0);
                int paddingTop = (int) ((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2.0);
                MTopLayout.positionView(mLayoutOverFrame, paddingLeft + aLeft, paddingTop + aTop,
                        aWidth, aHeight);
                mLayoutOverFrame.setVisibility(View.VISIBLE);
            } else {
                // other devices keep showing the video outside the content area
                isVideoVisible = true;
            }
        }
        
        
        // 디스플레이에 video가 보여야 하는 상태
        if (mVideoState != VideoState.NotPlaying && isVideoVisible) {
        	// videoView 영상이 나오고 있다면..커버숨김
        	if ( videoView.getCurrentPosition() > 0 ){
        		mVideoCoverFrame.setVisibility(View.INVISIBLE);
        		mParent.removeView(mVideoCoverFrame);
        		videoView.setBackgroundColor(Color.TRANSPARENT);
        	} 
        	// 커버 보여줌
        	else {
        		mVideoCoverFrame.setVisibility(View.VISIBLE);
        	}

            // When the app layer is hidden the video is moved off-screen without pausing.
            if ( MTopLayout.getShowAppLayer() ){
            	// videoControll fullscreen
                if (mIsFullScreen) {
                	//위치 재지정
                    positionVideoPlayer(0, 0, (int) MTopLayout.getDisplayWidth(), (int) MTopLayout.getDisplayHeight());
                    mAspectBar.setVisibility(View.VISIBLE);
                } 
                // videoControll region
                else {
                	//위치 재지정
                    positionVideoPlayer(aLeft, aTop,  mRegionWidth, mRegionHeight);
                    mAspectBar.setVisibility(View.GONE);
                }
                // Restarts playback and controls only after a hide, so repeated calls while
                // visible do not re-show the controller.
                if ( mVideoHidden ){
                	videoView.start();
                    mControllerView.show();
                }
	            mVideoHidden=false;
            } 
            // 응용프로그램을 뒤로 보냄
            else {
                hideVideoPlayer();
            }
        } 
        // 동영상을 멈춰야한다.
        else if( !mVideoHidden ){
            videoView.pause();
            hideVideoPlayer();
        }
    }

    /**
     * Returns 0 while paused or stopped, even if the player holds a position.
     */
    public static int currentTime() {
        int pos = 0;
        if (videoView != null && videoView.isPlaying()) {
            pos = videoView.getCurrentPosition();
        }

        return pos;
    }

    public static void resume() {
        videoView.resume();
    }

    /**
     * Only the flag is cleared: orientation and mVideoState stay as they were.
     */
    public static void pause() {
        videoView.pause();
        if ( mIsFullScreen ){ 
        	mIsFullScreen=false;
        }
    }

    public static void onDestroy() {
        videoView.onDestroy();
        mParent.removeView(videoView);
    }

    public static boolean isPlaying() {
        boolean isPlaying = false;
        if (videoView != null) {
            isPlaying = videoView.isPlaying();
        }
        return isPlaying;
    }

    /**
     * True only while playing with a known, nonzero duration and under 300 ms left: duration 10000
     * and position 9800 leave 200, so it returns true; position 9600 leaves 400, so it returns
     * false.
     */
    boolean isAboutToComplete() {
        if (videoView == null) {
            return false;
        }
        boolean aboutToComplete = false;
        if (videoView.isPlaying() // 영상이 재생이면서
                && videoView.getDuration() != -1 // duration 비정형이아니면서
                && videoView.getDuration() != 0 // duration 0이 아니면서
                && videoView.getDuration() - videoView.getCurrentPosition() < 300 // 0.3초이내
                ) {
            aboutToComplete = true;
        }
        return aboutToComplete;
    }

    public static boolean isTouchingInVideoRegion(MotionEvent event) {
        boolean isTouchingInVideoRegion = false;

        float touchXpos = event.getX();
        float touchYpos = event.getY();

        MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) videoView.getLayoutParams();
        // Strict comparisons, so a touch exactly on an edge of the video's layout rectangle counts
        // as outside.
        if (touchXpos > lp.x && touchXpos < (lp.x + lp.width) && touchYpos > lp.y && touchYpos < (lp.y + lp.height)) {
            isTouchingInVideoRegion = true;
        }
        return isTouchingInVideoRegion;
    }

    /**
     * Region coordinates are shifted by half the gap between display and content: display
     * 1920x1080 and content 1600x900 give padding 160 and 90, so region (10, 20) is placed at
     * (170, 110). Fullscreen ignores the arguments and uses the whole display.
     */
    public static void positionVideoPlayer(int iLeft, int iTop, int iWidth,int iHeight) {
        int paddingLeft = (int) ((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2.0);
        int paddingTop = (int) ((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2.0);

        int _left = paddingLeft + iLeft;
        int _top = paddingTop + iTop;

        if (isPlayingFullscreenVideo() || mIsFullScreen) {
            iWidth = (int) MTopLayout.getDisplayWidth();
            iHeight = (int) MTopLayout.getDisplayHeight();
            _left = 0;
            _top = 0;
        }

        // fit the video inside the display, keeping its aspect ratio, and center it
        if (isPlayingFullscreenVideo() || mIsFullScreen) {
            int videoWidth = videoView.getVideoWidth();
            int videoHeight = videoView.getVideoHeight();

            // Skipped while the video size is still unknown (width 0), leaving the view stretched
            // to the display.
            if (videoWidth > 0) {
                float videoAspect = (float) videoWidth / (float) videoHeight;
                float displayAspect = (float) iWidth / (float) iHeight;
                int fitWidth = iWidth;
                int fitHeight = iHeight;
                // Letterbox when the video is wider than the display, pillarbox otherwise: a
                // 640x480 video (aspect 1.33) on 1920x1080 (1.78) gets height 1080, width 1440,
                // left offset 960 - 720 = 240, top 0.
                if (videoAspect > displayAspect) {
                    fitHeight = (int) (iWidth / videoAspect);
                } else {
                    fitWidth = (int) (iHeight * videoAspect);
                }
                _left = _left + iWidth / 2 - fitWidth / 2;
                _top = _top + iHeight / 2 - fitHeight / 2;
                iWidth = fitWidth;
                iHeight = fitHeight;
            }
        }

        setVideoHeight(iHeight);
        setVideoWidth(iWidth);

        MTopLayout.positionView(videoView, _left, _top, iWidth, iHeight);
        // The progress cover is kept at exactly the video's bounds so it overlays only the video.
        MTopLayout.positionView(mVideoCoverFrame, _left, _top, iWidth, iHeight);
    }
    
    public static boolean isPlayingFullscreenVideo() {
        return mVideoState == VideoState.Fullscreen;
    }

    /**
     * URLs pass through unchanged; otherwise the name is joined to the directory with a slash, so
     * "/content" and "intro.mp4" give "/content/intro.mp4".
     */
    public static String getFullPath(String strContentDir) {
        if (mIsUrl) {
            return mFileName;
        } else {
            return strContentDir + "/" + mFileName;
        }
    }

    /**
     * The scan stops the same view from being added twice; it is re-added only after
     * disableVideoPlayer removed it, with the media-overlay Z order set again first.
     */
    private static void enableVideoPlayer() {
        videoView.setVisibility(View.VISIBLE);
        boolean videoExists = false;
        int nChildCount = mParent.getChildCount();
        for (int i = 0; i < nChildCount; i++) {
            if (mParent.getChildAt(i) instanceof MVideoView) {
                videoExists = true;
            }
        }
        if (!videoExists) {
            videoView.setZOrderMediaOverlay(true);
            mParent.addView(videoView);
            videoView.bringToFront();
            videoView.invalidate();
        }
    }

    private static void disableVideoPlayer() {
        videoView.setVisibility(View.INVISIBLE);
        mParent.removeView(videoView);
    }

    /**
     * Shrinking to zero size hides the video while it stays attached. The cover is removed here,
     * so activateVideoPlayer adds it back on the next activation.
     */
    public static void hideVideoPlayer() {
    	MTopLayout.positionView(videoView, 0, 0, 0, 0);
        mVideoHidden = true;
        mControllerView.hide();
        mVideoCoverFrame.setVisibility(View.INVISIBLE);
        mParent.removeView(mVideoCoverFrame);
    }

    public static int getVideoWidth() {
        return mVideoWidth;
    }

    public static void setVideoWidth(int mVideoWidth) {
        VideoManager.mVideoWidth = mVideoWidth;
    }

    public static int getVideoHeight() {
        return mVideoHeight;
    }

    public static void setVideoHeight(int mVideoHeight) {
        VideoManager.mVideoHeight = mVideoHeight;
    }

    public static boolean isFullScreen() {
        return mIsFullScreen;
    }

    public static void bringControllerToFront() {
        mControllerView.bringToFront();
    }

    /**
     * Delegates to the parent, which init already required to be an MTopLayout.
     */
    public static void stopVideo() {
        ((MTopLayout) mParent).stopVideo();
    }
}
