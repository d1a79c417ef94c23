package com.norvilix.unityext.downloader;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class FileIOUtil {
	/**
	 * ZIP 컨텐츠가 압축풀기가 필요한 컨텐츠 인지 검사하는 것이다.
	 * 
	 * @param fileName
	 *            : 대상이 되는 컨텐츠 파일의 이름.
	 * @return 컨텐츠가 ZIP 파일 확장자를 가지고 있는 파일이면 true, 아니면 false.
	 */
	public static boolean isZipExtension(String fileName) {

		// fileName must be non-null. Any name ending in "zip" matches, with or without a dot.
		String lowerFileName = fileName.toLowerCase();

		// Check for a 'zip' extension
		return ((lowerFileName != null) && lowerFileName.endsWith("zip"));
	}

	/**
	 * 경로의 '//' 기호를 '/'로 바꾸고, 마지막 '/' 뒤의 이름을 제외한 디렉토리 path를 구한다.
	 * 
	 * @param fullPath
	 *            : 전체 경로.
	 * @return 디렉토리 경로를 반환한다.
	 */
	public static String getFullPathToContentPath(String fullPath) {
		// Turns "a//b/c.zip" into "a/b". Without any '/' the call throws, since lastIndexOf
		// returns -1. "///" collapses only to "//".
		String path = fullPath.replaceAll("//", "/");
		return path.substring(0, path.lastIndexOf("/"));
	}

	/**
	 * 컨텐츠의 URL경로에서 파일이름을 추출한다.
	 * 
	 * @param urlPath
	 *            : 컨텐츠의 URL.
	 * @return urlPath 에서 파일명을 반환한다.
	 */
	public static String getFileName(final String urlPath) {
		return urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
	}

	/**
	 * 컨텐츠파일을 설치 하기 위해 적절한 용량이 있는 확인하기 위해 사용한다. zip 컨텐츠의 size가 zip 으로 풀렸을 때 3배보다 큰 사이즈가
	 * 되는 경우가 많다. 그렇기 때문에 zip 파일 사이즈의 3배보다 많은 여유 공간이 있을때 true를 반환한다.
	 * 
	 * @param contentFileSize
	 *            : zip 컨텐츠 파일의 용량.
	 * @return 설치가 가능한 공간이 있으면 true, 아니면 false.
	 */
	public static boolean isAvailableUseSDcard(int contentFileSize) {
		StatFs sFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

		long nblocks = sFs.getBlockSize();
		long availblocks = sFs.getAvailableBlocks();

		// Free space is block size times free blocks, for example 4096 * 1000 = 4,096,000 bytes.
		long availsize = nblocks * availblocks;

		// The cast to long comes before the multiply to avoid int overflow. For example, a
		// 1,000,000,000 byte zip needs 3,000,000,000 bytes, which is past the int range.
		long unzipContentsMinSize = contentFileSize * (long) 3;

		// 컨텐츠 사이즈가 사용가능한 용량보다 크다면 false로 반환한다.
		if (unzipContentsMinSize > availsize) {
			return false;
		}
		return true;
	}

	/**
	 * 컨텐츠 파일이 해당 경로에 있는지 확인한다.
	 * 
	 * @param filePathName
	 *            : 파일이 있는 위치.
	 * @return 컨텐츠 파일이 로컬에 있으면 true, 아니면 false.
	 */
	public static boolean isContentAvailable(final String filePathName) {
		String path = filePathName.replaceAll("//", "/");

		boolean isOk = false;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(path);
			isOk = (f.isFile() && f.length() != 0);
		}
		return isOk;
	}

	/**
	 * 컨텐츠 파일이 해당 경로에 있는지 확인한다.
	 * 
	 * @param filePathName
	 *            : 파일이 있는 위치.
	 * @return 컨텐츠 파일이 로컬에 있으면 true, 아니면 false.
	 */
	public static boolean isNetTvContentAvailable(final String filePathName) {
		// The '/' is appended so that document.st is looked up inside the directory.
		String path = filePathName.replaceAll("//", "/") + "/";

		boolean isOk = false;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path2 = path + "document.st";
			File f = new File(path2);
			// 디렉토리 아래의 document.st 파일을 확인한다.
			isOk = (f.isFile() && f.length() != 0);
		}
		return isOk;
	}

	/**
	 * Stage 디렉토리를 삭제한다.
	 * 
	 * @return 스데이지 디렉토리를 삭제한다. sdcard를 사용하지 못하면 false. 아니면 true;
	 */
	public static boolean deleteFiles(final String directory) {
		// sd카드 확인
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		File stageFolder = new File(directory);

		// 해당 패스에 디렉토리 명이 있는지 확인
		if (stageFolder.exists()) {
			// 디렉토리의 아래에 있는 모든 파일 삭제
			try {
				String[] cmd = new String[3];
				cmd[0] = "rm";
				cmd[1] = "-r";
				cmd[2] = directory;

				// rm runs as a separate process, waited for. The method returns true whenever
				// storage is mounted, whether or not anything was removed.
				Runtime.getRuntime().exec(cmd).waitFor();
			} catch (IOException | InterruptedException e) {
			}
		}

		return true;
	}

	/**
	 * 디렉토리와 그 아래 모든 디렉토리 및 파일을 삭제한다.
	 * 
	 * @param dirFullPath
	 */
	public static void deleteDir(String dirFullPath) {
		File dir = new File(dirFullPath);
		// Children go first because File.delete removes only empty directories.
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				deleteDir(child.getAbsolutePath());
			}
		}

		// The entry is renamed with the current millis appended, and that new path is deleted. If
		// the rename fails, the original stays in place.
		File newFile = new File(dir.getAbsolutePath() + System.currentTimeMillis());
		dir.renameTo(newFile);
		newFile.delete();
	}

	// 파일이면 이름을 바꾼 뒤 삭제한다.
	public static void deleteFile(String fullPath) {
		File file = new File(fullPath);

		if (file.isFile()) {
			File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(newFile);
			newFile.delete();
		}
	}
}
