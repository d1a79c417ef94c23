/*
 * Shows audio playback, recording and merge popups and alerts, each reporting the user's answer to
 * the given listener.
 */
package kr.co.welrirex.playercore;

public interface IAudioPopup {
	public void showPlayPopup(boolean play, IActionListener il);
	public void showFileNamePopup(IActionListener il);
	public void showRecordAlert(IActionListener il);
	public void showRecordeCompleteAlert(IActionListener il);
	public void showStorageShortAlert(IActionListener il);
	public void showMergePopup(IActionListener il);
}
