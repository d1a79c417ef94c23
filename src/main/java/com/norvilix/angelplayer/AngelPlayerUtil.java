/*
 * Classifies media paths by file extension and tells whether the device's API level allows
 * streaming playback.
 */
package com.norvilix.angelplayer;

import android.os.Build;

public class AngelPlayerUtil {

    private static final String SUPPORT_MP4 = ".mp4";
    private static final String SUPPORT_WVM = ".wvm";
    private static final String SUPPORT_MPU = ".mpu";

    /**
     * A case-sensitive suffix test: "a.mp4" passes, "a.MP4" fails, and a null path throws
     * NullPointerException.
     */
    public static boolean isVideoSupported(String filePath) {
        if (filePath.endsWith(SUPPORT_MP4) || filePath.endsWith(SUPPORT_WVM) || filePath.endsWith(SUPPORT_MPU)) {
            return true;
        }
        return false;
    }

    public static boolean isWvmContent(String filePath) {
        if (filePath.endsWith(SUPPORT_WVM)) {
            return true;
        }
        return false;
    }

    /**
     * API level 14 and newer return true; API 10, for example, returns false.
     */
    public static boolean isDeviceForStreaming() {
        if (Build.VERSION.SDK_INT >= 14) { // ICS
            return true;
        } else {
            return false;
        }
    }

}
