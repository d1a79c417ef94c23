/*
 * Thin wrappers over android.util.Log at error, info and verbose levels; String.valueOf turns a
 * null message into the text "null".
 */
package kr.co.welrirex.playercore;

import android.util.Log;

public class ULog {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
