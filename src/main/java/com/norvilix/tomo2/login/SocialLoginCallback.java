/*
 * Shared by the Kakao and Naver sign-ins; the tag only names the provider in the refusal log.
 */
package com.norvilix.tomo2.login;

import android.util.Log;

import com.norvilix.unityext.external.UnityMessage;
import com.unity3d.player.UnityPlayer;

import signin.SocialSignIn;

/** Tells Unity the account id a sign-in got; a refusal sends nothing. */
class SocialLoginCallback implements SocialSignIn.Callback {
	final String tag;

	SocialLoginCallback(String tag) {
		this.tag = tag;
	}

	@Override
	public void onSuccess(String accountId) {
		// Sent to the NativeManager object in Unity under the method name
		// UnityMessage.SOCIAL_LOGIN.
		UnityPlayer.UnitySendMessage("NativeManager", UnityMessage.SOCIAL_LOGIN, accountId);
	}

	@Override
	public void onRefused() {
		Log.e(tag, "login refused");
	}
}
