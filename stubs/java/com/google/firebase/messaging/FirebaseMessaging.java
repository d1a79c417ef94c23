package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Firebase messaging: topic subscriptions are kept in the app's preferences. */
public class FirebaseMessaging {
	static final String PREFS = "firebase_messaging";

	public static FirebaseMessaging getInstance() {
		return new FirebaseMessaging();
	}

	public static Set<String> getTopics() {
		return new HashSet<>(prefs().getStringSet("topics", new HashSet<String>()));
	}

	static SharedPreferences prefs() {
		return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, 0);
	}

	public Task<Void> subscribeToTopic(String topic) {
		Set<String> topics = getTopics();
		// Any topic name is kept, where Firebase rejects names outside its allowed pattern.
		topics.add(topic);
		prefs().edit().putStringSet("topics", topics).commit();
		return new Task<>(null);
	}

	public Task<Void> unsubscribeFromTopic(String topic) {
		Set<String> topics = getTopics();
		topics.remove(topic);
		prefs().edit().putStringSet("topics", topics).commit();
		return new Task<>(null);
	}
}
