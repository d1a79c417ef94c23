package com.norvilix.angelplayer.progressivedownload;

import android.content.Context;

/**
 * Handling the port mapping of app.
 */
public class NorvilixAppPort {
    /// Default port.
    private static final int PORT_DEFAULT = 8080;

    /// Counter for the port shift.
    private static int nCount = 0;

    // Package Name of Tomokidsisland.
    private static final String PACKAGE_TOMOKIDSISLAND_GOOGLE	= "com.norvilix.tomo2";
    private static final String PACKAGE_TOMOKIDSISLAND_NAVER	= "com.norvilix.ntomo2";
    private static final String PACKAGE_TOMOKIDSISLAND_SAMSUNG	= "com.norvilix.stomo2";
    private static final String PACKAGE_TOMOKIDSISLAND_TSTORE 	= "com.norvilix.tomo2.tstore";

    // Port of Tomokidsisland.
    private static final int PORT_TOMOKIDSISLAND_GOOGLE 	= 50001;
    private static final int PORT_TOMOKIDSISLAND_NAVER		= 50002;
    private static final int PORT_TOMOKIDSISLAND_SAMSUNG 	= 50003;
    private static final int PORT_TOMOKIDSISLAND_TSTORE 	= 50004;

    ///TEST TOOL
    private static final String PACKAGE_MEDIA_TESTTOOL = "com.norvilix.androidtesttool";
    private static final int PORT_MEDIA_TESTTOOL = 50005;

    /**
     * Returns the Port number of each App.
     *
     * @param context Context.
     * @return Port number of each App.
     */
    public static int getAppPort(Context context) {
        // Needs an exact match on the package name. Any package not listed here gets PORT_DEFAULT,
        // 8080.
        String packageName = context.getPackageName();

        // Each Tomokidsisland
        if(packageName.equals(PACKAGE_TOMOKIDSISLAND_GOOGLE)){
            return PORT_TOMOKIDSISLAND_GOOGLE;
        }else if(packageName.equals(PACKAGE_TOMOKIDSISLAND_NAVER)){
            return PORT_TOMOKIDSISLAND_NAVER;
        }else if(packageName.equals(PACKAGE_TOMOKIDSISLAND_SAMSUNG)){
            return PORT_TOMOKIDSISLAND_SAMSUNG;
        }else if(packageName.equals(PACKAGE_TOMOKIDSISLAND_TSTORE)){
            return PORT_TOMOKIDSISLAND_TSTORE;
        }else if(packageName.equals(PACKAGE_MEDIA_TESTTOOL)){
            return PORT_MEDIA_TESTTOOL;
        }else{
            return PORT_DEFAULT;
        }
    }

    /**
     * Returns the base port shifted by a rotating offset of 0 to 9.
     *
     * @param defaultPort basic Port.
     * @return Changed Port.
     */
    private static int getPortShift(int defaultPort) {
        // The counter is pre-incremented and shared by all callers. Starting from nCount 0 with
        // base 8080, the calls return 8081 through 8089, then 8080, and the cycle repeats.
        return (++nCount % 10) + defaultPort;
    }
}
