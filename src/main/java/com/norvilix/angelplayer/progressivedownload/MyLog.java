/*
 * Logs at error level, using the given context's toString as the tag.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.Context;
import android.util.Log;

public class MyLog {
	public static void e(Context context, String message) {
		Log.e(context.toString(), message);
	}
}
