/*
 * Starts a Naver sign-in whose result SocialLoginCallback reports to Unity.
 */
package com.norvilix.tomo2.login;

import android.app.Activity;

import signin.SocialSignIn;

public class NaverLogin {
	public static void Login(Activity activity) {
		SocialSignIn.login(SocialSignIn.NAVER, new SocialLoginCallback("NaverLogin"));
	}
}
