package kr.co.welrirex.viewer;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.welrirex.playercore.ShadowCoreLib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Player4UxActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void zip(File zip, String name, String text) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(name));
			out.write(text.getBytes("UTF-8"));
			out.closeEntry();
		}
	}

	@Test
	public void opensContentFromZip() throws Exception {
		ShadowCoreLib.reset();
		File book = tmp.newFolder("book");
		zip(new File(book, "content.zip"), "document.st", "doc");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player4UxActivity.class)
				.putExtra("hide_navigation", true).putExtra("contents_path", book.getPath());
		Player4UxActivity activity = Robolectric.buildActivity(Player4UxActivity.class, intent).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(new File(book, "document.st").isFile());
		assertTrue(ShadowCoreLib.calls.toString(), ShadowCoreLib.calls.contains("loadContent " + book.getPath() + "/document.st"));
	}
}
