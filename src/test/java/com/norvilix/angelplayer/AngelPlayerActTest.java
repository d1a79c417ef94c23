/*
 * Drives AngelPlayerAct under Robolectric the way the app does. An AngelPlayerManager call on a
 * caller activity records an intent, and openStarted builds the player from it. Each test then
 * checks the VideoView's path, the local server's answers, the dialogs and the result code.
 * Listeners on the shadow VideoView are fired by hand to simulate completion, preparation and
 * errors. Download tests use TestHttpServer and poll the main looper until the worker thread's
 * results arrive.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.os.Looper;
import android.widget.VideoView;

import com.norvilix.TestHttpServer;
import com.norvilix.angelplayer.progressivedownload.PreviewPolicy;
import com.norvilix.angelplayer.progressivedownload.ProgressPopup;
import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineDrm;
import com.unity3d.player.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player as the app's caller starts it, with what it plays, serves and returns. */
@RunWith(RobolectricTestRunner.class)
public class AngelPlayerActTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	Activity caller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Start.device(app);
		// The shadow of this activity records the starts that openStarted reads.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens the player the caller's last start asked for. */
	ActivityController<AngelPlayerAct> openStarted() {
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		// setup runs the lifecycle through onResume, so by the time this returns onCreate has
		// already started playback or finished.
		return Robolectric.buildActivity(AngelPlayerAct.class, intent).setup();
	}

	static ShadowVideoView video(AngelPlayerAct player) {
		return shadowOf(player.m_VideoView);
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Each byte depends on its index, so a slice taken from the wrong offset will not compare
		// equal.
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + 3);
		return b;
	}

	static byte[] fetch(String url, String range, int[] status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) c.setRequestProperty("Range", range);
		status[0] = c.getResponseCode();
		// HttpURLConnection throws from getInputStream on error statuses, and a 304 has no body,
		// so both return empty.
		if (status[0] >= 400 || status[0] == 304) return new byte[0];
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; each round runs posted main-thread work,
		// such as runOnUiThread calls from the download worker.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void mpuIsServedWithoutItsHeadAndTheEndReturnsOk() throws Exception {
		File mpu = tmp.newFile("movie.mpu");
		byte[] content = bytes(3000);
		Files.write(mpu.toPath(), content);
		new AngelPlayerManager(caller).startPlayContentForResult(mpu.getPath(), 1009, true);
		ActivityController<AngelPlayerAct> controller = openStarted();
		AngelPlayerAct player = controller.get();

		String url = video(player).getVideoPath();
		// The .mpu is played through the local server on port 50001, with the file's absolute path
		// as the URL path.
		assertEquals("http://localhost:50001" + mpu.getPath(), url);
		int[] status = new int[1];
		// Given a length of 3000, the server answers with file bytes 512 to 2999, so the first 512
		// bytes are never sent.
		assertArrayEquals(Arrays.copyOfRange(content, 512, 3000), fetch(url, null, status));
		assertEquals(200, status[0]);

		video(player).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		controller.destroy();
	}

	@Test
	public void webServerAnswersRangesAndRevalidation() throws Exception {
		File mpu = tmp.newFile("range.mpu");
		byte[] content = bytes(2512);
		Files.write(mpu.toPath(), content);
		new AngelPlayerManager(caller).startPlayContent(mpu.getPath());
		Intent intent = shadowOf(caller).getNextStartedActivity();
		ActivityController<AngelPlayerAct> controller = Robolectric.buildActivity(AngelPlayerAct.class, intent).setup();
		String url = video(controller.get()).getVideoPath();
		int[] status = new int[1];

		// The file is 2512 bytes and the served resource 2000, so range offset 100 reads file
		// offset 612.
		assertArrayEquals(Arrays.copyOfRange(content, 612, 2512), fetch(url, "bytes=100-", status));
		assertEquals(206, status[0]);
		fetch(url, "bytes=2000-", status);
		// A start at 2000 lies past the 2000-byte resource, so the answer is 416.
		assertEquals(416, status[0]);
		HttpURLConnection span = (HttpURLConnection) new URL(url).openConnection();
		span.setRequestProperty("Range", "bytes=100-199");
		assertEquals("bytes 100-199/2000", span.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(content, 612, 712), span.getInputStream().readAllBytes());

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String etag = c.getHeaderField("ETag");
		c.getInputStream().close();
		HttpURLConnection again = (HttpURLConnection) new URL(url).openConnection();
		again.setRequestProperty("If-None-Match", etag);
		// Repeating the ETag in If-None-Match gets a 304 with no body.
		assertEquals(304, again.getResponseCode());
		// Back ends the player, so release stops the fixed-port server before another test needs
		// the port.
		controller.get().onBackPressed();
		controller.destroy();
	}

	@Test
	public void aListPlaysInOrderSkippingMissingItems() throws Exception {
		File a = tmp.newFile("a.mp4");
		File b = tmp.newFile("b.mp4");
		// The null and the absent path are skipped in place, so b plays second.
		ArrayList<String> list = new ArrayList<>(Arrays.asList(a.getPath(), null, "/missing.mp4", b.getPath()));
		new AngelPlayerManager(caller).startPlayContentBunchForResult(list, 1009);
		ActivityController<AngelPlayerAct> controller = openStarted();
		AngelPlayerAct player = controller.get();
		assertEquals(a.getPath(), video(player).getVideoPath());
		video(player).getOnCompletionListener().onCompletion(null);
		assertEquals(b.getPath(), video(player).getVideoPath());
		assertFalse(player.isFinishing());
		video(player).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
	}

	@Test
	public void nothingPlayableEndsCanceled() {
		new AngelPlayerManager(caller).startPlayContentBunchForResult(new ArrayList<>(Arrays.asList("/missing.mp4")), 1009);
		AngelPlayerAct player = openStarted().get();
		// The only item does not exist, so onCreate's playNext ends the player at once with
		// nothing played.
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}

	@Test
	public void streamingPlaysTheUrlBehindTheBufferingPopup() {
		new AngelPlayerManager(caller).startPlayStreamingContent("http://127.0.0.1:1/live.mp4", 1009);
		AngelPlayerAct player = openStarted().get();
		assertEquals("http://127.0.0.1:1/live.mp4", video(player).getVideoPath());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressPopup);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		video(player).getOnPreparedListener().onPrepared(null);
		// onPrepared dismisses the buffering popup.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		video(player).getOnErrorListener().onError(null, 1, 0);
		// An error outside a list ends the player as canceled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}

	static DrmVideoInfo drm() {
		DrmVideoInfo info = new DrmVideoInfo();
		info.appId = "appid";
		info.contentId = "c1";
		info.type = "test";
		info.store = "G";
		info.deviceId = "dev";
		info.locale = "KR";
		return info;
	}

	@Test
	public void wvmRightsAreRefusedWithoutADrmEngineAndThePlayerStillEnds() throws Exception {
		File wvm = tmp.newFile("secret.wvm");
		new AngelPlayerManager(caller).drmStartPlayContentForResult(drm(), wvm.getPath(), 1009, true);
		AngelPlayerAct player = openStarted().get();
		// The rights request fails, so the only item is skipped before any path reaches the
		// VideoView.
		assertNull(video(player).getVideoPath());
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());

		DrmVideoInfo info = drm();
		info.assetUri = wvm.getPath();
		// Called directly, the request returns ERROR_UNKNOWN, the code process gives when no
		// DrmInfo comes back.
		assertEquals(DrmManagerClient.ERROR_UNKNOWN, new WidevineDrm(app, "/tmp").acquireRights(info));
		final List<Boolean> heard = new ArrayList<>();
		new AngelPlayerManager(caller).drmAcquireLicense("/tmp", info, heard::add);
		new AngelPlayerManager(caller).drmAcquireLicenseForMuf("/tmp", info, heard::add);
		// Both license calls report failure through their callbacks, once each.
		assertEquals(Arrays.asList(false, false), heard);

		// A downloaded .wvm asks for rights too, and the refusal ends the player.
		try (TestHttpServer server = new TestHttpServer()) {
			server.files.put("/d.wvm", bytes(20000));
			File dir = tmp.newFolder("drm");
			new AngelPlayerManager(caller).startProgressiveDownload(drm(), server.url("/d.wvm"), dir.getPath(), "d.wvm", 1009);
			AngelPlayerAct progressive = openStarted().get();
			// The player finishes on the main thread after the download's callbacks arrive, so the
			// looper is idled while waiting.
			waitUntil(progressive::isFinishing);
			assertNull(video(progressive).getVideoPath());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(progressive).getResultCode());
		}
	}

	@Test
	public void progressiveDownloadPlaysAfterTheBufferAndBecomesSeekable() throws Exception {
		try (TestHttpServer server = new TestHttpServer()) {
			byte[] movie = bytes(50000);
			server.files.put("/p.mp4", movie);
			File dir = tmp.newFolder("progressive");
			final List<String> heard = new CopyOnWriteArrayList<>();
			ProgressiveDownloadListener listener = new ProgressiveDownloadListener() {
				public void onProgressiveDownloadStart(String url) { heard.add("start"); }
				public void onProgressiveDownloadComplete(String url, int code) { heard.add("complete " + code); }
				public void onProgressiveDownloadCancel(String url, int code) { heard.add("cancel " + code); }
			};
			AngelPlayerManager.listenDownload(app, listener);
			new AngelPlayerManager(caller).startProgressiveDownload(drm(), server.url("/p.mp4"), dir.getPath(), "p.mp4", 1009);
			AngelPlayerAct player = openStarted().get();
			// Waits for the completion report, which arrives with code 0.
			waitUntil(() -> heard.contains("complete 0"));

			assertArrayEquals(movie, Files.readAllBytes(new File(dir, "p.mp4").toPath()));
			assertEquals("start", heard.get(0));
			// Playback goes through the local server even though the file is complete.
			assertEquals("http://localhost:50001" + new File(dir, "p.mp4").getPath(), video(player).getVideoPath());
			assertTrue(player.m_SeekBar.m_bSeekable);
			// The whole file is on disk: the download bar stays full as the video's length becomes the maximum.
			video(player).setDuration(600000);
			// One second covers two 500 ms ticks. Each tick sets the maximum to 600000 and
			// reapplies the stored 100 percent: 600000 * 100 / 100 = 600000.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			assertEquals(600000, player.m_SeekBar.getSecondaryProgress());
			// Unregistered before leaving, so the listener does not outlive the test.
			AngelPlayerManager.cancelListenDownload(app, listener);
			player.onBackPressed();
			assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		}
	}

	@Test
	public void previewFetchesOnlyItsShareAndStopsAtThePreviewTime() throws Exception {
		try (TestHttpServer server = new TestHttpServer()) {
			server.files.put("/q.mp4", bytes(40000));
			File dir = tmp.newFolder("preview");
			new AngelPlayerManager(caller).startProgressiveDownloadForPreview(drm(), server.url("/q.mp4"), dir.getPath(), "q.mp4", 1009);
			AngelPlayerAct player = openStarted().get();
			waitUntil(() -> video(player).getVideoPath() != null);
			// The preview file stops at 10001 of the 40000 bytes, fetched with the range
			// bytes=0-10000.
			waitUntil(() -> new File(dir, "q.mp4").length() == 10001);
			assertTrue(server.ranges.toString(), server.ranges.contains("bytes=0-10000"));
			// A preview stays unseekable even after its share is downloaded.
			assertFalse(player.m_SeekBar.m_bSeekable);

			player.m_VideoView.seekTo(PreviewPolicy.TIME_PREVIEW);
			// The next tick finds the position at the preview time, stops playback and ends the
			// player with RESULT_OK.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			assertTrue(player.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		}
	}
}
