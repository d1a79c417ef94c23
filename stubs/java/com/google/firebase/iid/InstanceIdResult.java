package com.google.firebase.iid;

/** Part of the Firebase push stand-in (see FirebaseInstanceId). */
public class InstanceIdResult {
	final String id;
	final String token;

	InstanceIdResult(String id, String token) {
		this.id = id;
		this.token = token;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}
}
