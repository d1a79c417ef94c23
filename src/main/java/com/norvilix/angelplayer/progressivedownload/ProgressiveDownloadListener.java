/*
 * Turns download-status broadcasts into three callbacks that a subclass implements. onReceive
 * reads the result code and URL extras, and _onReceive picks start, complete or cancel from the
 * code.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ProgressiveDownloadListener extends BroadcastReceiver {

	public static final String INTENT_ACTION_DOWNLOADLISTENER = "com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER";
	public static final String INTENT_KEY_RESULTCODE = "com.norvilix.angelplayer.INTENT_KEY_RESULTCODE";
	public static final String INTENT_KEY_DOWNLOADURL = "com.norvilix.angelplayer.INTENT_KEY_DOWNLOADURL";

	public abstract void onProgressiveDownloadStart(String requestUrl);
	
	public abstract void onProgressiveDownloadComplete(String requestUrl, int resultCode);
	
	public abstract void onProgressiveDownloadCancel(String requestUrl, int resultCode);

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored, so no callback fires.
		if (intent == null) {
			return;
		}

		// A missing result code reads as -1, which lands in the cancel callback; a missing URL is
		// passed on as null.
		int	resultCode			= intent.getIntExtra(INTENT_KEY_RESULTCODE, -1);
		String requestUrl		= intent.getStringExtra(INTENT_KEY_DOWNLOADURL);
		
		_onReceive(context, resultCode, requestUrl);
	}

	// 1: started, 0 or 3: completed, anything else: cancelled.
	private void _onReceive(Context context, int resultCode, String requestUrl) {
		if(resultCode == 1){
			onProgressiveDownloadStart(requestUrl);
		}else if(resultCode == 0 || resultCode == 3){
			onProgressiveDownloadComplete(requestUrl, resultCode);
		}else{
			onProgressiveDownloadCancel(requestUrl, resultCode);
		}
	}
}
