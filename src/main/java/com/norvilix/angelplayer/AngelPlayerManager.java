/*
 * Launches AngelPlayerAct for local files, playlists, streaming and progressive downloads, and
 * obtains DRM licenses before DRM playback. Each launcher builds an explicit Intent with
 * FLAG_ACTIVITY_NO_ANIMATION or the caller's flags, puts the content path under the content-path
 * key as a list (a single path becomes a one-element list), and sets a play type. DRM launchers
 * route the intent through getDrmPlayIntent, which adds the DrmVideoInfo fields and the adPlay
 * flag. adPlay is the only mutable state shared between calls, so setAdPlay must run before the
 * launch it should affect. License methods report their result later through
 * OnSetLisenerDrmAcquireRights, and the static helpers attach a ProgressiveDownloadListener to
 * LocalBroadcastManager.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmManagerClient;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineDrm;
import com.norvilix.angelplayer.widevine.WidevineUtil;

import java.util.ArrayList;

public class AngelPlayerManager {
    /**
     * Read at launch time by getDrmPlayIntent and startPlayContentForResult and sent as the
     * ad-play extra; it starts false and keeps its last value across launches until setAdPlay
     * changes it.
     */
    boolean adPlay;
    private final String TAG = "AngelPlayerManager";
    private Context m_Context;

    /**
     * Receives the outcome of a license request: true only for a processed-DRM-info event, false
     * after any error event.
     */
    public interface OnSetLisenerDrmAcquireRights {
        public void onSetLisenerDrmAcquireRights(boolean bSuccess);
    }

    public AngelPlayerManager(Context context) {
        m_Context = context;
    }

    /**
     * Creates a new WidevineDrm for each request, registers the portal and attaches both listeners
     * before requesting rights, so events raised by acquireRights reach the callbacks. The result
     * arrives later through listener, not as a return value.
     */
    public void drmAcquireLicense(String strPersonlizeDir, DrmVideoInfo drmVideoInfo, final OnSetLisenerDrmAcquireRights listener) {
        WidevineDrm widevineDrm = new WidevineDrm(m_Context, strPersonlizeDir);

        // Portal name을 사용하여 CDM에 등록 한다.
        widevineDrm.registerPortal(WidevineDrm.Settings.PORTAL_NAME);

        // Only TYPE_DRM_INFO_PROCESSED reports success; any other event type is ignored, and the
        // listener gets no call for it.
        widevineDrm.setDrmEventListener(new DrmManagerClient.OnEventListener() {
            @Override
            public void onEvent(DrmManagerClient client, DrmEvent event) {
                if (event.getType() == DrmEvent.TYPE_DRM_INFO_PROCESSED) {
                    listener.onSetLisenerDrmAcquireRights(true);
                }
            }
        });

        // Every error event reports failure; the switch only chooses the log message, so error
        // types not listed are still reported as false, just without a log line.
        widevineDrm.setDrmErrorListener(new DrmManagerClient.OnErrorListener() {
            @Override
            public void onError(DrmManagerClient client, DrmErrorEvent event) {
                switch (event.getType()) {
                    case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                        Log.e(TAG, "Not Supported\n");
                        break;
                    case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                        Log.e(TAG, "Out of Memory\n");
                        break;
                    case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                        Log.e(TAG, "No Internet Connection\n");
                        break;
                    case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                        Log.e(TAG, "Process DRM Info failed\n");
                        break;
                    case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                        Log.e(TAG, "Remove All Rights failed\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                        Log.e(TAG, "Rights not installed\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                        Log.e(TAG, "Rights renewal not allowed\n");
                        break;
                }
                listener.onSetLisenerDrmAcquireRights(false);
            }
        });
        // Here the path is first rewritten by WidevineUtil.changeDrmContentPath from drmVideoInfo,
        // whereas the Muf variant hands drmVideoInfo unchanged to acquireRightsSupportMuf.
        widevineDrm.acquireRights(WidevineUtil.changeDrmContentPath(drmVideoInfo));
    }

    /**
     * Same setup and callback rules as drmAcquireLicense; only the final rights request differs.
     */
    public void drmAcquireLicenseForMuf(String strPersonlizeDir, DrmVideoInfo drmVideoInfo, final OnSetLisenerDrmAcquireRights listener) {
        WidevineDrm widevineDrm = new WidevineDrm(m_Context, strPersonlizeDir);

        // Portal name을 사용하여 CDM에 등록 한다.
        widevineDrm.registerPortal(WidevineDrm.Settings.PORTAL_NAME);

        widevineDrm.setDrmEventListener(new DrmManagerClient.OnEventListener() {
            @Override
            public void onEvent(DrmManagerClient client, DrmEvent event) {
                if (event.getType() == DrmEvent.TYPE_DRM_INFO_PROCESSED) {
                    listener.onSetLisenerDrmAcquireRights(true);
                }
            }
        });

        widevineDrm.setDrmErrorListener(new DrmManagerClient.OnErrorListener() {
            @Override
            public void onError(DrmManagerClient client, DrmErrorEvent event) {
                switch (event.getType()) {
                    case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                        Log.e(TAG, "Not Supported\n");
                        break;
                    case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                        Log.e(TAG, "Out of Memory\n");
                        break;
                    case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                        Log.e(TAG, "No Internet Connection\n");
                        break;
                    case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                        Log.e(TAG, "Process DRM Info failed\n");
                        break;
                    case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                        Log.e(TAG, "Remove All Rights failed\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                        Log.e(TAG, "Rights not installed\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                        Log.e(TAG, "Rights renewal not allowed\n");
                        break;
                }
                listener.onSetLisenerDrmAcquireRights(false);
            }
        });
        widevineDrm.acquireRightsSupportMuf(drmVideoInfo);

    }

    /**
     * Plays a DRM content while it is downloaded progressively (play type 4).
     */
    public void startProgressiveDownload(DrmVideoInfo drmVideoInfo, String strContentPath, String filePath, String fileName, int requestCode) {
        // The context must be an Activity, because the launch below casts it in order to start for
        // a result; any other Context throws ClassCastException.
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> contentPath = new ArrayList<String>();
        contentPath.add(strContentPath);

        // getDrmPlayIntent fills the intent it is given and returns that same object, so newIntent
        // still carries the no-animation flag set above.
        Intent newIntent = getDrmPlayIntent(intent, drmVideoInfo, 4);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", contentPath);
        // Directory and file name are sent as two separate string extras, unlike the content path,
        // which is sent as a list.
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY", filePath);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME", fileName);

        ((Activity) m_Context).startActivityForResult(newIntent, requestCode);
    }

    /**
     * Differs from startProgressiveDownload only in passing play type 5 to getDrmPlayIntent; the
     * same Activity-context requirement applies.
     */
    public void startProgressiveDownloadForPreview(DrmVideoInfo drmVideoInfo, String strContentPath, String filePath, String fileName, int requestCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> contentPath = new ArrayList<String>();
        contentPath.add(strContentPath);

        Intent newIntent = getDrmPlayIntent(intent, drmVideoInfo, 5);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", contentPath);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY", filePath);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME", fileName);

        ((Activity) m_Context).startActivityForResult(newIntent, requestCode);
    }

    /**
     * Starts without a result, so no Activity cast is made; the single path is still wrapped in a
     * list so the content-path extra has the same type as in the playlist launchers.
     */
    public void drmStartPlayContent(DrmVideoInfo drmVideoInfo, String strContentPath) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> contentPath = new ArrayList<String>();
        contentPath.add(strContentPath);


        Intent newIntent = getDrmPlayIntent(intent, drmVideoInfo, 1);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", contentPath);

        m_Context.startActivity(newIntent);
    }

    public void drmStartPlayContentForResult(DrmVideoInfo drmVideoInfo, String strContentPath, int requestCode, boolean bClourflixPopup) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> contentPath = new ArrayList<String>();
        contentPath.add(strContentPath);

        // The continuous-play extra is added only when bClourflixPopup is true; when false the key
        // is absent rather than set to false.
        if (bClourflixPopup){
            intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTINUOUS_PLAY", true);
        }

        // Because getDrmPlayIntent returns the same intent, the continuous-play extra added above
        // is kept in newIntent.
        Intent newIntent = getDrmPlayIntent(intent, drmVideoInfo, 1);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", contentPath);

        ((Activity) m_Context).startActivityForResult(newIntent, requestCode);
    }

    /**
     * Affects only launches made after this call; a player already started keeps the value it was
     * sent.
     */
    public void setAdPlay (boolean bAdPlay){
        adPlay = bAdPlay;
    }

    /**
     * The caller's list is placed in the intent as given, with play type 2 and the DRM extras.
     */
    public void drmStartPlayContentBunch(DrmVideoInfo drmVideoInfo, ArrayList<String> strContentPath) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent newIntent = getDrmPlayIntent(intent, drmVideoInfo, 2);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strContentPath);

        m_Context.startActivity(newIntent);
    }

    public void drmStartPlayContentBunchForResult(DrmVideoInfo drmVideoInfo, ArrayList<String> strContentPath, int requestCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent newIntent = getDrmPlayIntent(intent, drmVideoInfo, 2);
        newIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strContentPath);

        ((Activity) m_Context).startActivityForResult(newIntent, requestCode);
    }

    // playType: 1 local content, 2 playlist, 3 streaming, 4 progressive download, 5 progressive download preview
    Intent getDrmPlayIntent(Intent intent, DrmVideoInfo drmVideoInfo, int playType) {
        // Copies the seven DrmVideoInfo fields, the play type and the current adPlay value into
        // the passed intent and returns that same intent.
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_APPID", drmVideoInfo.appId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_CONTENTID", drmVideoInfo.contentId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_TYPE", drmVideoInfo.type);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_STORE", drmVideoInfo.store);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_PURCHASEDITEM", drmVideoInfo.isPurchasedItem);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", drmVideoInfo.deviceId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_LOCALE", drmVideoInfo.locale);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", playType);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_AD_PLAY", adPlay);

        return intent;
    }


    /**
     * Non-DRM single-file launch with play type 1; no DRM extras and no ad-play extra are sent.
     */
    public void startPlayContent(String strContentPath) {

        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> contentPath = new ArrayList<>();
        contentPath.add(strContentPath);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", contentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);

        m_Context.startActivity(intent);

    }

    /*
    Intent flag 설정하는 것 추가
     */
    public void startPlayContent(String strContentPath, int nFlag) {

        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        // setFlags replaces all flags, so FLAG_ACTIVITY_NO_ANIMATION is present only if nFlag
        // includes it; for example, passing FLAG_ACTIVITY_NEW_TASK alone gives a launch with
        // animation.
        intent.setFlags(nFlag);

        ArrayList<String> contentPath = new ArrayList<>();
        contentPath.add(strContentPath);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", contentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);

        m_Context.startActivity(intent);

    }

    /**
     * The only non-DRM launcher that sends the ad-play extra; the continuous-play extra follows
     * the same present-or-absent rule as in drmStartPlayContentForResult.
     */
    public void startPlayContentForResult(String strContentPath, int requestCode, boolean bClourflixPopup) {

        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> contentPath = new ArrayList<String>();
        contentPath.add(strContentPath);

        if (bClourflixPopup){
            intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTINUOUS_PLAY", true);
        }

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", contentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_AD_PLAY", adPlay);

        ((Activity) m_Context).startActivityForResult(intent, requestCode);
    }


    /**
     * The list is passed as given; an empty list still launches the player with play type 2.
     */
    public void startPlayContentBunch(ArrayList<String> strArrayContentPath) {

        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strArrayContentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);

        m_Context.startActivity(intent);

    }

    /**
     * startPlayContentBunch 함수에 flag 설정부분 추가.
     */
    public void startPlayContentBunch(ArrayList<String> strArrayContentPath, int nFlag) {

        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        // As in the flagged startPlayContent, nFlag replaces the default no-animation flag
        // entirely.
        intent.setFlags(nFlag);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strArrayContentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);

        m_Context.startActivity(intent);

    }

    /**
     * The context must be an Activity because of the cast at launch.
     */
    public void startPlayContentBunchForResult(ArrayList<String> strArrayContentPath, int requestCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", strArrayContentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);

        ((Activity) m_Context).startActivityForResult(intent, requestCode);
    }

    /**
     * Streaming uses play type 3 and always starts for a result, so it needs an Activity context
     * and sends neither DRM nor ad-play extras.
     */
    public void startPlayStreamingContent(String strContentPath, int requestCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> contentPath = new ArrayList<String>();
        contentPath.add(strContentPath);

        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", contentPath);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 3);

        ((Activity) m_Context).startActivityForResult(intent, requestCode);
    }

    /**
     * Registers listener for the download-listener action on the process-local broadcast bus; the
     * same instance must later be passed to cancelListenDownload to stop delivery.
     */
    public static void listenDownload(Context context, ProgressiveDownloadListener listener) {
        IntentFilter intentFilter = new IntentFilter(ProgressiveDownloadListener.INTENT_ACTION_DOWNLOADLISTENER);
        LocalBroadcastManager.getInstance(context).registerReceiver(listener, intentFilter);
    }

    /**
     * Removes every filter registered for this receiver, so it must be the instance given to
     * listenDownload.
     */
    public static void cancelListenDownload(Context context, ProgressiveDownloadListener listener) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
    }
}
