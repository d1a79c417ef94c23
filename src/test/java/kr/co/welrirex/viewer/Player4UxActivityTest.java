/*
 * Opens Player4UxActivity through Start with a temporary book folder as contents_path and checks,
 * through the calls and state that ShadowCoreLib records, how the viewer answers the engine and
 * the user. Each test resets ShadowCoreLib, opens the viewer, feeds it a SupportInfo, an operation
 * list or a BroadcastMessageQueue message, lets the main loop run with Start.run, then checks
 * views, results, files and recorded calls. The areas covered are unpacking and loading the
 * content, touches, result messages, the selection popup, search, camera, capture, dialogs, audio,
 * recording and merging, video, system requests and engine-made objects. The static helpers build
 * zips, look up ids by name and walk view trees.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.welrirex.playercore.AppObjectOperation;
import kr.co.welrirex.playercore.AudioManager;
import kr.co.welrirex.playercore.BroadcastMessageQueue;
import kr.co.welrirex.playercore.ListData;
import kr.co.welrirex.playercore.MTopLayout;
import kr.co.welrirex.playercore.MVideoView;
import kr.co.welrirex.playercore.VideoControllerView;
import kr.co.welrirex.playercore.TextEditObjectInfo;
import kr.co.welrirex.playercore.TextEditObjectOperation;
import kr.co.welrirex.playercore.VideoManager;
import kr.co.welrirex.playercore.ShadowCoreLib;
import kr.co.welrirex.playercore.SupportInfo;
import kr.co.welrirex.playerres.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer opened as ContentsPlayer opens it, driven as a user and as the engine would. */
@RunWith(RobolectricTestRunner.class)
public class Player4UxActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The folder passed as contents_path; the unpacked content, xmlConfig.xml and any video paths
	 * are expected to resolve inside it.
	 */
	File book;
	/**
	 * Holds the controller of the viewer opened last; open overwrites it, which is why the first
	 * one is paused before a second open.
	 */
	ActivityController<Player4UxActivity> viewer;

	@Before
	public void setUp() throws Exception {
		// ShadowCoreLib keeps its lists and pending values in static fields, so each test starts
		// by clearing them.
		ShadowCoreLib.reset();
		Start.device(RuntimeEnvironment.getApplication());
		book = tmp.newFolder("book");
	}

	static void zip(File zip, String... namesAndTexts) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Arguments come in pairs, entry name then its text; a name ending in a slash with
			// empty text gives a folder entry.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
				out.closeEntry();
			}
		}
	}

	Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), Player4UxActivity.class)
				.putExtra("hide_navigation", true).putExtra("contents_path", book.getPath());
	}

	/** Opens the viewer on an unpacked book and lets its main loop run. */
	Player4UxActivity open() throws Exception {
		Files.write(new File(book, "document.st").toPath(), "doc".getBytes("UTF-8"));
		viewer = Start.open(Player4UxActivity.class, intent());
		Start.run(300);
		return viewer.get();
	}

	/** A request the engine makes through the SupportInfo of the next frame. */
	static void engineAsks(SupportInfo info) {
		// Only one request can wait at a time, so each call is followed by running the loop until
		// the viewer takes it.
		ShadowCoreLib.pendingSupportInfo = info;
		Start.run(300);
	}

	@Test
	public void contentZipIsUnpackedWithProgressThenLoaded() throws Exception {
		// Three entries, one of them a folder, which is why the progress text is expected to start
		// with the total 3 / 3.
		zip(new File(book, "content.zip"), "document.st", "doc", "img/", "", "img/a.png", "png");
		Bundle config = new Bundle();
		config.putString("user", "kim");
		Player4UxActivity viewer = Start.open(Player4UxActivity.class, intent().putExtra("xml_config", config)).get();
		// Unpacking finishes asynchronously, so the loop runs up to 50 rounds of 100 ms until
		// loadContent names the unpacked document.
		for (int i = 0; i < 50 && !ShadowCoreLib.calls.contains("loadContent " + book + "/document.st"); i++) {
			Start.run(100);
		}
		assertTrue(ShadowCoreLib.calls.toString(), ShadowCoreLib.calls.contains("loadContent " + book + "/document.st"));
		assertTrue(new File(book, "img/a.png").isFile());
		assertTrue(((TextView) viewer.findViewById(R.id.progress_text)).getText().toString().startsWith("전체 : 3 / 3"));
		assertEquals(View.GONE, viewer.findViewById(R.id.progress_layout).getVisibility());
		// The xml_config Bundle is expected to be written as xmlConfig.xml in the book folder,
		// each key becoming an element around its value.
		assertTrue(new String(Files.readAllBytes(new File(book, "xmlConfig.xml").toPath()), "UTF-8").contains("<user>kim</user>"));
		// The main loop runs frames: the engine's next request is taken.
		ShadowCoreLib.pendingSupportInfo = new SupportInfo();
		Start.run(300);
		// A null pending value shows that a frame consumed the request.
		assertEquals(null, ShadowCoreLib.pendingSupportInfo);
	}

	@Test
	public void anEntryOutsideTheBookStopsTheUnpacking() throws Exception {
		// The entry's parent-folder path points outside the book; a toast with
		// contents_construct_error and no file beside the book folder are expected.
		zip(new File(book, "content.zip"), "../outside.txt", "x", "document.st", "doc");
		Player4UxActivity viewer = Start.open(Player4UxActivity.class, intent()).get();
		for (int i = 0; i < 50 && !viewer.isFinishing(); i++) {
			Start.run(100);
		}
		assertTrue(ShadowToast.showedToast(viewer.getString(R.string.contents_construct_error)));
		assertFalse(new File(book.getParentFile(), "outside.txt").exists());
	}

	@Test
	public void withoutAPathTheAppsOwnDocumentIsUnpacked() throws Exception {
		Bundle config = new Bundle();
		config.putString("user", "kim");
		// Without contents_path both xmlConfig.xml and the loaded document.st are expected in the
		// app's files folder.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player4UxActivity.class).putExtra("xml_config", config);
		Player4UxActivity viewer = Start.open(Player4UxActivity.class, intent).get();
		assertTrue(new File(viewer.getFilesDir(), "xmlConfig.xml").isFile());
		File doc = new File(viewer.getFilesDir(), "document.st");
		for (int i = 0; i < 50 && !ShadowCoreLib.calls.contains("loadContent " + doc); i++) {
			Start.run(100);
		}
		assertTrue(ShadowCoreLib.calls.toString(), ShadowCoreLib.calls.contains("loadContent " + doc));
	}

	@Test
	public void aDocumentThatDoesNotLoadEndsTheViewer() throws Exception {
		File document = new File(book, "document.st");
		// A folder named document.st cannot be read as a file, so opening is expected to toast the
		// path, finish and leave mLayout null.
		document.mkdirs();
		Player4UxActivity viewer = Start.open(Player4UxActivity.class, intent()).get();
		assertTrue(ShadowToast.showedToast("Could not open file: " + document));
		assertTrue(viewer.isFinishing());
		assertEquals(null, viewer.mLayout);
	}

	@Test
	public void touchesReachTheEngine() throws Exception {
		Player4UxActivity viewer = open();
		long now = SystemClock.uptimeMillis();
		// Down, move and up at one pointer are expected to reach the engine as pressEvent,
		// moveEvent and releaseEvent, each ending in 0.
		viewer.mLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 50, 0));
		viewer.mLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 70, 0));
		viewer.mLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 60, 70, 0));
		String calls = ShadowCoreLib.calls.toString();
		assertTrue(calls, calls.contains("pressEvent 0"));
		assertTrue(calls, calls.contains("moveEvent 0"));
		assertTrue(calls, calls.contains("releaseEvent 0"));
	}

	@Test
	public void engineMessagesBecomeResults() throws Exception {
		Player4UxActivity viewer = open();
		// The text after the EXTRA_TEXT prefix becomes the result extra with RESULT_CODE_TEXT;
		// with nothing after it the result is an empty string, and neither text message finishes
		// the viewer.
		BroadcastMessageQueue.offer("EXTRA_TEXT안녕");
		Start.run(200);
		assertEquals(Player4UxActivity.RESULT_CODE_TEXT, shadowOf(viewer).getResultCode());
		assertEquals("안녕", shadowOf(viewer).getResultIntent().getStringExtra("result"));
		BroadcastMessageQueue.offer("EXTRA_TEXT");
		Start.run(200);
		assertEquals("", shadowOf(viewer).getResultIntent().getStringExtra("result"));
		assertFalse(viewer.isFinishing());
		// An EXTRA_JSON message carries its JSON as the result with RESULT_CODE_JSON and, unlike
		// text, finishes the viewer.
		BroadcastMessageQueue.offer("EXTRA_JSON{\"a\":1}");
		Start.run(200);
		assertEquals(Player4UxActivity.RESULT_CODE_JSON, shadowOf(viewer).getResultCode());
		assertEquals("{\"a\":1}", shadowOf(viewer).getResultIntent().getStringExtra("result"));
		assertTrue(viewer.isFinishing());
		this.viewer.pause();

		Player4UxActivity second = open();
		// __continue sets RESULT_CONTINUE and finishes the viewer opened second.
		BroadcastMessageQueue.offer("__continue");
		Start.run(200);
		assertEquals(Player4UxActivity.RESULT_CONTINUE, shadowOf(second).getResultCode());
		assertTrue(second.isFinishing());
	}

	@Test
	public void selectionPopupCopiesHighlightsAndKeepsMemos() throws Exception {
		Player4UxActivity viewer = open();
		SupportInfo select = new SupportInfo();
		select.showSelectedTextPart = true;
		select.strSelectedTextPart = "토끼와 거북이";
		// The popup appears when a frame reports showSelectedTextPart with the selected text.
		engineAsks(select);
		View popup = viewer.findViewById(id(viewer, "ntv_customdialog_layout_main"));
		assertNotNull(popup);
		assertTrue(popup.isShown());

		// Buttons are found by resource name: btn_3 copies the selection, btn_2 opens the memo
		// choices, btn_4 the search choices and btn_5 a web search.
		viewer.findViewById(id(viewer, "ntv_customdialog_btn_3")).performClick();
		ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("토끼와 거북이", clipboard.getText().toString());

		engineAsks(select);
		viewer.findViewById(id(viewer, "ntv_customdialog_btn_2")).performClick();
		viewer.findViewById(id(viewer, "ntv_customdialog_memo_btn_1")).performClick();
		((EditText) viewer.findViewById(id(viewer, "ntv_dialogmemo_edittext"))).setText("첫 메모");
		viewer.findViewById(id(viewer, "ntv_dialogmemo_btn_save")).performClick();
		// Saving the typed memo is expected to leave exactly one memo in ShadowCoreLib.memos.
		assertEquals(java.util.Collections.singletonList("첫 메모"), ShadowCoreLib.memos);

		engineAsks(select);
		viewer.findViewById(id(viewer, "ntv_customdialog_btn_2")).performClick();
		viewer.findViewById(id(viewer, "ntv_customdialog_memo_btn_2")).performClick();
		ListView list = viewer.findViewById(id(viewer, "ntv_listview_list"));
		assertTrue(list.isShown());
		assertTrue(list.getAdapter().getCount() >= 1);

		engineAsks(select);
		viewer.findViewById(id(viewer, "ntv_customdialog_btn_5")).performClick();
		Intent search = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("토끼와 거북이", search.getStringExtra(android.app.SearchManager.QUERY));

		// Past the right edge the popup is pinned and its arrow moves by the overflow, in pixels.
		ShadowCoreLib.selectedTextPosX = (int) MTopLayout.getContentWidth();
		engineAsks(select);
		View root = (View) popup.getParent();
		// Overflow is the selection's x plus the left letterbox, half of display width minus
		// content width, minus the popup's pinned x; for example a display of 1080, content of 960
		// and x of 960 give 1020, and a popup at 700 expects a margin of 320, within 1 pixel.
		int overflow = ShadowCoreLib.selectedTextPosX + (int) ((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2.0)
				- ((MTopLayout.LayoutParams) root.getLayoutParams()).x;
		View arrow = viewer.findViewById(id(viewer, "ntv_customdialog_arrow_up"));
		assertEquals(overflow, ((android.widget.FrameLayout.LayoutParams) arrow.getLayoutParams()).leftMargin, 1);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "land")
	public void searchListShowsAWindowAroundEachHit() throws Exception {
		Player4UxActivity viewer = open();
		ListData far = new ListData();
		far.tv4 = "0123456789ABCDEFGHIJ거북이KLMNOPQRSTUVWXYZ";
		// tv5 marks where the keyword starts in tv4: 20 here, since twenty characters come before
		// it.
		far.tv5 = 20;
		ListData near = new ListData();
		near.tv4 = "옛날 거북이가 살았어요";
		// In this line the keyword starts at 3, after two letters and a space.
		near.tv5 = 3;
		ShadowCoreLib.searchHits.add(far);
		ShadowCoreLib.searchHits.add(near);
		SupportInfo select = new SupportInfo();
		select.showSelectedTextPart = true;
		select.strSelectedTextPart = "거북이";
		engineAsks(select);
		viewer.findViewById(id(viewer, "ntv_customdialog_btn_4")).performClick();
		viewer.findViewById(id(viewer, "ntv_customdialog_search_btn_1")).performClick();
		assertTrue(ShadowCoreLib.calls.contains("search 거북이"));

		ListView list = viewer.findViewById(id(viewer, "ntv_listview_list"));
		assertTrue(list.isShown());
		// The list root's height is 687 scaled by getHeightRate, rounded by adding 0.5 before the
		// int cast; a rate of 1.0 gives 687.5, which truncates to 687.
		assertEquals((int) (android.os.ViewLayout.getHeightRate() * 687 + 0.5f), viewer.findViewById(id(viewer, "ntv_listview_root")).getLayoutParams().height);
		// The rows keep the searched keyword's window when the search field is cleared.
		((EditText) viewer.findViewById(id(viewer, "ntv_listview_top_search_edittext"))).setText("");
		String[] rows = new String[2];
		for (int i = 0; i < 2; i++) {
			// The last two rows are the two hits; clicking move on the first is expected to send
			// gotoSearch 0.
			View row = list.getAdapter().getView(list.getAdapter().getCount() - 2 + i, null, list);
			rows[i] = ((TextView) row.findViewById(id(viewer, "ntv_listview_row_textview_2"))).getText().toString();
			if (i == 0) row.findViewById(id(viewer, "ntv_listview_row_btn_move")).performClick();
		}
		// The far hit keeps seven characters on each side of the keyword: from index 13, letter D,
		// through index 29, letter Q.
		assertEquals("DEFGHIJ거북이KLMNOPQ", rows[0]);
		// Near the start the window is clipped at both ends, so the whole twelve-character line is
		// kept.
		assertEquals("옛날 거북이가 살았어요", rows[1]);
		assertTrue(ShadowCoreLib.calls.contains("gotoSearch 0"));
	}

	@Test
	public void cameraOpensWhereTheEngineAsksAndCloses() throws Exception {
		// A camera feature and a back camera at index 0 are registered so the viewer finds a
		// camera to open.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		Player4UxActivity viewer = open();
		SupportInfo on = new SupportInfo();
		on.photoCameraOn = true;
		on.photoCameraOnWidth = 200;
		on.photoCameraOnHeight = 150;
		engineAsks(on);
		assertNotNull(Start.find(viewer.mLayout, kr.co.welrirex.playercore.CameraPreview.class));
		SupportInfo off = new SupportInfo();
		off.cameraOff = true;
		engineAsks(off);
		// The off request is expected to remove the CameraPreview from mLayout and tell the engine
		// the camera is off.
		assertEquals(null, Start.find(viewer.mLayout, kr.co.welrirex.playercore.CameraPreview.class));
		assertTrue(ShadowCoreLib.calls.contains("setCoreCameraState false"));
	}

	@Test
	public void screenCaptureSavesPicturesAndSetsTheWallpaper() throws Exception {
		Player4UxActivity viewer = open();
		// An update call on opening shows the engine is being driven before any request.
		assertTrue(ShadowCoreLib.calls.contains("update"));
		File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
		SupportInfo save = new SupportInfo();
		save.photoSave = true;
		save.photoSaveWidth = 100;
		save.photoSaveHeight = 80;
		engineAsks(save);
		assertTrue(ShadowToast.showedToast(viewer.getString(R.string.screen_capture_msg)));
		// The photoSave request is expected to write exactly one capture_*.jpg of the requested
		// 100 by 80 into the public DCIM folder.
		File[] pictures = dcim.listFiles((dir, name) -> name.startsWith("capture_") && name.endsWith(".jpg"));
		assertEquals(1, pictures.length);
		android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(pictures[0].getPath());
		assertEquals(100, picture.getWidth());
		assertEquals(80, picture.getHeight());

		Thread.sleep(1000); // pictures are named by the second
		// The __capture message saves a second picture; a later sleep keeps its name from matching
		// the first.
		BroadcastMessageQueue.offer("__capture");
		Start.run(300);
		assertEquals(2, dcim.listFiles((dir, name) -> name.startsWith("capture_")).length);

		Thread.sleep(1000);
		// The plain capture message is expected to set a wallpaper as wide as mLayout.
		BroadcastMessageQueue.offer("capture");
		Start.run(300);
		assertEquals(viewer.mLayout.getWidth(), device.ShadowWallpaperManager.wallpaper.getWidth());
	}

	static int id(Activity a, String name) {
		// getIdentifier returns 0 when the name is missing, and findViewById then finds nothing.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	@Test
	public void backToastsThenEndsAndOrientationReachesTheLayout() throws Exception {
		Player4UxActivity viewer = open();
		Configuration portrait = new Configuration(viewer.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// The orientation is changed before the back presses, so the layout must handle both.
		viewer.onConfigurationChanged(portrait);
		// The first back shows the net_back_exit toast and the second kills the process.
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(viewer.getString(R.string.net_back_exit), ShadowToast.getTextOfLatestToast());
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void recordingPopupsAnswerThroughTheListener() throws Exception {
		Player4UxActivity viewer = open();
		final StringBuilder answers = new StringBuilder();
		kr.co.welrirex.playercore.IActionListener listener = new kr.co.welrirex.playercore.IActionListener() {
			public void actionYes(String fileName) { answers.append("yes:").append(fileName).append(' '); }
			public void actionNo() { answers.append("no "); }
		};
		viewer.showFileNamePopup(listener);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = Start.find(dialog.getWindow().getDecorView(), EditText.class);
		name.setText("우리노래");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.run(300);
		viewer.showRecordAlert(listener);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.run(300);
		viewer.showStorageShortAlert(listener);
		// The storage-short alert hides its negative button, and its positive answer carries no
		// name, giving yes:null.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.run(300);
		assertEquals("yes:우리노래 no yes:null ", answers.toString());
	}


	@Test
	public void audioPlaysPausesResumesAndStopsForTheEngine() throws Exception {
		open();
		File sound = tmp.newFile("sound.mp3");
		// The media entry gives the sound a length of 5000 ms with no preparation delay, so it
		// plays at once.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(sound.getPath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
		AudioManager.playAudio(7, sound.getPath(), false, 0f);
		Start.run(300);
		AudioManager.pauseAudio(7);
		AudioManager.resumeAudio(7);
		AudioManager.stopAudio(7);
		// A sound that cannot be opened stops without playing.
		AudioManager.playAudio(8, new File(book, "lost.mp3").getPath(), false, 0f);
		java.util.List<String> audio = new java.util.ArrayList<>(ShadowCoreLib.calls);
		audio.removeIf(call -> !call.startsWith("notifyAudio"));
		assertEquals(java.util.Arrays.asList("notifyAudioPlayed 7", "notifyAudioPaused 7", "notifyAudioResumed 7", "notifyAudioStopped 7",
				"notifyAudioStopped 8"), audio);

		// The same sound again at once shares the player, and ends when it does.
		AudioManager.playAudio(9, sound.getPath(), false, 0f);
		AudioManager.playAudio(10, sound.getPath(), false, 0f);
		// Running 6000 ms outlasts the 5000 ms sound, so both ids sharing the player are expected
		// to stop.
		Start.run(6000);
		assertTrue(ShadowCoreLib.calls.contains("notifyAudioStopped 9"));
		assertTrue(ShadowCoreLib.calls.contains("notifyAudioStopped 10"));
	}

	@Test
	public void recordingWritesTheFileAndAsksBeforeOverwriting() throws Exception {
		open();
		String path = android.os.Environment.getExternalStorageDirectory() + "/Norvilix/record/tale.mp3";
		AudioManager.startRecord(path);
		// While recording the level reads 100; after a refusal or a failed start it reads 0.
		assertEquals(100f, AudioManager.curRecordVolume(), 0f);
		AudioManager.endRecord(false);
		assertTrue(new File(path).isFile());
		assertTrue(ShadowCoreLib.calls.contains("recordStoppedEvent"));

		// The file now exists, so starting again asks before overwriting; the negative answer is
		// expected to send recordFailedEvent.
		AudioManager.startRecord(path);
		AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(overwrite.isShowing());
		overwrite.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.run(300);
		assertTrue(ShadowCoreLib.calls.contains("recordFailedEvent"));
		assertEquals(0f, AudioManager.curRecordVolume(), 0f);

		// Merging a single recorded file, after naming it saved, is expected to write saved.mp3
		// beside the original.
		AudioManager.mergeRecordedFile(path);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		Start.find(name.getWindow().getDecorView(), EditText.class).setText("saved");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.run(300);
		assertTrue(new File(new File(path).getParentFile(), "saved.mp3").isFile());
		assertTrue(ShadowCoreLib.calls.contains("recordMergeCompletedEvent"));

		// A recording that cannot start leaves the recorder free.
		File blocked = new File(android.os.Environment.getExternalStorageDirectory(), "blocked");
		// A plain file named blocked stands where a folder is needed, so the record folder cannot
		// be made and the recording never starts.
		blocked.createNewFile();
		AudioManager.startRecord(blocked + "/record/x.mp3");
		assertEquals(0f, AudioManager.curRecordVolume(), 0f);
	}

	static void nameTheRecording(String name) {
		// Fills the latest dialog's text field, confirms it and runs the loop so the merge can
		// finish.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Start.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.run(300);
	}

	@Test
	public void mergingJoinsPartsWithoutTheirLaterHeadsAndFailsWithoutItsFolder() throws Exception {
		open();
		File parts = tmp.newFolder("parts");
		for (int i = 1; i <= 3; i++)
			Files.write(new File(parts, "part_" + i + ".mp3").toPath(), new byte[] {'H', 'E', 'A', 'D', 'E', 'R', (byte) i});
		// The recordings' folder needs its parent, which no recording has made yet.
		AudioManager.mergeRecordedFile(parts.getPath());
		nameTheRecording("joined");
		AudioManager.mergeRecordedFile(new File(parts, "part_1.mp3").getPath());
		nameTheRecording("copied");
		// Both merges fail while the recordings' parent folder is missing, one on a folder and one
		// on a single file.
		assertEquals(2, java.util.Collections.frequency(ShadowCoreLib.calls, "recordFailedEvent"));
		assertFalse(ShadowCoreLib.calls.contains("recordMergeCompletedEvent"));

		File norvilix = new File(android.os.Environment.getExternalStorageDirectory(), "Norvilix");
		norvilix.mkdirs();
		AudioManager.mergeRecordedFile(parts.getPath());
		nameTheRecording("joined");
		// The joined file keeps the header only once, then bytes 1, 2 and 3: each later part is
		// expected to lose its six-byte header.
		assertEquals("HEADER\1\2\3", new String(Files.readAllBytes(new File(norvilix, "record/joined.mp3").toPath()), "ISO-8859-1"));
	}

	@Test
	public void videoPlaysFullscreenAndBackStopsIt() throws Exception {
		Player4UxActivity viewer = open();
		File clip = new File(book, "clip.mp4");
		clip.createNewFile();
		VideoManager.activate(3, "clip.mp4", false, true, 0f);
		MVideoView videoView = Start.find(viewer.mLayout, MVideoView.class);
		org.robolectric.shadows.ShadowVideoView video = shadowOf(videoView);
		// The relative name is expected to resolve against the book folder.
		assertEquals(book + "/clip.mp4", video.getVideoPath());
		// Playback starts and is reported only once the prepared callback is called by hand.
		video.getOnPreparedListener().onPrepared(null);
		assertTrue(ShadowCoreLib.calls.contains("notifyVideoPlayed 3"));
		assertTrue(VideoManager.isPlayingFullscreenVideo());
		assertNotNull(Start.find(viewer.mLayout, VideoControllerView.class));

		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(VideoManager.isPlayingFullscreenVideo());
		assertTrue(ShadowCoreLib.calls.contains("notifyVideoStoppedById 3"));

		VideoManager.activateRegion(4, "clip.mp4", 10, 20, 300, 200, false, true, 0f);
		videoView = Start.find(viewer.mLayout, MVideoView.class);
		shadowOf(videoView).getOnPreparedListener().onPrepared(null);
		MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) videoView.getLayoutParams();
		assertEquals(300, lp.width);
		assertEquals(200, lp.height);
		// The controller lies along the bottom of the video's box and offers to pause.
		VideoControllerView controller = Start.find(viewer.mLayout, VideoControllerView.class);
		MTopLayout.LayoutParams clp = (MTopLayout.LayoutParams) controller.getLayoutParams();
		assertEquals(lp.x, clp.x);
		// Bottom edges match: the controller's y plus height equals the video's y plus height.
		assertEquals(lp.y + lp.height, clp.y + clp.height);
		assertEquals(lp.width, clp.width);
		assertEquals("일시정지", Start.find(controller, android.widget.Button.class).getText().toString());
		// Completion alone is expected to report notifyVideoStoppedById 4.
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertTrue(ShadowCoreLib.calls.contains("notifyVideoStoppedById 4"));

		// A stopped video is not placed and started again; one without controls leaves them hidden.
		VideoManager.setRegion(10, 20, 300, 200);
		assertFalse(VideoManager.isPlaying());
		VideoManager.activateRegion(5, "clip.mp4", 10, 20, 300, 200, false, false, 0f);
		videoView = Start.find(viewer.mLayout, MVideoView.class);
		shadowOf(videoView).getOnPreparedListener().onPrepared(null);
		// Video 5 was activated without controls, so a touch leaves the controller found for video
		// 4 hidden.
		videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(controller.isShowing());
	}

	@Test
	public void engineRequestsOpenAlbumLinksAppsAndVibrate() throws Exception {
		Player4UxActivity viewer = open();
		SupportInfo album = new SupportInfo();
		album.photoAlbum = true;
		engineAsks(album);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The album request opens ACTION_GET_CONTENT for a result with request code 111.
		assertEquals(111, pick.requestCode);

		SupportInfo link = new SupportInfo();
		link.showUrl = true;
		link.url = "www.example.com";
		engineAsks(link);
		assertEquals("http://www.example.com", shadowOf(viewer).getNextStartedActivity().getDataString());

		SupportInfo launch = new SupportInfo();
		launch.showAppLaunchUrl = true;
		launch.appLaunchUrl = "tel:01012345678";
		engineAsks(launch);
		// A tel link is expected to open the dialer rather than a viewer.
		assertEquals(Intent.ACTION_DIAL, shadowOf(viewer).getNextStartedActivity().getAction());

		SupportInfo letterbox = new SupportInfo();
		letterbox.setPreserveAspectRatio = letterbox.preserveAspectRatio = true;
		engineAsks(letterbox);
		// Preserving the aspect ratio makes the content's width over height match the engine's,
		// within 0.01.
		assertEquals((double) ShadowCoreLib.CONTENT_WIDTH / ShadowCoreLib.CONTENT_HEIGHT,
				MTopLayout.getContentWidth() / MTopLayout.getContentHeight(), 0.01);

		SupportInfo vibrate = new SupportInfo();
		vibrate.isVibrateAction = true;
		vibrate.vibrateActionTime = 300;
		engineAsks(vibrate);
		// The vibrator is expected to run for the requested 300 ms.
		assertEquals(300, shadowOf((android.os.Vibrator) viewer.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void appObjectsAndTextBoxesFollowTheEngine() throws Exception {
		Player4UxActivity viewer = open();
		AppObjectOperation web = new AppObjectOperation();
		web.type = 1;
		web.appObjectType = 1;
		web.mode = 1;
		web.id = 11;
		web.stringData = "<p>hi</p>";
		// Operation id 11 with this HTML is expected to add one WebView; the later operation with
		// type 0 and the same id removes it.
		ShadowCoreLib.appObjectOperations.add(web);
		TextEditObjectOperation edit = new TextEditObjectOperation();
		edit.type = 0;
		edit.id = 21;
		TextEditObjectInfo info = new TextEditObjectInfo();
		info.pointSize = 14;
		info.w = 200;
		info.h = 40;
		ShadowCoreLib.textEditInfos.put(21L, info);
		// The text edit operation for id 21 reads its size from textEditInfos, so the info is
		// stored under 21L first.
		ShadowCoreLib.textEditOperations.add(edit);
		Start.run(300);
		assertEquals(1, count(viewer.mLayout, android.webkit.WebView.class));
		EditText box = null;
		// Only an EditText placed directly in mLayout is taken, which keeps fields inside popups
		// out.
		for (EditText e : edits(viewer.mLayout)) if (e.getParent() == viewer.mLayout) box = e;
		assertNotNull(box);
		box.setText("이름");
		// Finishing input with the done action is expected to send the typed text to the engine.
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertTrue(ShadowCoreLib.calls.toString(), ShadowCoreLib.calls.contains("setTextEditObjTextString 이름"));

		AppObjectOperation remove = new AppObjectOperation();
		remove.type = 0;
		remove.id = 11;
		ShadowCoreLib.appObjectOperations.add(remove);
		Start.run(300);
		assertEquals(0, count(viewer.mLayout, android.webkit.WebView.class));
	}


	/**
	 * Collects every EditText in the tree depth first, the given view included.
	 */
	static java.util.List<EditText> edits(View view) {
		java.util.List<EditText> out = new java.util.ArrayList<>();
		if (view instanceof EditText) out.add((EditText) view);
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) out.addAll(edits(group.getChildAt(i)));
		}
		return out;
	}

	static int count(View view, Class<?> type) {
		// A view with no parent is not counted, so a root passed in without one counts only its
		// children.
		int n = type.isInstance(view) && view.getParent() != null ? 1 : 0;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) n += count(group.getChildAt(i), type);
		}
		return n;
	}
}
