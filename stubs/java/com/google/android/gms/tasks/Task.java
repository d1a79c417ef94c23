package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Play services task of the Firebase push SDK: a task that is already done with
 * its result. Listeners hear it on the activity's main thread.
 */
public class Task<T> {
	final T result;

	public Task(T result) {
		this.result = result;
	}

	public Task<T> addOnSuccessListener(Activity activity, final OnSuccessListener<? super T> listener) {
		// Runs even after onStop, where Play services unregisters activity-scoped listeners at
		// that point.
		new Handler(activity.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(result);
			}
		});
		return this;
	}
}
