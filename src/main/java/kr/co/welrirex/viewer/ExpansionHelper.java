/*
 * Builds expansion file names and full paths, and checks whether a file is present by its exact
 * size.
 */
package kr.co.welrirex.viewer;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Names and finds the app's expansion file under the shared storage's obb folder. */
public class ExpansionHelper {
	public static String EXP_PATH = "/Android/obb/";

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		// Example: the main file for version 12 is main.12.<package name>.obb; a patch file starts
		// with patch. instead.
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	static String generateSaveFileName(Context c, String fileName) {
		// The file sits in a folder named after the package, under /Android/obb/ on external
		// storage.
		return Environment.getExternalStorageDirectory() + EXP_PATH + c.getPackageName() + File.separator + fileName;
	}

	/** True when the file exists with the given size; a file of another size is deleted if asked. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize) return true;
			if (deleteFileOnMismatch) file.delete();
		}
		return false;
	}
}
