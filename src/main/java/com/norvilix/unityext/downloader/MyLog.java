/*
 * Logs error messages tagged with the simple class name of a class, or of a context's class;
 * String.valueOf turns a null message into "null".
 */
package com.norvilix.unityext.downloader;

import android.content.Context;
import android.util.Log;

public class MyLog {
	public static void e(Class<?> tag, String message) {
		Log.e(tag.getSimpleName(), String.valueOf(message));
	}

	public static void e(Context context, String message) {
		e(context.getClass(), message);
	}
}
