/*
 * Starts a Kakao sign-in whose result SocialLoginCallback reports to Unity.
 */
package com.norvilix.tomo2.login;

import android.app.Activity;

import signin.SocialSignIn;

public class KakaoLoginV2 {
	public void login(Activity activity) {
		SocialSignIn.login(SocialSignIn.KAKAO, new SocialLoginCallback("KakaoLoginV2"));
	}
}
