/*
 * Starts playback of local video content. A static playing flag lets only one start run at a time,
 * and endPlay clears it. Each startViewer posts its work to the main looper after 500 ms. It finds
 * a movie file with getMovie and starts AngelPlayerManager, with DRM info when the path ends in
 * "wvm", or otherwise falls back to Player4UxActivity. The makeContentsPathList variants turn
 * "%"-separated or JSON path lists into movie paths for the list overload. The static activity,
 * info and filePath fields feed playContents.
 */
package com.norvilix.unityext.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.norvilix.angelplayer.AngelPlayerAct;
import com.norvilix.angelplayer.AngelPlayerManager;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import kr.co.welrirex.viewer.Player4UxActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class ContentsPlayer {
    private static final String TAG = "ContentsPlayer";
    /**
     * Set before the delayed post and cleared only for a missing file or by endPlay; while it
     * stays true, every startViewer call returns at once.
     */
    public static boolean playing = false;
    static Activity activity;
    static int loadCount;
    static boolean initInterstitialAd;
    static String filePath;
    static DrmVideoInfo info;

    public static void startViewer(final Activity a, final String filePath) {
        startViewer(a, null, filePath);
    }

    public static void startViewer(final Activity a, final DrmVideoInfo info, final String filePath) {
        logMessage(filePath);

        Log.e("TEST", "isPlaying == " + playing + " , file path == " + filePath);

        if (playing) return;

        playing = true;

        try {
            Handler handler = new Handler(a.getMainLooper());
            // The work runs 500 ms later on the main thread, not during this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    File file = new File(filePath);
                    // Clearing the flag here lets a later call try again, because no player was
                    // launched.
                    if (!file.exists()) {
                        playing = false;
                        return;
                    }

                    // Gives the file's own path, or the first movie file directly inside a folder,
                    // or null.
                    String moviePath = getMovie(file);

                    logMessage(moviePath != null ? moviePath : "");

                    if (moviePath != null) {
                        AngelPlayerManager aPlayer = new AngelPlayerManager(a);
                        AngelPlayerAct.firstPlay = true;

                        if (moviePath.toLowerCase().endsWith("wvm")) {
                            DrmVideoInfo idrm = info;
                            // When the caller passes no DRM info, a default one is built from the
                            // device id and the default locale's country.
                            if (idrm == null) {
                                idrm = new DrmVideoInfo();
                                idrm.appId = "appid";
                                idrm.type = "test";
                                idrm.store = "G";
                                idrm.deviceId = DeviceUtil.getDeviceId(a);
                                idrm.locale = Locale.getDefault().getCountry();
                                idrm.isPurchasedItem = true;
                            }
                            aPlayer.drmStartPlayContentForResult(idrm, moviePath, Constants.REQUESTCODE_ANGEL_PLAYER, true);
                        } else {
                            aPlayer.startPlayContentForResult(moviePath, Constants.REQUESTCODE_ANGEL_PLAYER, true);
                        }

                        // Returning here keeps the fallback viewer from also being launched.
                        return;
                    }
                    // NETNTVAD
                    hideNavigationBar(a);
                    Log.e("TEST", "Player4UxActivityPlayer4UxActivityPlayer4UxActivityPlayer4UxActivity");
                    Intent intent = new Intent(a, Player4UxActivity.class);
                    intent.putExtra(Player4UxActivity.EXTRA_HIDE_NAVIGATOION, true);
                    intent.putExtra(Player4UxActivity.EXTRA_CONTENTS_PATH, filePath);
                    a.startActivityForResult(intent, Constants.REQUESTCODE_WELRIREX_PLAYER);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startViewer(final Activity a, final DrmVideoInfo info,
            final ArrayList<String> pathList) {
        logMessage(filePath);

        if (playing) return;

        playing = true;

        try {
            Handler handler = new Handler(a.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AngelPlayerManager aPlayer = new AngelPlayerManager(a);

                    DrmVideoInfo idrm = info;
                    for(String path : pathList) {
                        // A null entry or any path ending in "wvm" sends the whole list down the
                        // DRM route, and the loop stops at the first such path. Example:
                        // ["a.mpu","b.wvm"] plays with DRM using the default info. A non-null info
                        // passed in always gives the DRM route.
                        if(path == null || path.toLowerCase().endsWith("wvm")) {
                            if (idrm == null) {
                                idrm = new DrmVideoInfo();
                                idrm.appId = "appid";
                                idrm.type = "test";
                                idrm.store = "G";
                                idrm.deviceId = DeviceUtil.getDeviceId(a);
                                idrm.locale = Locale.getDefault().getCountry();
                                idrm.isPurchasedItem = true;
                            }
                            break;
                        }
                    }

                    if(idrm != null)
                        aPlayer.drmStartPlayContentBunchForResult(idrm, pathList, Constants.REQUESTCODE_ANGEL_PLAYER);
                    else  aPlayer.startPlayContentBunchForResult(pathList, Constants.REQUESTCODE_ANGEL_PLAYER);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<String> makeContentsPathList(String pathList) {
        // Example: "/x/a%/x/b" checks both paths, skips any that do not exist, and adds each one's
        // movie path in order.
        String[] specialChar = pathList.split("%");
        ArrayList<String> returnList = new ArrayList<>();
        for(String str : specialChar) {
            File file = new File(str);
            if (!file.exists()) continue;
            // A folder without a movie adds nothing.
            String movie = getMovie(file);
            if (movie != null) returnList.add(movie);
        }
        return returnList;
    }

    public static ArrayList<String> makeContentsPathList(JSONArray pathArray) {
        ArrayList<String> returnList = new ArrayList<>();
        try {
            for(int i = 0; i < pathArray.length(); i++) {
                String path = pathArray.getString(i);
                File file = new File(path);
                if (!file.exists()) continue;
                String movie = getMovie(file);
                if (movie != null) returnList.add(movie);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnList;
    }

    /**
     * Replays with the stored static fields and does nothing until activity has been set.
     */
    static void playContents() {
        if (activity == null) return;

        startViewer(activity, info, filePath);
    }

    static void logMessage(String msg) {
        if (msg != null) {
            ULog.e(TAG, msg);
        }
    }

    public static void endPlay(Activity a) {
    	Log.e("ENDPLAY", "ENDPLAY!!!!!!");
        playing = false;
        showNavigationBar(a);
    }

    static void hideNavigationBar(Activity a) {
        hideStatusBar(a, true);
    }

    public static void showNavigationBar(Activity a) {
        hideStatusBar(a, false);
    }

    /**
     * Sends a broadcast with a hide action when true and a show action when false; only receivers
     * registered for those actions react.
     */
    static void hideStatusBar(Activity context, boolean action) {
        Intent intent = new Intent();
        if (action == true) {
            intent.setAction("com.thinkware.intent.action.STATUS_BAR.HIDE");
        } else {
            intent.setAction("com.thinkware.intent.action.STATUS_BAR.SHOW");
        }
        context.sendBroadcast(intent);
    }

    /**
     * For a file, the ".mpu" or ".wvm" suffix is checked case-sensitively. For a folder, only
     * direct children are scanned, with no recursion, and the first matching non-directory in
     * listFiles order wins. An empty or unreadable folder gives null.
     */
    public static String getMovie(File file) {
        if (file.isFile()) {
            if (!file.getName().endsWith(".mpu") && !file.getName().endsWith(".wvm")) {
                return null;
            }
            return file.getAbsolutePath();
        } else {
            File[] endFiles = file.listFiles();

            if (endFiles == null || endFiles.length == 0) {
                return null;
            }

            for (int i = 0; i < endFiles.length; i++) {
                if (endFiles[i].isDirectory()) {
                    continue;
                }
                if (endFiles[i].getName().endsWith(".mpu") || endFiles[i].getName().endsWith(".wvm")) {
                    String str = endFiles[i].getAbsolutePath();
                    ULog.e("movie", str);
                    return str;
                }
            }
        }
        return null;
    }
}
