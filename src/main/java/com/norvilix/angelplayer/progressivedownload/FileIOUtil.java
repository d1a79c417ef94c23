/*
 * Static helpers for path strings and external-storage files: they derive names, extensions and
 * directories by string slicing, check free space and whether content exists, and delete files or
 * directory trees.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class FileIOUtil {
	
	public static boolean isZipExtension(String strExt) {
		strExt = strExt.toLowerCase();
		// Matches any string ending in zip, ignoring case, with or without a dot: both "ZIP" and
		// "file.zip" give true.
		if(strExt != null && strExt.endsWith("zip")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getFileName(String strDownloadUrl) {
		// Returns the text after the last slash, query included: ".../a.mp4?x=1" gives
		// "a.mp4?x=1"; with no slash, the whole string is returned.
		return strDownloadUrl.substring(strDownloadUrl.lastIndexOf("/")+1, strDownloadUrl.length());
	}

	public static String getExtension(String strFileName) {
		// With no dot in the name, lastIndexOf gives -1 and the whole name comes back.
		return strFileName.substring(strFileName.lastIndexOf(".")+1, strFileName.length());
	}


	/**
	 * 자막파일 경로 확인
	 */
	public static String getSubtitle(String videoPath) {
		
		 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 	// "/v/movie.mp4" becomes "/v/movie.srt"; a path with no dot makes substring throw
			 	// StringIndexOutOfBoundsException.
			 	String path = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".srt";
			 	File file = new File(path);
			 	if(file.isFile() && file.length() != 0) return path;
		 } 
		 return null;
	}
	

	/**
	 * 전체 경로에서 디렉토리 경로를 구한다
	 */
	public static String getFullPathToContentPath(String strFullPath) {
		
		// replaceAll works on pairs of slashes, so "a///b" becomes "a//b", not "a/b".
		String originPath = strFullPath.replaceAll("//", "/");
		// "/sd/x/file.mp4" gives "/sd/x".
		String filePath = originPath.substring(0, originPath.lastIndexOf("/"));
		return filePath;
	}

	/**
	 * 사용하려는 SDCard의 여유용량을 체크해서 사용가능유무를 넘겨받습니다.
	 * 
	 * @return 사용가능여부
	 */
	public static boolean isAvailableUseSDcard(int nContentLength) {
		boolean bResult = false;

		// Free space is measured at the primary external storage root as block size times
		// available blocks.
		StatFs fsStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long nSDCardTotalSize = (long)fsStat.getBlockSize() * (long)fsStat.getAvailableBlocks();

		// The long cast keeps the product from overflowing an int; 10,000,000 bytes need
		// 30,000,000 free.
		if((long)nContentLength*3 <= nSDCardTotalSize) {
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 콘텐츠 파일이 존재하는지 체크 합니다.
	 */
	public static boolean isContentAvailable(String strFullPath) {
		String originPath = strFullPath.replaceAll("//", "/");
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		 	File file = new File(originPath);
		 	if(file.isFile() && file.length() != 0) return true;
		}
		return false;
	}

	/**
	 * 해당 위치에 document.st 파일이 존재하는가
	 */
	public static boolean isNetTvContentAvailable(String strFullPath) {
		// The slash is appended after collapsing, so the file checked is "<dir>/document.st".
		String originPath = strFullPath.replaceAll("//", "/") + "/";
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String documentPath = originPath + "document.st";
		 	File file = new File(documentPath);
		 	if(file.isFile() && file.length() != 0) return true;
		}
		return false;
	}
	
	/**
	 * 실제 존재하는지 확인하고 존재하면 삭제 합니다.
	 * @param path
	 */
	public static boolean deleteFiles(String path) {
		
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  return false;
		
		File file = new File(path);
		if(file.exists()) {
			// Deletion runs as a separate rm -r process, waited for; exec failures are ignored.
			String[] command = {"rm", "-r", path};
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(command).waitFor();
			} catch (IOException | InterruptedException e) {}
		}
		return true;
	}
	
	/**
	 * 만들어 놓은 디렉토리를 모두 삭제
	 * @param rootpath
	 */
	public static void deleteDir(String rootpath) {
		
		File file = new File(rootpath);
		if(file.isDirectory()) {
			File[] childFileList = file.listFiles();
			// Children are removed first, because File.delete fails on a directory that is not
			// empty.
			for(File childFile : childFileList) {
				deleteDir(childFile.getAbsolutePath()); 
			}
		}
		// The entry is renamed to its path plus the current millis before being deleted, so the
		// original name is freed at once.
		File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
		file.renameTo(newFile);
		newFile.delete();
	}
	
	/**
	 * 만들어 놓은 파일을 삭제
	 * @param rootPath
	 */
	public static void deleteFile(String rootPath) {
		
		File file = new File(rootPath);
		if(file.isFile()) {
			File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
			file.renameTo(newFile);
			newFile.delete();
		}
	}
}
