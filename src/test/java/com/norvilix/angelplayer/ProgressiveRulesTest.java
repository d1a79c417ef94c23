/*
 * Checks the progressive-download rules under Robolectric: how many bytes a preview fetches, how
 * DRM content paths are rewritten, how a broadcast listener turns result codes into callbacks, and
 * how DownloadTask resumes a partial file, detects finished files and reports errors. The download
 * tests share the results list. recorder() appends one string per callback, and download() polls
 * that list while idling the main looper, so each call returns once an ending callback lands.
 * Later assertions index into results, so the download calls must run in the order shown.
 */
package com.norvilix.angelplayer;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.norvilix.TestHttpServer;
import com.norvilix.angelplayer.progressivedownload.DownloadCallback;
import com.norvilix.angelplayer.progressivedownload.DownloadTask;
import com.norvilix.angelplayer.progressivedownload.DownloadableItem;
import com.norvilix.angelplayer.progressivedownload.PreviewPolicy;
import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineUtil;
import com.unity3d.player.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the progressive player rests on: preview share, download results, listener, paths. */
@RunWith(RobolectricTestRunner.class)
public class ProgressiveRulesTest {
	/**
	 * Each test gets fresh folders, removed afterwards, so saved files never carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	/**
	 * Shared by every recorder(), and copy-on-write so download() can read it while the task adds
	 * to it.
	 */
	final List<String> results = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Start.device(app);
	}

	@Test
	public void previewShareFollowsTheDuration() {
		// Expected shares for a 10,000,000-byte file: a second argument of 60000 gives a quarter
		// (2,500,000), 244000 gives three eighths (3,750,000), and 80000 gives the whole file.
		assertEquals(2500000, PreviewPolicy.getPreviewDownloadBytes(10000000, 60000));
		assertEquals(3750000, PreviewPolicy.getPreviewDownloadBytes(10000000, 244000));
		assertEquals(10000000, PreviewPolicy.getPreviewDownloadBytes(10000000, 80000));
	}

	@Test
	public void drmPathsMoveFromStorageToMnt() {
		// The doubled slash after /storage still maps to /mnt/shell/emulated. /storage/sdcard1
		// becomes /mnt/sdcard1, and paths outside /storage come back unchanged.
		assertEquals("/mnt/shell/emulated/0/a.wvm", WidevineUtil.changeDrmContentPath("/storage//emulated/0/a.wvm"));
		assertEquals("/mnt/sdcard1/a.wvm", WidevineUtil.changeDrmContentPath("/storage/sdcard1/a.wvm"));
		assertEquals("/data/a.wvm", WidevineUtil.changeDrmContentPath("/data/a.wvm"));
		DrmVideoInfo info = new DrmVideoInfo();
		// The DrmVideoInfo overload swaps the external-storage root for /sdcard, so root/m/a.wvm
		// becomes /sdcard/m/a.wvm.
		info.assetUri = Environment.getExternalStorageDirectory().getPath() + "/m/a.wvm";
		assertEquals("/sdcard/m/a.wvm", WidevineUtil.changeDrmContentPath(info).assetUri);
	}

	@Test
	public void listenerMapsResultCodes() {
		final List<String> heard = new ArrayList<>();
		ProgressiveDownloadListener listener = new ProgressiveDownloadListener() {
			public void onProgressiveDownloadStart(String url) { heard.add("start " + url); }
			public void onProgressiveDownloadComplete(String url, int code) { heard.add("complete " + code); }
			public void onProgressiveDownloadCancel(String url, int code) { heard.add("cancel " + code); }
		};
		// Codes go through onReceive in this order. The expected list reads 1 as start, 0 and 3 as
		// complete, and 2 and 5 as cancel.
		for (int code : new int[] {1, 0, 3, 2, 5})
			listener.onReceive(app, new Intent().putExtra(ProgressiveDownloadListener.INTENT_KEY_RESULTCODE, code)
					.putExtra(ProgressiveDownloadListener.INTENT_KEY_DOWNLOADURL, "u"));
		// An intent with no extras reaches onProgressiveDownloadCancel with -1, so a missing
		// result code counts as a cancel.
		listener.onReceive(app, new Intent());
		assertEquals(Arrays.asList("start u", "complete 0", "complete 3", "cancel 2", "cancel 5", "cancel -1"), heard);
	}

	/**
	 * Records each callback as one string. Percent updates are dropped so that progress never
	 * looks like an ending to download().
	 */
	DownloadCallback recorder() {
		return new DownloadCallback() {
			public void onDownloadStart(DownloadableItem i, long full, boolean local) { results.add("start " + full); }
			public void onDownloadIntialBuffered(DownloadableItem i, long full) { results.add("buffered"); }
			public void onDownloadPercent(DownloadableItem i, int p) { }
			public void onDownloadComplete(DownloadableItem i, boolean preview, long full, boolean local) { results.add("complete " + preview); }
			public void onDownloadAlreadyExist(DownloadableItem i, long full, boolean local) { results.add("exists " + full); }
			public void onDownloadPreviewFileExist(DownloadableItem i, long full, long preview) { results.add("preview exists " + preview); }
			public void onDownloadNetworkError(DownloadableItem i, int code) { results.add("error " + code); }
			public void onDownloadNotEnoughMemory(DownloadableItem i) { results.add("memory"); }
			public void onDownloadUserCancel(DownloadableItem i) { results.add("cancel"); }
		};
	}

	void download(String url, File dir, boolean preview) throws InterruptedException {
		DownloadableItem item = new DownloadableItem();
		item.m_strDownloadUrl = url;
		item.m_strSaveDirectory = dir.getPath();
		item.m_strFileName = "v.mp4";
		// Only entries past this index belong to this call, since results keeps the entries of
		// earlier calls.
		int before = results.size();
		new DownloadTask(app, recorder(), preview, 0).execute(item);
		// Polls up to 500 rounds of 10 ms, about five seconds. On timeout it returns without
		// failing, and the caller's assertions report the problem.
		for (int i = 0; i < 500; i++) {
			// Runs callbacks posted to the main thread so they can reach results.
			shadowOf(Looper.getMainLooper()).idle();
			String last = results.size() > before ? results.get(results.size() - 1) : "";
			// start and buffered come before the end, so any other entry ends the wait.
			if (!last.isEmpty() && !last.startsWith("start") && !last.equals("buffered")) return;
			Thread.sleep(10);
		}
	}

	@Test
	public void downloadResumesThenReportsExistingFilesAndErrors() throws Exception {
		try (TestHttpServer server = new TestHttpServer()) {
			byte[] movie = new byte[30000];
			Arrays.fill(movie, (byte) 9);
			server.files.put("/v.mp4", movie);
			File dir = tmp.newFolder("v");
			// A 12,000-byte prefix of the movie is already on disk, so the task should ask only
			// for the rest.
			Files.write(new File(dir, "v.mp4").toPath(), Arrays.copyOf(movie, 12000));

			download(server.url("/v.mp4"), dir, false);
			// The Range header must begin at the saved length: bytes=12000-30000.
			assertTrue(server.ranges.toString(), server.ranges.contains("bytes=12000-30000"));
			assertArrayEquals(movie, Files.readAllBytes(new File(dir, "v.mp4").toPath()));
			assertEquals(Arrays.asList("start 30000", "buffered", "complete false"), results);

			download(server.url("/v.mp4"), dir, false);
			// With the whole file present, the task reports it instead of downloading. Index 3
			// follows the three entries asserted above.
			assertEquals("exists 30000", results.get(3));
			download(server.url("/v.mp4"), dir, true);
			// A preview request for the same finished file reports 7500 preview bytes, a quarter
			// of 30000.
			assertEquals("preview exists 7500", results.get(4));

			// No length and no Range support: the partial file is fetched again from its start.
			server.plain = true;
			Files.write(new File(dir, "v.mp4").toPath(), Arrays.copyOf(movie, 12000));
			download(server.url("/v.mp4"), dir, false);
			assertArrayEquals(movie, Files.readAllBytes(new File(dir, "v.mp4").toPath()));
			server.plain = false;

			// A path the server doesn't hold is expected to give network error 3002, while a
			// malformed URL gives 3001.
			download(server.url("/none.mp4"), tmp.newFolder("w"), false);
			assertEquals("error 3002", results.get(results.size() - 1));
			download("not a url", tmp.newFolder("x"), false);
			assertEquals("error 3001", results.get(results.size() - 1));
		}
	}
}
