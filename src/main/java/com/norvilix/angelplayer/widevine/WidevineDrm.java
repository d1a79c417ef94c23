/*
 * Builds Widevine DrmInfoRequests and runs them through one DrmManagerClient. registerPortal
 * stores the portal name and sends a registration request with the personalize directory. The two
 * acquire methods then send a rights request carrying the asset path, the device id, that stored
 * portal and the info's user data. Both kinds go through process, which returns a DrmManagerClient
 * status code.
 */
package com.norvilix.angelplayer.widevine;

import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

/**
 * Widevine rights acquisition over DrmManagerClient. Where the device has no Widevine engine, no
 * DrmInfo comes back: the request is refused with ERROR_UNKNOWN and reported to the error listener
 * as a failed processing.
 */
public class WidevineDrm {
	public static final String WIDEVINE_MIME_TYPE = "video/wvm";

	public static class Settings {
		public static final String PORTAL_NAME = "norvilix";
	}

	final DrmManagerClient drmManager;
	final String personalizeDir;
	String portal = "";
	DrmManagerClient.OnErrorListener errorListener;

	public WidevineDrm(Context context, String personalizeDir) {
		drmManager = new DrmManagerClient(context);
		this.personalizeDir = personalizeDir;
	}

	/**
	 * Call this before acquireRights, since acquire sends whichever portal was stored here.
	 */
	public int registerPortal(String portalName) {
		portal = portalName;
		DrmInfoRequest request = new DrmInfoRequest(DrmInfoRequest.TYPE_REGISTRATION_INFO, WIDEVINE_MIME_TYPE);
		request.put("WVPortalKey", portal);
		request.put("WVPersonalizeDir", personalizeDir);
		return process(request);
	}

	public void setDrmEventListener(DrmManagerClient.OnEventListener listener) {
		drmManager.setOnEventListener(listener);
	}

	public void setDrmErrorListener(DrmManagerClient.OnErrorListener listener) {
		drmManager.setOnErrorListener(listener);
		// Kept because process reports a missing DrmInfo to this listener by itself; the manager
		// is not involved in that case.
		errorListener = listener;
	}

	/** Asks rights for the asset under its /mnt path (WidevineUtil.changeDrmContentPath). */
	public int acquireRights(DrmVideoInfo info) {
		return acquire(info, WidevineUtil.changeDrmContentPath(info.assetUri));
	}

	/** As acquireRights, for the asset path as it is given. */
	public int acquireRightsSupportMuf(DrmVideoInfo info) {
		return acquire(info, info.assetUri);
	}

	int acquire(DrmVideoInfo info, String assetUri) {
		DrmInfoRequest request = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, WIDEVINE_MIME_TYPE);
		request.put("WVAssetURIKey", assetUri);
		request.put("WVDeviceIDKey", info.deviceId);
		request.put("WVPortalKey", portal);
		request.put("WVCAUserDataKey", info.makeUserData());
		return process(request);
	}

	int process(DrmInfoRequest request) {
		DrmInfo drmInfo = drmManager.acquireDrmInfo(request);
		if (drmInfo == null) {
			if (errorListener != null)
				errorListener.onError(drmManager, new DrmErrorEvent(0, DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED, null));
			return DrmManagerClient.ERROR_UNKNOWN;
		}
		return drmManager.processDrmInfo(drmInfo);
	}
}
