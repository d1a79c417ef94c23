package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase (Google's servers and Play services do not exist here): the default app
 * only keeps the application context for the push stand-ins.
 */
public class FirebaseApp {
	static FirebaseApp defaultApp;
	final Context context;

	FirebaseApp(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		// No options are read here, where the library returns null when the resources hold none.
		if (defaultApp == null) defaultApp = new FirebaseApp(context.getApplicationContext());
		return defaultApp;
	}

	public static FirebaseApp getInstance() {
		if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
		return defaultApp;
	}

	public Context getApplicationContext() {
		return context;
	}
}
