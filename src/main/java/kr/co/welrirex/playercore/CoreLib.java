/*
 * Declares the static JNI entry points into the native player core and loads its shared libraries.
 * The surface view calls refreshContent and then initDocument when the surface size changes,
 * startDocument once content is requested, update and draw for frames, and uninitDocument and then
 * uninit on teardown. The other methods carry input, memo, search, audio, video, recording and
 * text-edit traffic, and the exists/check pairs return a flag and then an array of operation
 * objects.
 */
package kr.co.welrirex.playercore;

public class CoreLib {
	static {
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ntv_curl");
		System.loadLibrary("ntv_core_external");
		System.loadLibrary("ntv_gl2jni");
	}
	
	public static native String loadContent(String contentPath, int wWidth, int wHeight, String contentId);
	public static native String loadContentWithMessage(String contentPath, int wWidth, int wHeight, String title, String message);
	/**
	 * MGLSurfaceView.update returns this value except on the first call after a surface change.
	 */
	public static native boolean update();
	public static native void draw();
	public static native void init();
	public static native void uninit();
	/**
	 * Called from MGLSurfaceView.surfaceChanged with the new pixel size and DPI scale, right
	 * before initDocument, on the thread where the new EGL surface is current.
	 */
	public static native void refreshContent(int wWidth, int wHeight, float dpiScale);
	public static native void initDocument();
	/**
	 * MGLSurfaceView.init passes true only when antialiasing is on and the NV coverage sampling
	 * config was the one chosen.
	 */
	public static native void setIsTegra(boolean isTegra);
	public static native void pause();
	public static native void resume();
	public static native void pressEvent(int index, float x, float y, boolean check);
	public static native void releaseEvent(int index, float x, float y);
	public static native void moveEvent(int index, float x, float y);
	public static native void startDocument();
	public static native void uninitDocument();
	public static native void getContentInfo(ContentInfo ci);
	public static native ClickEventObject[] getClickEventObjects();
	public static native int getMemos(); 
	public static native void setMemo(String memo);
	public static native void setCoreCameraState(boolean isCameraOn);
	/**
	 * Called by MGLSurfaceView.screenCapture after the JPEG is written and the media scanner
	 * broadcast is sent.
	 */
	public static native void photoSaveComplete();
	public static native int getSelectedTextPosX();
	public static native int getSelectedTextPosY();
	public static native void clearTextSelect();
	public static native void clearTempMemo();
	public static native void deleteMemo();
	public static native void gotoMemo(int listIndex);
	public static native ListData getMemoListData(ListData ld, int idx);
	public static native void notifyAudioPlayed(int itemId);
	public static native void notifyAudioStopped(int itemId);
	public static native void notifyAudioResumed(int itemId);
	public static native void notifyAudioPaused(int itemId);	
	public static native float getAudioVolume(int itemId);		
	public static native void notifyVideoPlayed(int itemId);
	public static native void notifyVideoStopped(); 
	public static native void notifyVideoStoppedById(int itemId);
	public static native int search(String keyword);
	public static native void gotoSearch(int searchIndex, int pageno);
	public static native void moveToSearch(boolean flag, int dir);
	public static native ListData getSearchListData(ListData ld, int idx);
	public static native void recordFailedEvent();
	public static native void recordStoppedEvent();
	public static native void recordMergeCompletedEvent();
	public static native AudioPlayerOperation[] checkAudioPlayerOperations();
	public static native boolean existsAudioPlayerOperations();
	public static native int curGlobalVersion();
	public static native void setHighlight(int right, int top, int left, int bottom);
	public static native void removeHighlight();
	public static native void checkSupportInfo(SupportInfo si);	
	public static native boolean existsTextEditObjectOperations();
	public static native TextEditObjectOperation[] checkTextEditObjectOperations();
	public static native void checkTextEditObjectInfo(long index, TextEditObjectInfo tei);
	public static native void textEditUpdate(String strUtf8);
	public static native void setTextEditObjTextString(String textString);
	public static native void deleteMemoList(int idx);
	public static native boolean readTextFeatures(String filePath);
	public static native void photoSetFileName(String fileName);
	public static native boolean existsAppObjectOperations();
	public static native AppObjectOperation[] checkAppObjectOperations();
	public static native void checkAppObjectInfo(long index, AppObjectInfo ai);
}
