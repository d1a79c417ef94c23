/*
 * Reports a DownloadTask's course to its owner. It starts with the file's full length and then
 * gives an initial-buffer signal meaning playback can begin, followed by percentages. It ends in
 * content being available (complete, already on disk, preview on disk) or in a failure (network
 * error code, not enough memory, user cancel).
 */
package com.norvilix.angelplayer.progressivedownload;

/**
 * DownloadTask's results. onDownloadStart and onDownloadIntialBuffered come from the worker
 * thread, the others from the main thread.
 */
public interface DownloadCallback {
	void onDownloadStart(DownloadableItem item, long fullLength, boolean localPlay);

	void onDownloadIntialBuffered(DownloadableItem item, long fullLength);

	void onDownloadPercent(DownloadableItem item, int percent);

	void onDownloadComplete(DownloadableItem item, boolean isPreview, long fullLength, boolean localPlay);

	void onDownloadAlreadyExist(DownloadableItem item, long fullLength, boolean localPlay);

	void onDownloadPreviewFileExist(DownloadableItem item, long fullLength, long previewLength);

	void onDownloadNetworkError(DownloadableItem item, int errorCode);

	void onDownloadNotEnoughMemory(DownloadableItem item);

	void onDownloadUserCancel(DownloadableItem item);
}
