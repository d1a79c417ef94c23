/*
 * Integer result codes grouped by range: small values for normal outcomes, the 3000s for download
 * failures by exception kind, and the 4000s for unzip failures.
 */
package com.norvilix.unityext.downloader;

public class DownloadResultCode {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCEL = 1;
	public static final int RESULT_ALREADY_DOWNLOADED = 2;
	public static final int RESULT_NOTENOUGHSDCARD = 3;

	/**
	 * Download-failure codes are 3000 plus an index, so 3005 / 1000 gives 3 and 3005 % 1000 gives
	 * 5.
	 */
	public static final int RESULT_ERROR_NETWORKERROR = 3000;
	public static final int RESULT_ERROR_MALFORMEDURL = 3001;
	public static final int RESULT_ERROR_FILENOTFOUND = 3002;
	public static final int RESULT_ERROR_PROTOCOL = 3003;
	public static final int RESULT_ERROR_UNSUPPORTEDENCODING = 3004;
	public static final int RESULT_ERROR_SOCKETTIMEOUT = 3005;
	public static final int RESULT_ERROR_SOCKET = 3006;
	public static final int RESULT_ERROR_CLIENTPROTOCOL = 3007;
	public static final int RESULT_ERROR_IO = 3008;

	public static final int RESULT_UNZIP_FILENOTFOUND = 4000;
	public static final int RESULT_UNZIP_IOEXCEPTION = 4001;
	public static final int RESULT_UNZIP_ZIPEXCEPTION = 4002;
}
