/*
 * Starts a Facebook sign-in through SocialSignIn and runs the caller's LoginSuccess on success; a
 * refusal is only logged, so the caller hears nothing.
 */
package com.norvilix.tomo2.login;

import android.app.Activity;
import android.util.Log;

import signin.SocialSignIn;

public class FacebookLogin {
	public static SocialSignIn.CallbackManager callbackManager;

	public interface LoginSuccess {
		void OnSuccess();
	}

	public static void Login(Activity activity, final LoginSuccess success) {
		// Replaced by a new manager on every Login call.
		callbackManager = new SocialSignIn.CallbackManager();
		SocialSignIn.login(SocialSignIn.FACEBOOK, new SocialSignIn.Callback() {
			@Override
			public void onSuccess(String accountId) {
				success.OnSuccess();
			}

			@Override
			public void onRefused() {
				Log.e("FacebookLogin", "login refused");
			}
		});
	}
}
