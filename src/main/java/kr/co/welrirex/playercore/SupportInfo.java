/*
 * Holds only public fields with no behavior, read after CoreLib.checkSupportInfo fills them. An
 * untouched instance reports nothing: booleans are false, numbers zero and strings empty. Each
 * flag sits beside the data fields that share its name prefix, such as photoSave with photoSaveX
 * through photoSaveHeight.
 */
package kr.co.welrirex.playercore;

/** The engine's per-frame events and states, filled by CoreLib.checkSupportInfo. */
public class SupportInfo {
	public boolean photoTakePicture;
	public boolean photoCameraSwitch;
	public boolean photoSave;
	public boolean photoAlbum;
	public boolean photoCameraOn;
	public boolean cameraOff;
	public boolean photoCameraOff;
	public boolean clearSelectedTextPart;
	public boolean showSelectedTextPart;
	public boolean isSelectedMemo;
	public boolean showUrl;
	public boolean setPreserveAspectRatio;
	public boolean preserveAspectRatio;
	public boolean setShowAppLayer;
	public boolean showAppLayer;
	public boolean showAppLaunchUrl;
	public boolean ispageName;
	public boolean isshareMsg;
	public boolean isVibrateAction;
	public boolean sceneChange;

	public float photoCameraOnX;
	public float photoCameraOnY;
	public float photoCameraOnWidth;
	public float photoCameraOnHeight;
	public float photoSaveX;
	public float photoSaveY;
	public float photoSaveWidth;
	public float photoSaveHeight;

	/**
	 * Strings start empty rather than null, so readers can compare or show them without null
	 * checks.
	 */
	public String strSelectedTextPart = "";
	public String strSelectedMemo = "";
	public String url = "";
	public String appLaunchUrl = "";
	public String pageName = "";
	public String shareMsg = "";

	public int shareMsgtype;
	public int vibrateActionTime;
}
