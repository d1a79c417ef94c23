package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id: the push token is made once on the device and kept in the
 * app's preferences, so every later call hands back the same one.
 */
public class FirebaseInstanceId {
	static final String PREFS = "firebase_iid";

	public static FirebaseInstanceId getInstance() {
		return new FirebaseInstanceId();
	}

	public Task<InstanceIdResult> getInstanceId() {
		SharedPreferences pref = FirebaseApp.getInstance().getApplicationContext()
				.getSharedPreferences(PREFS, 0);
		String token = pref.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			pref.edit().putString("token", token).commit();
		}
		// The id is the token's first eight characters, where Firebase issues the two separately.
		return new Task<>(new InstanceIdResult(token.substring(0, 8), token));
	}
}
