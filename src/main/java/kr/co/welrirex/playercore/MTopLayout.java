/*
 * Hosts a content player as one view group that places its children at absolute positions. Its
 * children are an OpenGL surface that shows the content, two bars that box the content when its
 * aspect ratio is kept, and the image, web, text-edit and camera-preview views the native core
 * asks for. Each frame, update() waits out the FPS limit and then runs update1, which polls the
 * core's support flags, acts on them, draws the GL scene and places app objects. It then runs
 * update2, which swaps GL buffers and sizes the bars. Content and display sizes live in static
 * fields written by positionGlView, and every placement step reads them to centre content
 * coordinates on screen. Touches and remote-control keys become press, move and release events for
 * the core, while onResume, onPause and onDestroy pass lifecycle steps on to audio, video, core,
 * GL and camera.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.os.ViewLayout;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Every constructor casts its Context to Activity, so the layout has to be created from an
 * activity context. The static fields below are shared by all instances.
 */
public class MTopLayout extends ViewGroup {
    private final static String TAG = MTopLayout.class.getSimpleName();

    /**
     * Last page name reported to the page listener. It starts empty, so the first non-empty name
     * from the core is reported.
     */
    private static String pageName = "";
    /**
     * Last share message and its type, stored before they are passed to the share listener.
     */
    private static String shareMsg = "";
    private static int shareMsgtype = -1;
    /**
     * Base time for the elapsed-time log lines in init and onResume, which divide the difference
     * by 1000f to show seconds.
     */
    public static long startTime = 0;
    public static boolean writeLog = true;

    /**
     * Set by init from the screen size class: 1.0 for xlarge and small, 1.5 for large and 2.0 for
     * normal. It keeps its previous value when no class matches.
     */
    public static float mDpiScale = 1.0f;
    
    /**
     * Raised by notifyOrientationChanged and cleared by the next onLayout once it has repositioned
     * the GL view.
     */
    static boolean mOrientationChanged = false;


    static boolean mIsLandscape = false;
    /**
     * When true, onLayout requests free sensor rotation instead of the content's own orientation.
     */
    static boolean mRotatableVideo = false;

    /**
     * Target frames per second. Each instance reads it once in init to compute _LIMIT_FPS, so a
     * later change only affects layouts built afterwards.
     */
    public static long FPS = 30;
    /**
     * Minimum milliseconds between frame starts in update(). With FPS 30, the integer division
     * 1000/30 gives 33.
     */
    long _LIMIT_FPS;

    /**
     * Size of the on-screen content area and of this layout, in pixels, written by positionGlView.
     * Being static, any class can map content coordinates to screen coordinates through the
     * getters below.
     */
    private static double mContentWidth;
    private static double mContentHeight;
    private static double mDisplayWidth;
    private static double mDisplayHeight;
	private static String mContentDir;

    /**
     * Camera count and the id chosen in init; the default id is always 0. cameraCurrentlyLocked
     * holds the id of the camera that is open.
     */
    int numberOfCameras;
    int defaultCameraId;
    int cameraCurrentlyLocked;
    Activity mActivity;
    /**
     * Set only by the two-argument constructor. It enables rebuilding clickEventList on scene
     * changes for key navigation.
     */
    boolean useRemoteControl = false;
    private CameraPreview mPreview = null;
    Camera mCamera = null;
    private int vidStationaryDelay = 0;
    /**
     * Press targets for remote-control navigation, ordered by row and then column. clickCursor
     * indexes the selected one.
     */
    ArrayList<ClickObject> clickEventList = new ArrayList<>();
    int clickCursor = 0;
    /**
     * Two views that cover the unused space beside the content, or above and below it, when aspect
     * ratio is preserved. update2 sets them to zero size otherwise.
     */
    MImageView mAspectBar1;
    MImageView mAspectBar2;
    /**
     * Content size copied from ContentInfo by positionGlView to compute the content's aspect
     * ratio.
     */
    double mOrigContentWidth;
    double mOrigContentHeight;
    /**
     * Whether update1 drew the GL scene this frame, which tells update2 to swap buffers.
     */
    boolean mGlRedraw = false;

    /**
     * Layout params that add an absolute position: x and y are the child's top-left corner in this
     * layout's pixels. onMeasure and onLayout place only children that carry this type.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        /**
         * Copies width and height only; x and y start at 0.
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }

    boolean mAppObjectsChanged = false;
    /**
     * Time when positionAppObjects last reported a change, or 0. While it is non-zero,
     * dispatchDraw also runs update1 and update2. update1 sets it back to 0 once 1000 ms pass
     * without a change.
     */
    long mAppObjectsChangedTime = 0;
    final static long mAppObjectsChangedReportDuration = 1000;

    /**
     * Set through setContentInfo. onLayout reads its orientation and positionGlView its size, so
     * it has to be set before the first layout pass.
     */
    private ContentInfo mContentInfo;
    private MGLSurfaceView mGlView;
    /**
     * Flag set that the core fills at the start of each update1; each raised flag triggers one
     * action there.
     */
    private SupportInfo mSupportInfo = new SupportInfo();
    MemoManager mMemoManager;

    long mStationaryStartTime = -1;

    /**
     * Frame counter for the current one-second window kept by doFps, and that window's start time,
     * which is -1 until the first frame.
     */
    int mFpsFrames = 0;
    long mFpsStartTime = -1;

    /**
     * Receives the broadcast messages drained from BroadcastMessageQueue in each update1.
     */
    public interface OnMessageListener {
        public void onMessage(String comm);
    }
    protected OnMessageListener mOnMessageListener;
    public void setOnMessageListener(OnMessageListener onMessageListener) {
        mOnMessageListener = onMessageListener;
    }
    public OnMessageListener getOnMessageListener() {
        return mOnMessageListener;
    }

    /**
     * Receives the app launch URL the core asks for; nothing happens when no listener is set.
     */
    public interface OnLaunchAppListener {
        public void onLaunchApp(String url);
    }
    protected OnLaunchAppListener mOnLaunchAppListener;
    public void setOnLaunchAppListener(OnLaunchAppListener listener) {
        mOnLaunchAppListener = listener;
    }

    public interface OnPageChangedListener {
        public void onPageChanged(String url);
    }
    /**
     * Static, so the listener set through any instance serves all instances.
     */
    protected static OnPageChangedListener mOnPageChangedListener;
    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }
    public static void callbackPageChanged() {
    }

    public interface OnshareMsgListener {
        public void onshareMsg(String comm , int id);
    }

    /**
     * Static like the page listener, so the last listener set through any instance receives every
     * share message.
     */
    protected static OnshareMsgListener mOnshareMsgListener;
    public void setshareMsgListener(OnshareMsgListener listener) {
        mOnshareMsgListener = listener;
    }


    /**
     * Only this constructor enables remote-control navigation. All three constructors cast the
     * context to Activity and run init.
     */
    public MTopLayout(Context context, boolean useRemoteControl) {
        super(context);
        this.useRemoteControl = useRemoteControl;
        init((Activity) context);
    }
    public MTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }
    public MTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init((Activity) context);
    }


    /**
     * Points the player at a content folder and starts loading its document.st file into the GL
     * view. When isShowPlayer is true, the given name is replaced by the app's private files
     * directory. The static content directory is set before loading, because image app objects and
     * text features are later read relative to it.
     */
    public void startContent(String filename, boolean isShowPlayer){
        if(isShowPlayer) {
            filename = mActivity.getFilesDir().getAbsolutePath();
        }

        String documentFilename = filename + "/document.st";
        setContentDir(filename);

        mGlView.startContent(documentFilename);

        VideoManager.hideVideoPlayer();
    }

    /**
     * Builds the child views in order: the GL surface first, then the two aspect bars, so the bars
     * draw over the GL view. The audio and video managers are initialised with this layout, and
     * the memo manager is created last.
     */
    private void init(Activity activity) {
        mActivity = activity;

        _LIMIT_FPS = 1000/FPS;
        
        AudioManager.init(activity, this);

        // ViewGroups skip their own drawing by default; clearing this flag lets this layout's
        // drawing pass run.
        setWillNotDraw(false);
        
        BroadcastMessageQueue.init();

        int deviceType = getResources().getConfiguration().screenLayout;

        // The size class is a small number inside the screenLayout mask, so it is tested by value.
        // LARGE (3) fails the XLARGE test because 3 & 4 is 0, then matches on 3 & 3 == 3, giving
        // 1.5. NORMAL (2) passes only the third test, giving 2.0.
        if((deviceType & Configuration.SCREENLAYOUT_SIZE_XLARGE)== Configuration.SCREENLAYOUT_SIZE_XLARGE ){
        	mDpiScale = 1.0f;
        }else if((deviceType & Configuration.SCREENLAYOUT_SIZE_LARGE)== Configuration.SCREENLAYOUT_SIZE_LARGE ){
        	mDpiScale = 1.5f;
        }else if((deviceType & Configuration.SCREENLAYOUT_SIZE_NORMAL)== Configuration.SCREENLAYOUT_SIZE_NORMAL ){
        	mDpiScale = 2.0f;
        }else if((deviceType & Configuration.SCREENLAYOUT_SIZE_SMALL)== Configuration.SCREENLAYOUT_SIZE_SMALL ){
        	mDpiScale = 1.0f;
        }


        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float scaledDensity = metrics.scaledDensity;
        // The GL view gets the display's scaled density, which includes the user's font scale.
        mGlView = new MGLSurfaceView(activity, MTopLayout.this, scaledDensity);
        this.addView(mGlView);

        VideoManager.init(activity, this);

        // checkCameraHardware also shows a toast when no camera is found, so a device without one
        // sees that message at start-up.
        if (!checkCameraHardware(mActivity)) {
            // no camera on this device
            numberOfCameras = 0;
            defaultCameraId = 0;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // using Camera.open() to get the default Camera
            numberOfCameras = 1;
            defaultCameraId = 0;
        } else {
            numberOfCameras = Camera.getNumberOfCameras();
            defaultCameraId = 0;
        }

        mAspectBar1 = new MImageView(mActivity);
        this.addView(mAspectBar1);
        mAspectBar2 = new MImageView(mActivity);
        this.addView(mAspectBar2);

        ULog.e("LOG!!!!!콘텐츠00-5", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f);
        long preTime = System.currentTimeMillis();
        mMemoManager = new MemoManager(activity, this);
        mMemoManager.init();
        ULog.e("LOG!!!!!콘텐츠00-6", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f + ":" + (System.currentTimeMillis() - preTime) / 1000f + ": mMemoManager.init");

    }


    /**
     * Reloads and resumes audio, then resumes video, the core and GL, and finally reads text
     * features from the content directory. The log lines time that read against startTime.
     */
    public void onResume(){
    	ULog.e("LOG!!!!!콘텐츠03-1", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f + ": MTopLayout.onResume");
    	AudioManager.loadAllAudio();
        AudioManager.resumeAllAudio();
    	VideoManager.resume();
    	CoreLib.resume();

    	mGlView.resume();

        ULog.e("LOG!!!!!콘텐츠03-11", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f);
        long preTime = System.currentTimeMillis();
    	CoreLib.readTextFeatures(getContentDir());
        ULog.e("LOG!!!!!콘텐츠03-2", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f + ":" + (System.currentTimeMillis() - preTime) / 1000f + ": CoreLib.readTextFeatures");
    }

    /**
     * Saves audio state, pauses video, the core and GL, and closes any open camera through
     * disableCamera, which also tells the core the camera is off.
     */
    public void onPause(){
    	AudioManager.saveAllAudio();
    	VideoManager.pause();
    	CoreLib.pause();
    	mGlView.pause();
        disableCamera();
    }

    /**
     * Asks the media store to delete captured pictures and tears down video, the camera preview
     * and GL. It then stops audio, empties the static app object map and resets the ViewLayout
     * rates.
     */
    public void onDestroy(){
    	deletePictureFile();
    	VideoManager.onDestroy();
    	this.removeView(mPreview);
        mGlView.onDestroy();
        AudioManager.stopAllAudio();
        // The app objects' views belong to this layout's activity.
        mAppObjects.clear();
        ViewLayout.setWidthRate(ViewLayout.NONE);
        ViewLayout.setHeightRate(ViewLayout.NONE);
    }

    /**
     * Sizes this layout to hold every child that is not gone at its absolute position. The wanted
     * width is the largest x plus measured width; for example, a child at x 240 with width 1440
     * needs 1680. Children whose params are not this class's LayoutParams are measured but do not
     * count. The result is raised to the suggested minimum and then resolved against the parent's
     * spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = this.getChildCount();

        // measure children first
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                ViewGroup.LayoutParams prm = child.getLayoutParams();
                if (prm instanceof LayoutParams) {
                    LayoutParams params = (LayoutParams) prm;
                    int w = params.x + child.getMeasuredWidth();
                    int h = params.y + child.getMeasuredHeight();
                    maxWidth = Math.max(maxWidth, w);
                    maxHeight = Math.max(maxHeight, h);
                }
            }
        }

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, this.getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, this.getSuggestedMinimumWidth());

        setMeasuredDimension(
                resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    /**
     * Children added without layout params get a wrap-content size at (0, 0), which positionView
     * can later cast and move.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Override to allow type-checking of LayoutParams.
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
    }


    /**
     * Static switch read on every onLayout. True lets the sensor rotate the screen freely,
     * whatever orientation the content asks for.
     */
    static public void setOrientationForVideo(boolean isRotatable) {
        mRotatableVideo = isRotatable;
        android.util.Log.e(TAG, "setOrintationForVideo rotatable: "+mRotatableVideo);
    }

    /**
     * Only records the change; the next onLayout repositions the GL view and memo layout. In
     * landscape during fullscreen video, the video region is set to all zeros.
     */
    public void notifyOrientationChanged(int orientation) {
        mOrientationChanged = true;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;

            if (VideoManager.isFullScreen()) {
                VideoManager.setRegion(0, 0, 0, 0);
            }
        } else {
            mIsLandscape = false;
        }
        android.util.Log.e(TAG, "notifyOrientationChanged orientation: "+orientation);
    }

    /**
     * Runs after update1's measure and layout calls, as well as on normal layout passes. Each pass
     * hides app objects while video is fullscreen and requests the activity orientation again. It
     * then applies a pending orientation change and places each visible child at its params' x and
     * y with its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if(VideoManager.isFullScreen()) {
            setAppObjecetsVisible(false);
        }

        if(mRotatableVideo) {
        	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
	        // The four content orientations map to landscape, portrait, sensor and
	        // sensor-landscape. Other values leave the current request unchanged.
	        switch(mContentInfo.orientation){
		        case ContentInfo.OrientationHorizontal:
		        	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
		        case ContentInfo.OrientationVertical:
		        	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
		        case ContentInfo.OrientationAdaptive:
		        	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
		        case ContentInfo.OrientationHorizontalSensor:
		        	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;
	        }
        }
        // Cleared only after positionGlView has used the new size, so each notification causes one
        // repositioning.
        if(mOrientationChanged){
        	positionGlView();
        	mMemoManager.setOrientation();
        	mOrientationChanged = false;
        }
        
    	int count = getChildCount();
    	
    	for(int i=0;i<count;i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ViewGroup.LayoutParams prm = child.getLayoutParams();
                if (prm instanceof LayoutParams) {
                    LayoutParams params = (LayoutParams) prm;
                    int childLeft = params.x;
                    int childTop = params.y;
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();

                	// Children without this class's params are left where they are.
                	child.layout(childLeft, childTop, childLeft+childWidth, childTop+childHeight);
                }
            }
        }
    }
    
    /**
     * Gives the camera preview the content's orientation rather than the argument. Nothing happens
     * when no preview exists.
     */
    public void changeRotation(int orientation){
    	if(mPreview != null){
    		mPreview.setCameraViewOrientation(mActivity, getContentInfo().orientation);
    	}
    }

    /**
     * Draws visible children in child order, clipping each app object to the rectangle
     * positionAppObjects stored for it; children with no entry draw unclipped. For a second after
     * an app object change, the frame work also runs here. update1 runs before the children so the
     * GL scene is drawn and positions are set, and update2 runs after them so buffers swap once
     * the children are drawn.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if(appObjectsChanged()) {
            update1();
        }
        
        long drawingTime = this.getDrawingTime();

        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                Rect rect = mViewClipRegions.get(child);
                
                // save and restore depend on the same null test, so a clip never carries over to
                // the next child.
                if(rect != null) {
                    canvas.save();
                    canvas.clipRect(rect);
		        }

                drawChild(canvas, child, drawingTime);

                if(rect != null) {
                	canvas.restore();
		        }

            }
        }
        
        if(appObjectsChanged()) {
            update2();
        }
    }

    public boolean appObjectsChanged() {
        return(mAppObjectsChangedTime > 0);
    }

    /**
     * Counts frames in windows of just over one second. Once more than 1000 ms have passed since
     * the window start, the window restarts at now and the counter at 0 before this frame is
     * counted, so the first frame past 1000 ms leaves the counter at 1.
     */
    void doFps() {
        if(mFpsStartTime < 0) {
            mFpsStartTime = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis();
        long duration = now - mFpsStartTime;

        if(duration > 1000) {
            mFpsStartTime = now;
            mFpsFrames = 0;
        }

        mFpsFrames++;
    }

    /**
     * Per-frame work in a fixed order: act on the core's support flags and fire listeners, then
     * drain broadcast messages and update and draw the GL scene. Finally it creates, edits and
     * places app objects and lays the layout out again. mSupportInfo is refilled first, so every
     * flag read below belongs to this frame.
     */
    void update1() {
        /*************************************************************************
         * process other players
         *************************************************************************/
    	// overall info
        doFps();

        // current content page info
        CoreLib.checkSupportInfo(mSupportInfo);
        
        // takePicture
        if(mSupportInfo.photoTakePicture){
            takePictureCamera();
        }
        // switchCamera
        if(mSupportInfo.photoCameraSwitch){
        	switchCameraFrontBehind();
        }
        // screenCapture
        if(mSupportInfo.photoSave && mCamera == null){
        	// A screen capture runs only when no camera is open, and the toast shows only when
        	// screenCapture returns a result rather than null.
        	if(null != screenCapture(false)) {
                // The message is looked up by name at run time, so the string resource
                // screen_capture_msg has to exist in the app's package.
                int id = getResources().getIdentifier("screen_capture_msg", "string", mActivity.getPackageName());
                Toast.makeText(mActivity, id, Toast.LENGTH_SHORT).show();
            }
        }
        // getAlbum
        if(mSupportInfo.photoAlbum){
        	// Asks another app for any image with request code 111; the result comes back to the
        	// activity's onActivityResult.
        	Intent intent = new Intent();
        	intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, 111);
        }
        // setCamera
        if(mSupportInfo.photoCameraOn){
        	// Camera를 실행
        	if(mCamera == null){
				// 플레이어 영역 더해줌
				int centerX = (int) ((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2);
				int centerY = (int) ((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2);
            	// The camera rectangle arrives in content coordinates, so half the unused display
            	// width and height are added. A 1920x1080 display with 1440x1080 content moves it
            	// 240 px right and 0 down.
            	activeCamera(mSupportInfo.photoCameraOnX + centerX, mSupportInfo.photoCameraOnY + centerY, mSupportInfo.photoCameraOnWidth, mSupportInfo.photoCameraOnHeight);
        	// Camera를 종료
        	} else {
				// photoCameraOn toggles the camera: it opens one when none is open and closes the
				// open one otherwise.
				disableCamera();
        	}
        }
        // cameraOff
        if(mSupportInfo.cameraOff){
        	// cameraOff and photoCameraOff both just close the camera.
        	disableCamera();
        }
        if(mSupportInfo.photoCameraOff){
        	disableCamera();
        }
        if(mSupportInfo.clearSelectedTextPart){
        	mMemoManager.clearSelectedTextPart();
        }
        if(mSupportInfo.showSelectedTextPart){
        	mMemoManager.showSelectedTextPart();
        }
        if(mSupportInfo.isSelectedMemo){
        	mMemoManager.isSelectedMemo();
        }

        if(mSupportInfo.showUrl) {
            String url = mSupportInfo.url;
            if (!url.contains("://")) {
                // no schemem specified
                if(url.startsWith("https")) {
                    url = "https://"+url;
                } else if(url.startsWith("http")) {
                    url = "http://"+url;
                } else {
                    url = "http://"+url;
                }
            }
            Uri webpage = Uri.parse(url);

            Intent webintent = new Intent(Intent.ACTION_VIEW, webpage);
            // Any exception from starting the viewer, such as no app being able to open the URL,
            // is ignored.
            try {
                mActivity.startActivity(webintent);
            } catch (Exception e) {
            }
        }

        if(mSupportInfo.setPreserveAspectRatio) {
            // Switching the aspect-ratio mode refits the GL view at once; update2 then sizes the
            // bars for the new mode.
            mPreserveAspectRatio = mSupportInfo.preserveAspectRatio;
            positionGlView();
        }

        if(mSupportInfo.setShowAppLayer) {
            // positionAppObjects reads this later in the same frame and hides every app object
            // while it is false.
            mShowAppLayer = mSupportInfo.showAppLayer;
        }

        if(mSupportInfo.showAppLaunchUrl) {
            String url = mSupportInfo.appLaunchUrl;
            if(mOnLaunchAppListener != null) {
                mOnLaunchAppListener.onLaunchApp(url);
            }
        }


        // The listener fires only when the name differs from the last one stored, so a page
        // reported on many frames produces one call.
        if(mSupportInfo.ispageName && pageName.equals(mSupportInfo.pageName) == false){
        	pageName = mSupportInfo.pageName;
        	if(mOnPageChangedListener != null){
        		mOnPageChangedListener.onPageChanged(pageName);
        	}
        }
        // Unlike the page name, the share message reaches the listener on every frame the flag is
        // raised.
        if(mSupportInfo.isshareMsg){
        	shareMsg = mSupportInfo.shareMsg;
        	shareMsgtype = mSupportInfo.shareMsgtype;

        	if(mOnshareMsgListener != null){
        		mOnshareMsgListener.onshareMsg(shareMsg,shareMsgtype);
        	}
        }

        if(mSupportInfo.isVibrateAction) {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for the time the core gives, in milliseconds.
            vibrator.vibrate(mSupportInfo.vibrateActionTime);
        }

        // On a scene change, the press targets are rebuilt from the core's click objects and the
        // cursor returns to the first one.
        if(useRemoteControl && mSupportInfo.sceneChange){

            // 클릭리스트 항목 얻어오기
            ClickEventObject[] clickEventObjects = CoreLib.getClickEventObjects();
            clickEventList.clear();
            clickCursor = 0;
            // 중복 제거를 위한 Key값 만들기
            ArrayList<String> tmpKey = new ArrayList<>();
            for (ClickEventObject object :clickEventObjects) {
                // 위치가 (0,0)에 있는 개체는 제거하기
                float chk = (float)Math.floor(object.x) + (float)Math.floor(object.y);
                // Objects whose floored x and y add up to 0 are dropped, so one at (0.4, 0.7) is
                // skipped. Only buttons and groups, matched without regard to case, become
                // targets, and an object with the same key as an earlier one is ignored.
                if(chk != 0)
                    if(object.typeStr.equalsIgnoreCase("ButtonObject") || object.typeStr.equalsIgnoreCase("Group"))
                    {
                        ClickObject clickObject = new ClickObject(object.x, object.y, object.width, object.height, object.typeStr);
                        if(!tmpKey.contains(clickObject.key)) {
                            tmpKey.add(clickObject.key);
                            clickEventList.add(clickObject);
                        }
                    }
            }
            // 클릭포인트 리스트 정렬한다.(위치별)
            Collections.sort(clickEventList, new Comparator<ClickObject>() {
                // ASC 로 정렬함.
                @Override
                public int compare(ClickObject lhs, ClickObject rhs) {
                    // Objects whose y values differ by less than 1 count as one row and are
                    // ordered by x. For (10, 100.5) and (50, 100), the y difference of 0.5 puts
                    // them in one row, and the x difference of -40 puts the first one ahead.
                    // Otherwise, the lower y comes first.
                    float chkXY = lhs.y - rhs.y;
                    if(chkXY <= -1)
                        return -1;
                    else if (chkXY >= 1)
                        return 1;
                    else
                    {
                        float chkX = lhs.x - rhs.x;
                        return  chkX <= -1? -1 : 1;
                    }
                }
            });
            // 첫버튼 클릭
            if(clickEventList.size() > 0) {
                // Presses the first target 500 ms after the scene change. The runnable reads
                // clickEventList when it runs, so a rebuild in between changes which object is
                // pressed, and an emptied list presses nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickEventList.isEmpty()) return;

                        ClickObject clickObject = clickEventList.get(0);
                        CoreLib.pressEvent(0,clickObject.getClickPointX(),clickObject.getClickPointY(),true);
                    }
                },500);
            }
        }

        // broadcast message
        while(BroadcastMessageQueue.size()>0){
            // Messages are polled even when no listener is set, so they are dropped rather than
            // kept for a later listener.
            String msg = BroadcastMessageQueue.poll();
            if(mOnMessageListener!=null) mOnMessageListener.onMessage(msg);
        }

        /*************************************************************************
         * OpenGL scenegraph update
         *************************************************************************/
        boolean willGlRedraw = mGlView.update();
        mGlRedraw = willGlRedraw;

        if(willGlRedraw) {
            mGlView.draw();
        }

        /*************************************************************************
         * update AppObject positions
         *************************************************************************/
        handleAppObjects();
        handleTextEditObjects();
        // Operations add or remove views before positionAppObjects places and clips the current
        // set.
        boolean changed = positionAppObjects();
        long now = System.currentTimeMillis();

        // A change stamps the time. After 1000 ms with no change the stamp goes back to 0, which
        // stops dispatchDraw from running frames.
        if(changed) {
            mAppObjectsChangedTime = now;
        } else {
            long age = now - mAppObjectsChangedTime;
            if(age > mAppObjectsChangedReportDuration) {
                mAppObjectsChangedTime = 0;
            }
        }

        // A measure spec of 0 is UNSPECIFIED, so onMeasure resolves to the children's extent. The
        // layout then keeps its current bounds and runs onLayout to place the moved children.
        this.measure(0,0);
        this.layout(0, 0, getRight(), getBottom());
    }

    /**
     * Moves the selection among press targets with the arrow keys, wrapping at both ends. With
     * three targets, left or up from index 0 goes to 2, and right or down from 2 goes to 0. Each
     * move presses the new target. Center or Enter releases and then presses the selected target
     * again; other keys, and any key with an empty list, do nothing.
     */
    public void remoteControl(int keyCode, KeyEvent event){
        if(clickEventList.isEmpty())
            return;
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                clickCursor--;
                if(clickCursor < 0)
                    clickCursor = clickEventList.size()-1;
                pressButton(clickCursor);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The target is captured here, so the posted press uses it even if the cursor
                // moves first.
                final ClickObject co = clickEventList.get(clickCursor);
                // 강제 이벤트 죽이기
                CoreLib.releaseEvent(0, co.getClickPointX(), co.getClickPointY());
                // 이벤트 살리기(포스터치로)
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a later pass of the looper of the thread that created the
                        // Handler, after the release above.
                        CoreLib.pressEvent(0, co.getClickPointX(), co.getClickPointY(),true);
                    }
                });

                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                clickCursor++;
                if(clickCursor >= clickEventList.size())
                    clickCursor = 0;
                pressButton(clickCursor);
                break;
        }
    }

    /**
     * Pointer 0 is released at (0, 0) before it presses the chosen target's click point.
     */
    void pressButton(int number){

        ClickObject co = clickEventList.get(number);

        // 강제 이벤트 죽이기
        CoreLib.releaseEvent(0, 0, 0);

        CoreLib.pressEvent(0, co.getClickPointX(), co.getClickPointY(),true);
    }
    
    /**
     * Set from the core through update1. When true, positionGlView fits the content inside the
     * display keeping its ratio, and update2 shows the bars.
     */
    boolean mPreserveAspectRatio = false;

    /**
     * Finishes a frame: swaps GL buffers if update1 drew, then places the aspect bars around the
     * content or shrinks them to nothing. During fullscreen video the bars frame the video's size
     * instead of the content's.
     */
    void update2() {
        if(mGlRedraw) {
            mGlView.swapBuffers();
        }

        // draw window boxing
        if(mPreserveAspectRatio) {
            int bx = (int) getContentWidth();
            int by = (int) getContentHeight();

            if(VideoManager.isPlayingFullscreenVideo()) {
                bx = VideoManager.getVideoWidth();
                by = VideoManager.getVideoHeight();
            }

            // When the content fills the display height, the bars go left and right: a 1920x1080
            // display with 1440x1080 content gives 240 px bars at x 0 and x 1680. Otherwise they
            // go above and below: a 1920x1200 display with 1920x1080 content gives 60 px bars at y
            // 0 and y 1140.
            if(getDisplayHeight() == by) {
                // pillar boxing
                int boxWidth = (int) (getDisplayWidth()-bx)/2;
                positionView(mAspectBar1, 0, 0, boxWidth, by);
                positionView(mAspectBar2, (int) getDisplayWidth()-boxWidth, 0, (int)getDisplayWidth(), (int)getDisplayHeight());
            } else {
                // letter boxing
                int boxHeight = (int) (getDisplayHeight()-by)/2;
                positionView(mAspectBar1, 0, 0, (int)getDisplayWidth(), boxHeight);
                positionView(mAspectBar2, 0, (int)getDisplayHeight()-boxHeight, (int)getDisplayWidth(), (int)getDisplayHeight());
            }
        } else {
            // Zero size keeps the bars in the child list without them covering anything.
            positionView(mAspectBar1, 0, 0, 0, 0);
            positionView(mAspectBar2, 0, 0, 0, 0);
        }

        if(VideoManager.isFullScreen()) {
            VideoManager.setRegion(0, 0, 0, 0);
        }
    }

    /**
     * When false, update() runs frames back to back with no pacing.
     */
    boolean useFpsLimit = true;
    /**
     * Contains the last measured time indicator; used to determine the time between each iteration.
     */
    long _nowMilli = 0;

    /**
     * The delta time of one iteration, that means the difference between the time indicators
     * of this iteration and the last iteration.
     */
    long _deltaMilli = 0;

    /**
     * The time indicator used to store the start time of each iteration.
     */
    long _lastMilli = 0;

    /**
     * Waits until the frame interval has passed (if limited), then updates and draws a frame.
     */
    public void update() {
        // Waits in 1 ms sleeps until _LIMIT_FPS ms have passed since the previous frame start.
        // With a 33 ms limit, a frame at t=1000 followed by a call at t=1020 sleeps until about
        // t=1033. The first call sets the start to now, so it waits a full interval. The wait
        // blocks the calling thread.
        if (useFpsLimit) {
            if (_lastMilli <= 0)
                _lastMilli = System.currentTimeMillis();
            _nowMilli = System.currentTimeMillis();
            _deltaMilli = _nowMilli - _lastMilli;
            while (_deltaMilli < _LIMIT_FPS) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                _nowMilli = System.currentTimeMillis();
                _deltaMilli = _nowMilli - _lastMilli;
            }
            // The next interval counts from the end of this wait, so the time update1 and update2
            // take is part of the next interval.
            _lastMilli = _nowMilli;
        }

        this.update1();
        this.update2();
    }

    /**
     * A fullscreen player is deactivated directly. Otherwise the stop is flagged and the core is
     * told both that video stopped and which video id stopped.
     */
    public void stopVideo() {
        if(VideoManager.isPlayingFullscreenVideo()) {
            VideoManager.deactivate();
        } else {
            mForceVideoStop = true;
            CoreLib.notifyVideoStopped();
            CoreLib.notifyVideoStoppedById(VideoManager.mVideoId);
        }
    }

    boolean mForceVideoStop = false;

    /**
     * Marks the forced stop and tells the core about it, in the same steps as the non-fullscreen
     * branch of stopVideo.
     */
    void notifyVideoError() {
        mForceVideoStop = true;
        CoreLib.notifyVideoStopped();
        CoreLib.notifyVideoStoppedById(VideoManager.mVideoId);
    }

    /**
     * Clip rectangle per app object view, in layout pixels. positionAppObjects rewrites it each
     * frame, dispatchDraw reads it, and an entry is removed together with its view.
     */
    HashMap<View,Rect> mViewClipRegions = new HashMap<View,Rect>();

    /**
     * Static map from the core's object id to its view and last known info. It is shared by all
     * instances and cleared in onDestroy.
     */
    static HashMap<Long, AppObjectData> mAppObjects = new HashMap<Long, AppObjectData>();
    static boolean mShowAppLayer = true;

    /**
     * Pairs a view with a copy of its last known info; positionAppObjects compares against that
     * copy to detect change.
     */
    class AppObjectData {
        public AppObjectData(View view) {
            this.view = view;
            this.info = new AppObjectInfo();
        }

        View view;
        AppObjectInfo info;
    }

    /**
     * Applies the core's pending app object operations. Type 1 creates an image view decoded from
     * the content directory, or a web view that loads a URL or inline HTML, and adds it to this
     * layout. Any other type removes the view with that id along with its clip region. Nothing is
     * fetched while video is fullscreen or when the core reports no operations. Afterwards the
     * aspect bars are raised above the new views so they still cover the boxed areas.
     */
    void handleAppObjects() {
        if(VideoManager.isFullScreen()) {
            return;
        }

        if(!CoreLib.existsAppObjectOperations()) {
            return;
        }

        AppObjectOperation[] operations = CoreLib.checkAppObjectOperations();

        for(AppObjectOperation op: operations) {
            // type 1: create, otherwise remove
            if(op.type == 1) {
                View view;
                // appObjectType 0: image, otherwise web view
                if(op.appObjectType == 0) {
                    MImageView imageView = new MImageView(mActivity);
                    // The image path is the content directory plus the operation's string, and the
                    // view shows whatever bitmap the decode returns.
                    String filename = getContentDir() + "/" + op.stringData;
                    Bitmap bmp = BitmapFactory.decodeFile(filename);
                    imageView.setImageBitmap(bmp);
                    view = imageView;

                    mAppObjects.put(op.id, new AppObjectData(view));

                } else {
                    final WebView webView = new WebView(mActivity);
                    // Pages get JavaScript and DOM storage turned on.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    // Links followed inside the page load in this same web view rather than being
                    // handed to another app.
                    webView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                        return true; // loaded above, so the default action does not load it again
                        }
                    });

                    // mode 0: URL, otherwise inline HTML
                    if(op.mode == 0) {
                            webView.loadUrl(op.stringData);
                    } else {
                        webView.loadData(op.stringData, "text/html", null);
                   }
                    view = webView;


                    mAppObjects.put(op.id, new AppObjectData(view));

                    // Focus is requested on creation and again on each down or up touch, so fields
                    // in the page can take keyboard input. Returning false leaves the touch to the
                    // web view.
                    webView.requestFocus(View.FOCUS_DOWN);
                    webView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    if (!v.hasFocus()) {
                                        v.requestFocus();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }

                // The view joins the layout with default params; positionAppObjects places it
                // later in the same frame.
                this.addView(view);
            } else {
                AppObjectData data = mAppObjects.remove(op.id);
                mViewClipRegions.remove(data.view);
                this.removeView(data.view);
            }
        }

        mAspectBar1.bringToFront();
        mAspectBar2.bringToFront();
    }

    /**
     * Text editors keyed by the core's object id, kept after being hidden so that showing one
     * again reuses the same view. preEditText is the id of the editor shown last, or 0 before any.
     */
    HashMap<Long, EditText> mTextEditObjects = new HashMap<Long, EditText>();
    Long preEditText = 0L;

    /**
     * Shows, creates or hides native text editors at the core's request, hiding the previously
     * shown one each time. Type 0 shows the editor with the operation's id, creating it from the
     * core's text edit info on first use. Type 1 hides the previous editor and the soft keyboard.
     * The done action and every text change are passed back to the core.
     */
    void handleTextEditObjects(){
        if(!CoreLib.existsTextEditObjectOperations()){
            return;
        }
        TextEditObjectOperation[] textEditoperations = CoreLib.checkTextEditObjectOperations();
        InputMethodManager inputMgr = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        for(TextEditObjectOperation textEditOp : textEditoperations){
            if(textEditOp.type == 0){
                TextEditObjectInfo info = new TextEditObjectInfo();
                CoreLib.checkTextEditObjectInfo(textEditOp.id, info);

                // An existing editor is shown again with focus and a forced soft keyboard; the
                // previous one loses focus and becomes GONE.
                if(mTextEditObjects.containsKey(textEditOp.id)){
                    mTextEditObjects.get(preEditText).setFocusable(false);
                    mTextEditObjects.get(preEditText).setVisibility(View.GONE);

                    mTextEditObjects.get(textEditOp.id).setVisibility(View.VISIBLE);
                    mTextEditObjects.get(textEditOp.id).setFocusable(true);
                    mTextEditObjects.get(textEditOp.id).setFocusableInTouchMode(true);
                    mTextEditObjects.get(textEditOp.id).requestFocus();
                    preEditText = textEditOp.id;

                    inputMgr.showSoftInput(mTextEditObjects.get(textEditOp.id), InputMethodManager.SHOW_FORCED);
                }
                else{
                    if(mTextEditObjects.get(preEditText) != null){
                        mTextEditObjects.get(preEditText).setFocusable(false);
                        mTextEditObjects.get(preEditText).setVisibility(View.GONE);
                    }

                    // The display width is used to centre the editor horizontally.
                    Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
                    int defaultHeight = display.getHeight();
                    int defaultWidth = display.getWidth();

                    final EditText editText = new EditText(mActivity);
                    editText.setSingleLine();
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // Point size is applied in sp, TextView's default unit. When both bold and
                    // italic are set, the italic call sets the style last.
                    editText.setTextSize(info.pointSize);
                    if(info.bold) editText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    if(info.italic) editText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                    // The core gives the box on a 1024x768 grid. Take content of 1440x1080, a
                    // display width of 1920 and an entry at x 100, y 200 with width 300, all in
                    // integer steps. x is 240 + 100*1440/1024 = 380, y is 200*1080/768 = 281, and
                    // width is 300*1440/1024 = 421, then 421*1080/768 = 592. The height is used as
                    // given.
                    editText.setLayoutParams(new LayoutParams(
                            (info.w * (int) MTopLayout.getContentWidth() / 1024) * (int) MTopLayout.getContentHeight()/768,
                            info.h,
                            (( defaultWidth - (int)MTopLayout.getContentWidth()) / 2) + (info.x * (int) MTopLayout.getContentWidth() / 1024),
                            (info.y * (int) MTopLayout.getContentHeight() / 768)));

                    // Done hides the current editor and sends its whole text to the core.
                    // Returning false lets the default done handling run as well.
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                mTextEditObjects.get(preEditText).setFocusable(false);
                                mTextEditObjects.get(preEditText).setVisibility(View.GONE);
                                String inputSentence = editText.getText().toString();

                                CoreLib.setTextEditObjTextString(inputSentence);
                            }
                            return false;
                        }
                    });
                    editText.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit sends the full current text to the core.
                            CoreLib.textEditUpdate(s.toString());
                        }
                    });
                    mTextEditObjects.put(textEditOp.id, editText);
                    preEditText = textEditOp.id;
                    addView(editText);
                    editText.requestFocus();
                    inputMgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }

            }
            else if(textEditOp.type == 1){
                if(mTextEditObjects.get(preEditText) != null){
                    mTextEditObjects.get(preEditText).setFocusable(false);
                    mTextEditObjects.get(preEditText).setVisibility(View.GONE);
                    inputMgr.hideSoftInputFromWindow(mTextEditObjects.get(preEditText).getWindowToken(), 0);
                }
            }

        }
    }


    /**
     * Scratch object the core fills for each app object in turn. positionAppObjects stores a clone
     * when the info changes, because the next object overwrites this instance.
     */
    AppObjectInfo mAppObjectInfo = new AppObjectInfo();

    /**
     * For each app object, asks the core for its info and places the view at its content position
     * shifted to screen coordinates. It stores the clip rectangle with the same shift, then sets
     * visibility. Returns true when any object's info differs from its stored copy, which update1
     * uses to keep dispatchDraw running frames. With a 1920x1080 display and 1440x1080 content the
     * shift is (240, 0), so an object at (100, 50) is placed at (340, 50), and a clip of 0, 0,
     * 300, 200 becomes Rect(240, 0, 540, 200).
     */
    boolean positionAppObjects() {
        boolean textureModified = false;

        for (HashMap.Entry<Long, AppObjectData> entry: mAppObjects.entrySet()) {
            long id = entry.getKey();
            AppObjectData data = entry.getValue();

            CoreLib.checkAppObjectInfo(id, mAppObjectInfo);

            int centerX = (int) ((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2);
            int centerY = (int) ((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2);

            positionView(data.view, mAppObjectInfo.x + centerX, mAppObjectInfo.y + centerY, mAppObjectInfo.width, mAppObjectInfo.height);

            int left = mAppObjectInfo.clipX + centerX;
            int top = mAppObjectInfo.clipY + centerY;
            int right = mAppObjectInfo.clipWidth + left;
            int bottom = mAppObjectInfo.clipHeight + top;

            mViewClipRegions.put(data.view, new Rect(left,top,right,bottom));

            boolean changed=!AppObjectInfo.equals(mAppObjectInfo, data.info);

            if(changed) {
                textureModified=true;
                data.info = mAppObjectInfo.clone();
            }

            // Turning the app layer off hides every object, whatever the core says. INVISIBLE
            // keeps each view in the layout.
            if(mShowAppLayer) {
                if(mAppObjectInfo.visible) {
                    data.view.setVisibility(View.VISIBLE);
                } else {
                    data.view.setVisibility(View.INVISIBLE);
                }
            } else {
                data.view.setVisibility(View.INVISIBLE);
            }
        }

        return textureModified;
    }

    /**
     * Fits the GL view into this layout once content is loaded and stores the resulting content
     * size and the display size in the static fields. Without aspect preservation the content
     * fills the layout; with it, the side that would overflow is shrunk. For 1024x768 content in a
     * 1920x1080 layout, the ratio 1.33 is below 1.78, so the width becomes 1080*1.33 = 1440 and
     * the origin is (240, 0). Before content is loaded nothing changes.
     */
    void positionGlView() {
        int w = this.getWidth();
        int h = this.getHeight();

        if(mGlView.isContentLoaded()) {
            mOrigContentWidth = mContentInfo.width;
            mOrigContentHeight = mContentInfo.height;
            double origRatio = mOrigContentWidth/mOrigContentHeight;

            double displayRatio = (double)w/(double)h;

            setContentWidth(w);
            setContentHeight(h);

            if(mPreserveAspectRatio) {
                if(origRatio > displayRatio) {
                    setContentHeight((int) (getContentWidth() / origRatio));
                } else {
                    setContentWidth((int) (getContentHeight() * origRatio));
                }
            }

            setDisplayWidth(w);
            setDisplayHeight(h);

            // The origin centres the content, so half the unused width and height lies on each
            // side.
            mContentOrigin.x = (int)((w/2) - getContentWidth()/2.0);
            mContentOrigin.y = (int)((h/2) - getContentHeight()/2.0);

            positionView(mGlView, mContentOrigin.x, mContentOrigin.y, (int)getContentWidth(), (int)getContentHeight());
	
			// The video controller is repositioned against the new content area.
			VideoManager.mControllerView.positionController();
        }
    }
    
    public boolean isTrackVideos() {
        return (vidStationaryDelay == 0);
    }

    /**
     * Only 0 or 250 is ever stored, and isTrackVideos reports true only for 0.
     */
    public void setTrackVideos(boolean trackVideos) {
        if(trackVideos) {
            vidStationaryDelay = 0;
        } else {
            vidStationaryDelay = 250;
        }
    }

    public void setAntialiasing(boolean on) {
        mGlView.setAntialiasing(on);
    }

    public boolean isAntialiasing() {
        return (mGlView.isAntialiasing());
    }

    /**
     * Static so other managers can place views in this layout. It only updates the params and
     * leaves the move to the next layout pass; a null view is ignored. Placing a video view also
     * makes it visible and raises it, then raises the video controller and then the app objects
     * above it. The view's params have to be this class's LayoutParams, since they are cast.
     */
    public static void positionView(View view, int x, int y, int width, int height) {
        if(view == null)
        	return;
        if(view instanceof MVideoView) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            // always bring the controller to front when placing a video view
            VideoManager.bringControllerToFront();
            bringAppObjectsToFront();
        }

        MTopLayout.LayoutParams params = (MTopLayout.LayoutParams) view.getLayoutParams();
        params.x = (int) x;
        params.y = (int) y;
        params.width = (int) width;
        params.height = (int) height;
        view.setLayoutParams(params);
    }

    /**
     * Top-left corner of the content area in this layout, set by positionGlView.
     */
    Point mContentOrigin = new Point();

    /**
     * Rejecting other params types makes ViewGroup pass them through generateLayoutParams when a
     * child is added.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MTopLayout.LayoutParams;
    }

    /**
     * A touch point in GL-view coordinates. onTouchEvent keeps one per active pointer id to skip
     * moves that did not change position.
     */
    class Point2D {
        public Point2D() {
            x = 0;
            y = 0;
        }

        public Point2D(Point2D point) {
            x = point.x;
            y = point.y;
        }

        /**
         * Exact float comparison, so any change in either coordinate counts as a move.
         */
        boolean equals(Point2D point){
            if( x == point.x && y == point.y)
                return true;
            else
                return false;
        }

        void set(Point2D point){
            x = point.x;
            y = point.y;
        }

        // stores the coordinates relative to the GL view origin
        void set(float inX, float inY){
            // Reads the GL view's current x and y params, so a touch at (300, 40) with the GL view
            // at (240, 0) stores (60, 40).
            LayoutParams params = (LayoutParams) MTopLayout.this.getGlView().getLayoutParams();

            x = inX - params.x;
            y = inY - params.y;
        }

        /**
         * Two points within 8 px on both axes count as the same spot: (10, 10) and (17, 3) differ
         * by 7 and 7, so it returns true.
         */
        public boolean isClick(Point2D point) {
            float deltaX = Math.abs(x-point.x);
            float deltaY = Math.abs(y-point.y);
            return (deltaX < 8 && deltaY < 8);
        }
        public float x = 0;
        public float y = 0;
    }
    
    public static float getDpiScale(){
        return mDpiScale;
    }

    /**
     * Turns touches into core press, move and release events keyed by pointer id, with positions
     * relative to the GL view. While the memo dim view is showing, touches are refused. Outside
     * the content, up events only release pointers, so a finger pressed inside and lifted outside
     * is still released. During fullscreen video nothing reaches the core, but a touch inside the
     * content is still consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int actionType = ev.getAction();
        ULog.e("Event", "onTouchEvent "+actionType+", "+ev.getX(0)+", "+ev.getY(0));
        if(mMemoManager.getDim().getVisibility() == View.VISIBLE) {
            return false;
        }

        // 입력 좌표가 콘텐츠 밖이면 코어로 넘기지 않음.
        if(!isTouchingInDrawingRegion(ev)) {
            /* Single touch is handled below. If multiple fingers are touched the
             * next pos should be determined according to number of fingers. */
            int action = (ev.getAction() & MotionEvent.ACTION_MASK);
            if(action == MotionEvent.ACTION_UP) {
                if(!VideoManager.isFullScreen()){
                    final int nPointerId = ev.getPointerId(0);
                    mEventPt.set(ev.getX(0), ev.getY(0));
                    mEventPrevCoords.remove(nPointerId);
                    CoreLib.releaseEvent(nPointerId, mEventPt.x, mEventPt.y);
                    ULog.e("Event", "ACTION_UP "+nPointerId+" "+ev.getX(0)+", "+ev.getY(0));
                    return true;
                }
            } else if(action == MotionEvent.ACTION_POINTER_UP) {
                if(!VideoManager.isFullScreen()) {
                    // The pointer index sits in the action's upper bits, and shifting by
                    // ACTION_POINTER_INDEX_SHIFT extracts it.
                    final int nPointerIndex = ev.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int nPointerId = ev.getPointerId(nPointerIndex);
                    mEventPt.set(ev.getX(nPointerIndex), ev.getY(nPointerIndex));
                    mEventPrevCoords.remove(nPointerId);
                    CoreLib.releaseEvent(nPointerId, mEventPt.x, mEventPt.y);
                    ULog.e("Event", "ACTION_POINTER_UP " + nPointerId + " " + ev.getX(nPointerIndex) + ", " + ev.getY(nPointerIndex));
                    return true;
                }
            }
            return false;
        }

        boolean forwardTouchEvent = true;

        // A press inside a playing video's region is still sent to the core, but with this flag
        // set to false.
        if(VideoManager.isPlaying()) {
            forwardTouchEvent = !VideoManager.isTouchingInVideoRegion(ev);
        }

        /* Single touch is handled below. If multiple fingers are touched the
         * next pos should be determined according to number of fingers. */
        int action = (ev.getAction() & MotionEvent.ACTION_MASK);

        if(action == MotionEvent.ACTION_DOWN) {
            if(!VideoManager.isFullScreen()) {
                final int nPointerId = ev.getPointerId(0);
                mEventPt.set(ev.getX(0), ev.getY(0));
                // A copy is stored because mEventPt is reused for every event.
                mEventPrevCoords.put(nPointerId, new Point2D(mEventPt));
                CoreLib.pressEvent(nPointerId, mEventPt.x, mEventPt.y, forwardTouchEvent);
            }
        } else if(action == MotionEvent.ACTION_MOVE) {
            if(!VideoManager.isFullScreen()) {
                for(int i = 0; i < ev.getPointerCount(); ++i){
                    final int nPointerId = ev.getPointerId(i);
                    mEventPt.set(ev.getX(i), ev.getY(i));
                    Point2D prevCoords = mEventPrevCoords.get(nPointerId);
                    // Moves of pointers with no stored press, or without a change of position, are
                    // not sent.
                    if(prevCoords != null && !prevCoords.equals(mEventPt)){
                        CoreLib.moveEvent(nPointerId, mEventPt.x, mEventPt.y);
                        prevCoords.set(mEventPt);
                    }
                }
            }
        } else if(action == MotionEvent.ACTION_UP) {
            if(!VideoManager.isFullScreen()) {
                final int nPointerId = ev.getPointerId(0);
                mEventPt.set(ev.getX(0), ev.getY(0));
                mEventPrevCoords.remove(nPointerId);
                CoreLib.releaseEvent(nPointerId, mEventPt.x, mEventPt.y);
            }
        } else if(action == MotionEvent.ACTION_POINTER_DOWN) {
            if(!VideoManager.isFullScreen()) {
                final int nPointerIndex = ev.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int nPointerId = ev.getPointerId(nPointerIndex);
                mEventPt.set(ev.getX(nPointerIndex), ev.getY(nPointerIndex));
                mEventPrevCoords.put(nPointerId, new Point2D(mEventPt));
                CoreLib.pressEvent(nPointerId, mEventPt.x, mEventPt.y, forwardTouchEvent);
            }
        } else if(action == MotionEvent.ACTION_POINTER_UP) {
            if(!VideoManager.isFullScreen()) {
                final int nPointerIndex = ev.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int nPointerId = ev.getPointerId(nPointerIndex);
                mEventPt.set(ev.getX(nPointerIndex), ev.getY(nPointerIndex));
                mEventPrevCoords.remove(nPointerId);
                CoreLib.releaseEvent(nPointerId, mEventPt.x, mEventPt.y);
            }
        }
        return true;
    }

    /**
     * Tests only the first pointer against the GL view's params with strict bounds. With the GL
     * view at x 240 and width 1440, a touch counts only for 240 < x < 1680, so the edge pixels
     * fall outside.
     */
    private boolean isTouchingInDrawingRegion(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        LayoutParams params = (LayoutParams) mGlView.getLayoutParams();
        if( x > params.x && x < (params.x+params.width) && y > params.y && y < (params.y+params.height) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Last forwarded position for each pointer id that is down; an entry is removed on release.
     */
    private HashMap<Integer, Point2D> mEventPrevCoords = new HashMap<>();
    /**
     * Shared scratch point that each event overwrites before use.
     */
    Point2D mEventPt=new Point2D();

    public static int getCurrentVideoTime(){
    	return VideoManager.currentTime();
    }

    MGLSurfaceView getGlView(){
    	return mGlView;
    }

    /**
     * Replaces only the field; the view added in init stays a child of this layout.
     */
    public void setGlView(MGLSurfaceView g){
		this.mGlView = g;
	}


    /**
     * Sets the content info
     * @param contentInfo
     */
    public void setContentInfo(ContentInfo contentInfo) {
        this.mContentInfo = contentInfo;
    }

    public ContentInfo getContentInfo() {
        return mContentInfo;
    }


    /**
     * A size change refits the GL view and the memo layout before the superclass is told.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        positionGlView();
        mMemoManager.setOrientation();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Static, so image app objects, text features and other classes resolve files against the
     * folder startContent set.
     */
    public static String getContentDir() {
        return mContentDir;
    }

    public static void setContentDir(String mContentDir) {
        MTopLayout.mContentDir = mContentDir;
    }

    /**
     * true captures the whole GL view. false captures the rectangle the core set for saving, with
     * y converted to count from the bottom of the GL view: a height of 1080, a top of 100 and a
     * region height of 200 give 780. Returns null when there is no GL view or the capture throws
     * IOException.
     */
    public String screenCapture(boolean isCapturView) {
        if(mGlView!=null) {
            try {
                if(isCapturView){
                    return mGlView.screenCapture();
                }
                else {
                    return mGlView.screenCapture((int) mSupportInfo.photoSaveX,
                            mGlView.mHeight - (int) mSupportInfo.photoSaveY - (int) mSupportInfo.photoSaveHeight,
                            (int) mSupportInfo.photoSaveWidth,
                            (int) mSupportInfo.photoSaveHeight);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Asks the media store to delete the rows for files in the public DCIM folder whose path
     * contains /CameraCapture_, matching each by its _data column. Returns early when there is no
     * DCIM folder.
     */
    void deletePictureFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dir == null) return;
        ContentResolver resolver = mActivity.getContentResolver();
        if (dir.listFiles() != null && dir.listFiles().length != 0) {
            for (File f : dir.listFiles()) {
                if (f.getAbsolutePath().contains("/CameraCapture_")) {
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[]{f.getAbsolutePath()});
                }
            }
        }
    }

    /**
     * Opens the default camera into a new preview at the given screen rectangle and tells the core
     * the camera is on. It does nothing when a camera is already open or there is no camera
     * hardware. For portrait content on API 7 or lower it shows a message instead. The size is
     * clamped to the GL view, so 2000x800 over a 1440x1080 GL view becomes 1440x800.
     */
    public void activeCamera(float x, float y, float width, float height){
    	if(checkCameraHardware(mActivity)) {
            // Portrait content on Eclair MR1 or older gets no camera.
            if(getContentInfo().orientation == ContentInfo.OrientationVertical && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
                Toast.makeText(mActivity, "Camera Can't active, You need that update to GingerBread(SDK 2.3)",Toast.LENGTH_LONG).show();
            } else if (mCamera == null) {
                mPreview = new CameraPreview(mActivity, mActivity, defaultCameraId, this);
                // The preview is inserted at child index 2 rather than appended, and it stays
                // invisible until the camera is attached.
                addView(mPreview, 2);
                mPreview.setVisibility(INVISIBLE);

                if (width > this.getGlView().mWidth)
                    width = this.getGlView().mWidth;
                if (height > this.getGlView().mHeight)
                    height = this.getGlView().mHeight;
                try {
                    mCamera = Camera.open(defaultCameraId);
                }
                catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(mActivity, "System can't open camera. You need to reset memory or other using camera apps.", Toast.LENGTH_LONG).show();
                    System.gc();
                    // Nothing opened: the preview goes and the core is not told the camera is on.
                    removeView(mPreview);
                    return;
                }
                // Records the open id so switchCameraFrontBehind and takePictureCamera know which
                // camera is in use.
                cameraCurrentlyLocked = defaultCameraId;

                mPreview.setCamera(mCamera, (int) width, (int) height);

                positionView(mPreview, (int) x, (int) y, (int) width, (int) height);

                mPreview.setVisibility(VISIBLE);

                CoreLib.setCoreCameraState(true);
            }
        }
    }
    /**
     * Closes the open camera and opens the next id in turn, (id + 1) % numberOfCameras, so with
     * two cameras 0 goes to 1 and back. With one camera a dialog is shown and id 0 is opened
     * again. Below API 9 it only shows a message. Without an open camera it shows a message and
     * tells the core the camera is off.
     */
    public void switchCameraFrontBehind() {
    	if(this.mCamera != null) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                Toast.makeText(mActivity, "You need that update to GingerBread(SDK 2.3)",Toast.LENGTH_LONG).show();
            } else {
                if (numberOfCameras == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("Sorry, Can't using other Camera").setNeutralButton("Close", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                if (mCamera != null) {
                    // stop preview and release camera
                    mCamera.stopPreview();
                    mPreview.setCamera(null);
                    mCamera.release();
                    mCamera = null;
                }
                // 다음 카메라 찾기 ( 0 --> 1, 1 --> 0)
                int nextCamera = (cameraCurrentlyLocked + 1) % numberOfCameras;
                mCamera = Camera.open(nextCamera);
                cameraCurrentlyLocked = nextCamera;
                // The preview keeps its current size with the new camera.
                mPreview.switchCamera(mCamera, mPreview.getWidth(), mPreview.getHeight()); // 다음 카메라로
            }
    	} else {
			Toast.makeText(mActivity, "Sorry, Camera did not actived", Toast.LENGTH_SHORT).show();
            CoreLib.setCoreCameraState(false);
		}
    }
    /**
     * Camera id 0 autofocuses first and takes the picture in the callback whether or not focus
     * succeeded; any other id takes it at once. Without an open camera it shows a message and
     * tells the core the camera is off.
     */
    public void takePictureCamera(){
    	if(this.mCamera != null){
            ULog.e("takePictureCamera", "Info : "+cameraCurrentlyLocked);
            if(cameraCurrentlyLocked == 0) {
	            try  {
	            	mCamera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
	                           ULog.e("takePictureCamera1","Info : "+success);
	                           if(success) {
	                        	   mPreview.takePictureCamera(cameraCurrentlyLocked);
	                   	     	} else {
	                   	     		mPreview.takePictureCamera(cameraCurrentlyLocked);
	                   	     	}
	                      }
					});
	            }catch (Exception e){
	            	e.printStackTrace();
	            }
            }
            else {
            	mPreview.takePictureCamera(cameraCurrentlyLocked);
            }
    	} else {
			Toast.makeText(mActivity, "Sorry, Camera did not actived", Toast.LENGTH_SHORT).show();
            CoreLib.setCoreCameraState(false);
		}
    }
    
    /**
     * Removes the preview, releases the camera and clears the field. It can be called with nothing
     * open, and the core is told the camera is off in every case.
     */
    public void disableCamera() {
    	if (mPreview != null) {
            mPreview.setVisibility(View.INVISIBLE);
            this.removeView(mPreview);
    	}

    	if (mCamera != null) {
            mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
    	}
        CoreLib.setCoreCameraState(false);
    }
    
    /**
     * Either a back or a front camera feature counts as hardware. When neither exists, a toast is
     * shown on every call.
     */
    private boolean checkCameraHardware(Context context){
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
        	|| context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ){
            return true;
        } else {
            // no camera on this device
        	Toast.makeText(context, "No camera found ! You Can't using camera.",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

	/**
	 * Content size in pixels, written by positionGlView and 0 until content is first loaded.
	 */
	public static double getContentWidth() {
		return mContentWidth;
	}

	public static void setContentWidth(double contentWidth) {
		MTopLayout.mContentWidth = contentWidth;
	}

	public static double getContentHeight() {
		return mContentHeight;
	}

	public static void setContentHeight(double contentHeight) {
		MTopLayout.mContentHeight = contentHeight;
	}

	/**
	 * Layout size in pixels, written by positionGlView and 0 until content is first loaded.
	 */
	public static double getDisplayWidth() {
		return mDisplayWidth;
	}

	public static void setDisplayWidth(double displayWidth) {
		MTopLayout.mDisplayWidth = displayWidth;
	}

	public static double getDisplayHeight() {
		return mDisplayHeight;
	}

	public static void setDisplayHeight(double displayHeight) {
		MTopLayout.mDisplayHeight = displayHeight;
	}


    public static boolean getShowAppLayer() {
        // Reflects the last app layer setting the core sent through update1.
        return mShowAppLayer;
    }

    /**
     * Copies the values first, then raises each app object view; their order among themselves
     * follows the map's iteration order.
     */
    public static void bringAppObjectsToFront() {
        ArrayList<AppObjectData> list = new ArrayList<AppObjectData>(mAppObjects.values());
        for(AppObjectData data: list) {
            data.view.bringToFront();
        }
    }

    /**
     * onLayout calls this with false on every pass while video is fullscreen. positionAppObjects
     * later sets VISIBLE or INVISIBLE from the core's info.
     */
    public void setAppObjecetsVisible(boolean visible) {
        if(visible) {
            ArrayList<AppObjectData> list = new ArrayList<AppObjectData>(mAppObjects.values());
            for(AppObjectData data: list) {
                data.view.setVisibility(View.VISIBLE);
            }
        } else {
            ArrayList<AppObjectData> list = new ArrayList<AppObjectData>(mAppObjects.values());
            for(AppObjectData data: list) {
                data.view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Android Build 의 Model 명
     */
    public static String getModelName(){
        return android.os.Build.MODEL;
    }
    /**
     * Android Build 의 OS Version 정보
     */
    public static String getOsVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public SupportInfo getSupportInfo(){
    	// The object the core fills at the start of each update1.
    	return mSupportInfo;
    }
    public void setSupportInfo(SupportInfo inSupportInfo){
    	// Replacing the object changes which instance update1 asks the core to fill.
    	this.mSupportInfo = inSupportInfo;
    }



}
