/*
 * Holds one downloadable content item as descriptive strings, a download state and a progress
 * value, read and written only through plain getters and setters that do no checks. The enum lists
 * four download states, but nothing here moves between them, so callers set the state and the
 * progress themselves.
 */
package kr.co.welrirex.playercore;

public class ContentsData {
	
	public static enum DOWNLOAD_STATUS {
		
		INIT,
		PROGRESS,
		FAIL,
		SUCCESS
	}
	private String name;
	private String thumbnail;
	private String id;
	private String filename;
	private String zipurl;
	private String icon;
	private String trackerID;
	private boolean downloadThumbnail;
	private DOWNLOAD_STATUS downloadStatus;
	private int downloadProgress;
	
	/**
	 * Every string field starts as an empty string rather than null, while downloadStatus stays
	 * null, downloadProgress 0 and downloadThumbnail false until they are set.
	 */
	public ContentsData() {
		name = "";
		thumbnail = "";
		id = "";
		filename = "";
		zipurl = "";
		icon = "";
		trackerID = "";
	}
	
	@Override
	public String toString() {
		
		// Only id, filename and zipurl appear: an item given just id "a1" and filename "b.zip"
		// prints "id = a1, filename = b.zip, zipurl = ".
		return String.format("id = %s, filename = %s, zipurl = %s", id, filename, zipurl);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setZipurl(String zipurl) {
		this.zipurl = zipurl;
	}

	public String getZipurl() {
		return zipurl;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setDownloadThumbnail(boolean downloadThumbnail) {
		this.downloadThumbnail = downloadThumbnail;
	}

	public boolean isDownloadThumbnail() {
		return downloadThumbnail;
	}

	public void setDownloadStatus(DOWNLOAD_STATUS downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public DOWNLOAD_STATUS getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void settrackerID(String trackerID) {
		this.trackerID = trackerID;
	}

	public String gettrackerID() {
		return trackerID;
	}
	

}
