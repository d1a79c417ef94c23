/*
 * Every member is static, so a test fills the public lists and maps directly or through hand, and
 * the viewer's per-frame polling reads them back. The exists methods only peek. The check
 * operation methods empty their list through drain. checkAppObjectInfo and checkTextEditObjectInfo
 * copy the entry stored under the asked id, field by field, and keep it. getClickEventObjects
 * returns its list on every call without clearing it. Memo calls edit memos through currentMemo,
 * and setMemo appends when nothing is selected. All of this lasts across tests until reset clears
 * it.
 */
package kr.co.welrirex.playercore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Player4UX native engine (CoreLib's four .so files do not exist here): a
 * Robolectric shadow, listed in robolectric.properties, that loads no library. It renders and
 * parses nothing: a document loads when its file can be read, memos handed in are handed back,
 * search finds what a test queued, and the engine asks for nothing until a test (or the start's
 * `engine` command, through hand) queues a request in the public fields below, the way the engine
 * would.
 */
@Implements(className = "kr.co.welrirex.playercore.CoreLib", isInAndroidSdk = false)
public class ShadowCoreLib {
	public static final int CONTENT_WIDTH = 1024;
	public static final int CONTENT_HEIGHT = 768;

	/** Copied into the viewer's SupportInfo on the next frame, then cleared. */
	public static SupportInfo pendingSupportInfo;
	public static final List<AppObjectOperation> appObjectOperations = new ArrayList<>();
	public static final Map<Long, AppObjectInfo> appObjectInfos = new HashMap<>();
	public static final List<TextEditObjectOperation> textEditOperations = new ArrayList<>();
	public static final Map<Long, TextEditObjectInfo> textEditInfos = new HashMap<>();
	/** Every call that tells the engine something, with its arguments, for tests and the start to read. */
	public static final List<String> calls = new ArrayList<>();
	public static final List<String> memos = new ArrayList<>();
	/** The hits the next search finds: tv4 the text around each, tv5 its offset there. */
	public static final List<ListData> searchHits = new ArrayList<>();
	public static final List<ClickEventObject> clickEventObjects = new ArrayList<>();
	public static final List<AudioPlayerOperation> audioPlayerOperations = new ArrayList<>();
	/** Where the selected text is, for the selection popup. */
	public static int selectedTextPosX, selectedTextPosY;
	static int currentMemo = -1;

	public static synchronized void reset() {
		pendingSupportInfo = null;
		appObjectOperations.clear();
		appObjectInfos.clear();
		textEditOperations.clear();
		textEditInfos.clear();
		calls.clear();
		memos.clear();
		searchHits.clear();
		clickEventObjects.clear();
		audioPlayerOperations.clear();
		selectedTextPosX = selectedTextPosY = 0;
		currentMemo = -1;
	}

	/** Takes a request as the engine makes it; it is handed on where the engine hands it. */
	public static synchronized void hand(Object request, long id) {
		if (request instanceof SupportInfo) pendingSupportInfo = (SupportInfo) request;
		else if (request instanceof AppObjectOperation) appObjectOperations.add((AppObjectOperation) request);
		else if (request instanceof AppObjectInfo) appObjectInfos.put(id, (AppObjectInfo) request);
		else if (request instanceof TextEditObjectOperation) textEditOperations.add((TextEditObjectOperation) request);
		else if (request instanceof TextEditObjectInfo) textEditInfos.put(id, (TextEditObjectInfo) request);
		else if (request instanceof ClickEventObject) clickEventObjects.add((ClickEventObject) request);
		else if (request instanceof ListData) searchHits.add((ListData) request);
		else if (request instanceof AudioPlayerOperation) audioPlayerOperations.add((AudioPlayerOperation) request);
		else throw new IllegalArgumentException("the engine hands over no " + request.getClass().getSimpleName());
	}

	/** What the engine hands over once: the queued requests, which it then forgets. */
	static <T> T[] drain(List<T> queued, T[] none) {
		T[] requests = queued.toArray(none);
		queued.clear();
		return requests;
	}

	static synchronized void call(String name) {
		calls.add(name);
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static String loadContent(String contentPath, int wWidth, int wHeight, String contentId) {
		call("loadContent " + contentPath);
		File document = new File(contentPath);
		return document.isFile() && document.canRead() ? "NO_ERROR" : "Could not open file: " + contentPath;
	}

	@Implementation
	protected static String loadContentWithMessage(String contentPath, int wWidth, int wHeight, String title, String message) {
		return loadContent(contentPath, wWidth, wHeight, null);
	}

	@Implementation
	protected static synchronized boolean update() {
		// A run of frames is recorded once, so a long session does not grow the list each frame.
		if (calls.isEmpty() || !calls.get(calls.size() - 1).equals("update")) call("update");
		return true;
	}

	@Implementation
	protected static void refreshContent(int wWidth, int wHeight, float dpiScale) {
		call("refreshContent " + wWidth + " " + wHeight + " " + dpiScale);
	}

	@Implementation
	protected static void initDocument() {
		call("initDocument");
	}

	@Implementation
	protected static void startDocument() {
		call("startDocument");
	}

	@Implementation
	protected static void uninitDocument() {
		call("uninitDocument");
	}

	@Implementation
	protected static void setIsTegra(boolean isTegra) {
		call("setIsTegra " + isTegra);
	}

	@Implementation
	protected static void pause() {
		call("pause");
	}

	@Implementation
	protected static void resume() {
		call("resume");
	}

	@Implementation
	protected static boolean readTextFeatures(String filePath) {
		call("readTextFeatures " + filePath);
		return new File(filePath).canRead();
	}

	@Implementation
	protected static void init() {
		call("init");
	}

	@Implementation
	protected static void uninit() {
		call("uninit");
	}

	@Implementation
	protected static void pressEvent(int index, float x, float y, boolean check) {
		call("pressEvent " + index + " " + x + " " + y);
	}

	@Implementation
	protected static void releaseEvent(int index, float x, float y) {
		call("releaseEvent " + index + " " + x + " " + y);
	}

	@Implementation
	protected static void moveEvent(int index, float x, float y) {
		call("moveEvent " + index + " " + x + " " + y);
	}

	@Implementation
	protected static void getContentInfo(ContentInfo ci) {
		ci.width = CONTENT_WIDTH;
		ci.height = CONTENT_HEIGHT;
	}

	@Implementation
	protected static synchronized ClickEventObject[] getClickEventObjects() {
		return clickEventObjects.toArray(new ClickEventObject[0]);
	}

	@Implementation
	protected static int getSelectedTextPosX() {
		return selectedTextPosX;
	}

	@Implementation
	protected static int getSelectedTextPosY() {
		return selectedTextPosY;
	}

	@Implementation
	protected static synchronized int getMemos() {
		return memos.size();
	}

	@Implementation
	protected static synchronized void clearTempMemo() {
		call("clearTempMemo");
		currentMemo = -1;
	}

	@Implementation
	protected static synchronized void gotoMemo(int listIndex) {
		call("gotoMemo " + listIndex);
		currentMemo = listIndex;
	}

	@Implementation
	protected static synchronized void setMemo(String memo) {
		call("setMemo " + memo);
		if (currentMemo < 0 || currentMemo >= memos.size()) {
			memos.add(memo);
			currentMemo = memos.size() - 1;
		} else {
			memos.set(currentMemo, memo);
		}
	}

	@Implementation
	protected static synchronized void deleteMemo() {
		call("deleteMemo");
		if (currentMemo >= 0 && currentMemo < memos.size()) memos.remove(currentMemo);
		currentMemo = -1;
	}

	@Implementation
	protected static synchronized void deleteMemoList(int idx) {
		call("deleteMemoList " + idx);
		if (idx >= 0 && idx < memos.size()) memos.remove(idx);
	}

	@Implementation
	protected static synchronized ListData getMemoListData(ListData ld, int idx) {
		ld.tv1 = memos.get(idx);
		return ld;
	}

	@Implementation
	protected static synchronized int search(String keyword) {
		call("search " + keyword);
		return searchHits.size();
	}

	@Implementation
	protected static synchronized ListData getSearchListData(ListData ld, int idx) {
		ld.tv4 = searchHits.get(idx).tv4;
		ld.tv5 = searchHits.get(idx).tv5;
		return ld;
	}

	@Implementation
	protected static void gotoSearch(int searchIndex, int pageno) {
		call("gotoSearch " + searchIndex);
	}

	@Implementation
	protected static void moveToSearch(boolean flag, int dir) {
		call("moveToSearch " + flag + " " + dir);
	}

	@Implementation
	protected static void setHighlight(int right, int top, int left, int bottom) {
		call("setHighlight " + right + " " + top + " " + left + " " + bottom);
	}

	@Implementation
	protected static void removeHighlight() {
		call("removeHighlight");
	}

	@Implementation
	protected static void clearTextSelect() {
		call("clearTextSelect");
	}

	@Implementation
	protected static int curGlobalVersion() {
		return 27;
	}

	@Implementation
	protected static synchronized AudioPlayerOperation[] checkAudioPlayerOperations() {
		return drain(audioPlayerOperations, new AudioPlayerOperation[0]);
	}

	@Implementation
	protected static synchronized boolean existsAudioPlayerOperations() {
		return !audioPlayerOperations.isEmpty();
	}

	@Implementation
	protected static float getAudioVolume(int itemId) {
		return 1.0f;
	}

	@Implementation
	protected static void notifyAudioPlayed(int itemId) {
		call("notifyAudioPlayed " + itemId);
	}

	@Implementation
	protected static void notifyAudioStopped(int itemId) {
		call("notifyAudioStopped " + itemId);
	}

	@Implementation
	protected static void notifyAudioPaused(int itemId) {
		call("notifyAudioPaused " + itemId);
	}

	@Implementation
	protected static void notifyAudioResumed(int itemId) {
		call("notifyAudioResumed " + itemId);
	}

	@Implementation
	protected static void notifyVideoPlayed(int itemId) {
		call("notifyVideoPlayed " + itemId);
	}

	@Implementation
	protected static void notifyVideoStopped() {
		call("notifyVideoStopped");
	}

	@Implementation
	protected static void notifyVideoStoppedById(int itemId) {
		call("notifyVideoStoppedById " + itemId);
	}

	@Implementation
	protected static void recordStoppedEvent() {
		call("recordStoppedEvent");
	}

	@Implementation
	protected static void recordFailedEvent() {
		call("recordFailedEvent");
	}

	@Implementation
	protected static void recordMergeCompletedEvent() {
		call("recordMergeCompletedEvent");
	}

	@Implementation
	protected static void setCoreCameraState(boolean isCameraOn) {
		call("setCoreCameraState " + isCameraOn);
	}

	@Implementation
	protected static void photoSetFileName(String fileName) {
		call("photoSetFileName " + fileName);
	}

	@Implementation
	protected static void photoSaveComplete() {
		call("photoSaveComplete");
	}

	/** Event flags are false each frame unless a request is pending. */
	@Implementation
	protected static synchronized void checkSupportInfo(SupportInfo si) {
		try {
			for (Field f : SupportInfo.class.getFields()) {
				if (pendingSupportInfo != null)
					f.set(si, f.get(pendingSupportInfo));
				else if (f.getType() == boolean.class)
					f.setBoolean(si, false);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		pendingSupportInfo = null;
	}

	@Implementation
	protected static synchronized boolean existsTextEditObjectOperations() {
		return !textEditOperations.isEmpty();
	}

	@Implementation
	protected static synchronized TextEditObjectOperation[] checkTextEditObjectOperations() {
		return drain(textEditOperations, new TextEditObjectOperation[0]);
	}

	@Implementation
	protected static synchronized void checkTextEditObjectInfo(long index, TextEditObjectInfo tei) {
		TextEditObjectInfo info = textEditInfos.get(index);
		if (info == null) return;
		tei.pointSize = info.pointSize;
		tei.bold = info.bold;
		tei.italic = info.italic;
		tei.x = info.x;
		tei.y = info.y;
		tei.w = info.w;
		tei.h = info.h;
	}

	@Implementation
	protected static void textEditUpdate(String strUtf8) {
		call("textEditUpdate " + strUtf8);
	}

	@Implementation
	protected static void setTextEditObjTextString(String textString) {
		call("setTextEditObjTextString " + textString);
	}

	@Implementation
	protected static synchronized boolean existsAppObjectOperations() {
		return !appObjectOperations.isEmpty();
	}

	@Implementation
	protected static synchronized AppObjectOperation[] checkAppObjectOperations() {
		return drain(appObjectOperations, new AppObjectOperation[0]);
	}

	@Implementation
	protected static synchronized void checkAppObjectInfo(long index, AppObjectInfo ai) {
		AppObjectInfo info = appObjectInfos.get(index);
		if (info == null) return;
		ai.x = info.x;
		ai.y = info.y;
		ai.width = info.width;
		ai.height = info.height;
		ai.opacity = info.opacity;
		ai.visible = info.visible;
	}
}
