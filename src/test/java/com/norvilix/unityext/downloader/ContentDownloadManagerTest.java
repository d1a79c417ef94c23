/*
 * Drives ContentDownloadManager against DownloadService over a local TestHttpServer, recording
 * every listener callback as a short string in events. The setup binds the service in Robolectric
 * before the manager is built. Each test queues DownloadableItem objects from item, starts the
 * queue, then polls with waitFor until a chosen event appears before checking the files written
 * under dir and the order of events. The tests cover queue order, zip unpacking, resuming by
 * Range, skipping whole files, failure, cancelling and parcelling.
 */
package com.norvilix.unityext.downloader;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.norvilix.TestHttpServer;
import com.unity3d.player.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads through ContentDownloadManager bound to DownloadService, from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TestHttpServer server;
	ContentDownloadManager manager;
	/**
	 * A CopyOnWriteArrayList lets waitFor call contains while callbacks may still be adding
	 * entries.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * A fresh folder from the TemporaryFolder rule, so files left by one test never reach another.
	 */
	File dir;

	@Before
	public void bind() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Start.device(app);
		server = new TestHttpServer();
		dir = tmp.newFolder("contents");
		// Binding is wired by hand: the shadow application hands this created service's binder to
		// any bindService for DownloadService, and idling the main looper then delivers the
		// connection to the manager.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent(app, DownloadService.class)));
		manager = new ContentDownloadManager(app);
		shadowOf(Looper.getMainLooper()).idle();
		manager.setOnDownloadStateListener(new ContentDownloadManager.OnDownloadStateListener() {
			public void onDownloadStart(DownloadableItem item) { events.add("start " + item.m_nId); }
			public void onDownloadPercent(DownloadableItem item, int percent) { events.add("percent " + item.m_nId + " " + percent); }
			// Cancel is logged without an id, and onUnzipPercent logs nothing, so the checks never
			// depend on how many unzip percentages arrive.
			public void onDownloadCancel(DownloadableItem item) { events.add("cancel"); }
			public void onDownloadNetworkFail(DownloadableItem item, int code) { events.add("network " + item.m_nId + " " + code); }
			public void onDownloadMemoryError(DownloadableItem item, int code) { events.add("memory " + item.m_nId); }
			public void onAlreadyDownloaded(DownloadableItem item, boolean next) { events.add("already " + item.m_nId); }
			public void onUnzipStart(DownloadableItem item) { events.add("unzip start " + item.m_nId); }
			public void onUnzipPercent(DownloadableItem item, int percent) { }
			public void onUnzipComplete(DownloadableItem item, boolean next) { events.add("unzip complete " + item.m_nId); }
			public void onUnzipError(DownloadableItem item, int code) { events.add("unzip error " + item.m_nId + " " + code); }
			// The second value, next, tells whether another queued item follows; the tests expect
			// true between items and false on the last one.
			public void onDownloadComplete(DownloadableItem item, boolean next, boolean zip) { events.add("complete " + item.m_nId + " " + next); }
			public void onDownloadCancelForEach(DownloadableItem item, boolean next) { events.add("cancel each " + item.m_nId + " " + next); }
		});
	}

	@After
	public void stop() {
		server.close();
	}

	DownloadableItem item(int id, String path, String name) {
		DownloadableItem item = new DownloadableItem();
		item.m_nId = id;
		// The URL comes from the running server, so each item must be built after server is
		// created in bind.
		item.m_strDownloadUrl = server.url(path);
		item.m_strSaveDirectory = dir.getPath();
		item.m_strFileName = name;
		return item;
	}

	void waitFor(String event) throws InterruptedException {
		// Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds at
		// least, then fails with the whole event list as its message.
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(events.toString(), events.contains(event));
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Each byte is i * 31 cut to 8 bits, for example i = 9 gives 279, stored as 23; the values
		// repeat only every 256 bytes, so a shifted or dropped chunk shows up in
		// assertArrayEquals.
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 31);
		return b;
	}

	@Test
	public void queuedItemsDownloadInOrderAndAZipIsUnpacked() throws Exception {
		byte[] movie = bytes(20000);
		server.files.put("/a.mp4", movie);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("book/document.st"));
			out.write("doc".getBytes("UTF-8"));
		}
		server.files.put("/book.zip", zip.toByteArray());

		manager.addContent(item(1, "/a.mp4", "a.mp4"));
		DownloadableItem book = item(2, "/book.zip", "book.zip");
		// The book's folder is given with a trailing slash, unlike the movie's; the second half of
		// the test covers the form without it.
		book.m_strSaveDirectory = dir.getPath() + "/";
		book.m_bAutoZip = true;
		manager.addContent(book);
		assertEquals(2, manager.getLength());
		manager.startDownload();
		assertTrue(manager.isBeingDownloaded());
		waitFor("unzip complete 2");

		assertArrayEquals(movie, Files.readAllBytes(new File(dir, "a.mp4").toPath()));
		// The zip's own entry path book/document.st lands inside a folder named after the archive,
		// so the file ends up at book/book/document.st and the archive itself is expected to be
		// gone.
		assertEquals("doc", new String(Files.readAllBytes(new File(dir, "book/book/document.st").toPath()), "UTF-8"));
		assertFalse(new File(dir, "book.zip").exists());
		// Item 1 completes with next true because item 2 is still queued, and item 2 starts only
		// after that; the unzip begins only after item 2 completes with next false.
		assertTrue(events.indexOf("start 1") < events.indexOf("complete 1 true"));
		assertTrue(events.contains("percent 1 100"));
		assertTrue(events.indexOf("complete 1 true") < events.indexOf("start 2"));
		assertTrue(events.indexOf("complete 2 false") < events.indexOf("unzip start 2"));
		assertFalse(manager.isBeingDownloaded());

		// Zips into a folder given without its slash: one saved under the URL's name (the item
		// names none), then one already on disk under the item's own name, with a folder entry.
		zip.reset();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			// The folder entry pages/ comes before its file, so unpacking has to accept an entry
			// that names a directory.
			out.putNextEntry(new ZipEntry("pages/"));
			out.putNextEntry(new ZipEntry("pages/p1.st"));
			out.write("p".getBytes("UTF-8"));
		}
		server.files.put("/plain.zip", zip.toByteArray());
		server.files.put("/v2.zip", zip.toByteArray());
		// pack.zip is written to disk before the download, so item 11 is expected to report
		// already instead of fetching v2.zip, and is unpacked from the local copy.
		Files.write(new File(dir, "pack.zip").toPath(), zip.toByteArray());
		// Item 10 has no file name, so the saved archive takes plain.zip from its URL and unpacks
		// into plain; item 11 unpacks into pack.
		for (DownloadableItem each : new DownloadableItem[] {item(10, "/plain.zip", null), item(11, "/v2.zip", "pack.zip")}) {
			each.m_bAutoZip = true;
			manager.addContent(each);
		}
		manager.startDownload();
		waitFor("unzip complete 11");
		assertEquals("p", new String(Files.readAllBytes(new File(dir, "plain/pages/p1.st").toPath()), "UTF-8"));
		assertEquals("p", new String(Files.readAllBytes(new File(dir, "pack/pages/p1.st").toPath()), "UTF-8"));
		assertTrue(events.contains("already 11"));
		assertFalse(manager.isBeingDownloaded());
	}

	@Test
	public void aPartialFileResumesWithRangeAndAWholeOneIsNotFetchedAgain() throws Exception {
		byte[] movie = bytes(10000);
		server.files.put("/b.mp4", movie);
		// The first 4000 of 10000 bytes stand on disk, so the request is expected to carry
		// bytes=4000-10000 and the rest is appended to the same file.
		Files.write(new File(dir, "b.mp4").toPath(), Arrays.copyOf(movie, 4000));
		manager.addContent(item(3, "/b.mp4", "b.mp4"));
		manager.startDownload();
		waitFor("complete 3 false");
		assertTrue(server.ranges.toString(), server.ranges.contains("bytes=4000-10000"));
		assertArrayEquals(movie, Files.readAllBytes(new File(dir, "b.mp4").toPath()));

		// Same URL and name with the whole file now present: only already 4 is expected, never a
		// complete event.
		manager.addContent(item(4, "/b.mp4", "b.mp4"));
		manager.startDownload();
		waitFor("already 4");
		assertFalse(events.contains("complete 4 false"));

		// No length and no Range support: the partial file is fetched again from its start.
		server.plain = true;
		Files.write(new File(dir, "b.mp4").toPath(), Arrays.copyOf(movie, 4000));
		manager.addContent(item(12, "/b.mp4", "b.mp4"));
		manager.startDownload();
		waitFor("complete 12 false");
		assertArrayEquals(movie, Files.readAllBytes(new File(dir, "b.mp4").toPath()));
	}

	@Test
	public void missingFileFailsAndClearsTheQueue() throws Exception {
		// Neither path is served; item 5 fails with code 3002, the queue is emptied, and item 6
		// never starts.
		manager.addContent(item(5, "/missing.mp4", "m.mp4"));
		manager.addContent(item(6, "/missing2.mp4", "n.mp4"));
		manager.startDownload();
		waitFor("network 5 3002");
		assertEquals(0, manager.getLength());
		assertFalse(events.contains("start 6"));
	}

	@Test
	public void cancellingAnItemLeftInTheQueueDropsIt() throws Exception {
		DownloadableItem first = item(7, "/c.mp4", "c.mp4");
		DownloadableItem second = item(8, "/d.mp4", "d.mp4");
		manager.setDownloadbles(new ArrayList<>(Arrays.asList(first, second)));
		// Before startDownload this cancel leaves both items queued, as the length check shows;
		// after startDownload the same call drops the item from the items left.
		manager.cancelDownloadForEach(second);
		assertEquals(2, manager.getLength());
		server.files.put("/c.mp4", bytes(100));
		manager.startDownload();
		manager.cancelDownloadForEach(second);
		assertEquals(Collections.singletonList(7), ids(manager.getItemsLeft()));
		waitFor("complete 7 false");
		// cancelDownload after the last completion is expected to leave the queue empty.
		manager.cancelDownload();
		assertEquals(0, manager.getLength());

		// Released before its binding completes.
		new ContentDownloadManager(RuntimeEnvironment.getApplication()).release();
	}

	static List<Integer> ids(List<DownloadableItem> items) {
		List<Integer> ids = new ArrayList<>();
		for (DownloadableItem i : items) ids.add(i.m_nId);
		return ids;
	}

	@Test
	public void itemSurvivesParcelling() {
		DownloadableItem item = item(9, "/e.zip", "e.zip");
		item.m_bAutoZip = true;
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// The parcel is rewound after writing so createFromParcel reads the fields from the start.
		parcel.setDataPosition(0);
		DownloadableItem copy = DownloadableItem.CREATOR.createFromParcel(parcel);
		assertEquals(9, copy.m_nId);
		assertEquals(item.m_strDownloadUrl, copy.m_strDownloadUrl);
		assertEquals(dir.getPath(), copy.m_strSaveDirectory);
		assertEquals("e.zip", copy.m_strFileName);
		assertTrue(copy.m_bAutoZip);
	}
}
