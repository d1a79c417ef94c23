/*
 * Forwards error and debug messages to Android's Log only while AppConfig.isUseLog() returns true,
 * checking the flag on every call.
 */
package com.norvilix.unityext.util;

import android.util.Log;

import com.norvilix.unityext.config.AppConfig;

public class ULog {

    public static void e(String tag, String text) {
        if(AppConfig.isUseLog()) {
            Log.e(tag, text);
        }
    }

    public static void d(String tag, String text) {
        if(AppConfig.isUseLog()) {
            Log.d(tag, text);
        }
    }
}
