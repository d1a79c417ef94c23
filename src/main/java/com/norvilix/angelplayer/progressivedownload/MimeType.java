/*
 * Chooses a MIME type from how a URL ends, ignoring case: .mp4 and .mpu get their video types, and
 * anything else, including a URL with a query after the extension, falls back to
 * application/octet-stream.
 */
package com.norvilix.angelplayer.progressivedownload;

public class MimeType {

	// MP4
	private final static String EXTENSION_MP4= ".mp4";
	public final static String MP4 = "video/mp4";

	// MPU
	private final static String EXTENSION_MPU = ".mpu";
	public final static String MPU = "video/mpu";
	
	// WVM
	private final static String EXTENSION_WVM= ".wvm";
	public final static String WVM = "application/octet-stream";
	
	public static String getMimeType(String url) {
		String mimetype = WVM; // default MimeType

		if (url.toLowerCase().endsWith(EXTENSION_MP4)) {
			mimetype = MP4;
		}
		else if (url.toLowerCase().endsWith(EXTENSION_MPU)) {
			mimetype = MPU;
		}
		
		return mimetype;
	}
}
