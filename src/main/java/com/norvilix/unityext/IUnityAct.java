/*
 * Lists what Unity extension code needs from its hosting activity: the Activity, message sending
 * to Unity, store purchase reporting, the main looper and string resources.
 */
package com.norvilix.unityext;

import android.app.Activity;
import android.os.Looper;

public interface IUnityAct {
	Activity getActivity();
	void unitySendMessage(String method, String message);
	void ostorePurchase(boolean isBeginPurchase, String PID, int purchasePrice);
	Looper getMainLooper();
	String getString(int resId);
}
