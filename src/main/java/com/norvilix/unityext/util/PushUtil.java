/*
 * Builds and shows a notification from the push intent extras "msg", "pictureURL" and "target". It
 * sets the icon badge, downloads the picture if one is given so it can use the big-picture style,
 * and picks where a tap goes: an installed package, that package's store page, a web address, or
 * the given class. A fixed notification id makes each new push replace the one before it.
 */
package com.norvilix.unityext.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PushUtil {
    private final static String TAG = "PushUtil";

    /**
     * Every connected state has the value 1, so callers can only compare the result against
     * NETWORK_DISCONNECTED.
     */
    private final static int NETWORK_CONNECTED_WIFI = 1;
    private final static int NETWORK_CONNECTED_ETC = 1;
    private final static int NETWORK_CONNECTED_3G = 1;
    private final static int NETWORK_DISCONNECTED = 0;
    private final static int BIG_TEXT_STYLE = 1;
    private final static int BIG_PICTURE_STYLE = 2;

    public static void showNotificationPush(Context context, Class<?> classz, Intent intent,
            int ico, String title) {
        String msg = intent.getStringExtra("msg");
        String pictureUrl = intent.getStringExtra("pictureURL");
        String target = intent.getStringExtra("target");

        // The badge is set to 1, not increased by one.
        IconBadgeUtils.updateIconBadgeCount(context, 1);

        ULog.e(TAG, msg + " : " + pictureUrl + " : " + target);

        Bitmap bitMap = null;
        int style = BIG_TEXT_STYLE;
        // An IOException during the download falls back to the text style.
        if (pictureUrl != null && !pictureUrl.equalsIgnoreCase("")) {
            String httpUrl = getHttpUrl(pictureUrl);
            try {
                URL url = new URL(httpUrl);
                InputStream is = (InputStream) url.getContent();
                bitMap = BitmapFactory.decodeStream(is);
                is.close();
                // The picture style is used only when checkNetworkState reports a connection.
                if (checkNetworkState(context) != NETWORK_DISCONNECTED) {
                    style = BIG_PICTURE_STYLE;
                } else {
                    style = BIG_TEXT_STYLE;
                }
            } catch (IOException e) {
                style = BIG_TEXT_STYLE;
                e.printStackTrace();
            }
        } else {
            style = BIG_TEXT_STYLE;
        }

        PendingIntent pendingIntent;
        if (target != null && !target.equalsIgnoreCase("")) {
            Intent in;
            // A target containing "com.norvilix" is taken as a package name: it is launched if
            // installed, and otherwise its store page opens. Any other target is opened as a web
            // address, and a missing or empty target opens classz.
            if (target.contains("com.norvilix")) {
                try {
                    context.getPackageManager().getPackageInfo(target, PackageManager.GET_ACTIVITIES);
                    in = context.getPackageManager().getLaunchIntentForPackage(target);
                } catch (PackageManager.NameNotFoundException e) {
                    target = "market://details?id=" + target;
                    in = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                }
                // Every branch uses request code 0 and no flags.
                pendingIntent = PendingIntent.getActivity(context, 0, in, 0);
            } else {
                target = getHttpUrl(target);
                in = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                pendingIntent = PendingIntent.getActivity(context, 0, in, 0);
            }
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, classz), 0);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(ico)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setTicker(title)
                .setAutoCancel(true);

        if (style == BIG_PICTURE_STYLE) {
            NotificationCompat.BigPictureStyle bStyle = new NotificationCompat.BigPictureStyle();
            bStyle.bigPicture(bitMap);
            bStyle.setSummaryText(msg);
            builder.setStyle(bStyle);
        } else {
            NotificationCompat.BigTextStyle bTxtStyle = new NotificationCompat.BigTextStyle();
            bTxtStyle.bigText(msg);
            builder.setStyle(bTxtStyle);
        }

        NotificationManager nMng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Reusing one id means each new push replaces the previous notification instead of adding
        // another.
        nMng.notify(-65535, notification);
    }

    static int checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            int networkType = info.getType();
            // Wi-Fi, mobile and any other connected type each map to their own constant.
            return (networkType == ConnectivityManager.TYPE_WIFI) ? NETWORK_CONNECTED_WIFI :
                    (networkType == ConnectivityManager.TYPE_MOBILE) ? NETWORK_CONNECTED_3G :
                            NETWORK_CONNECTED_ETC;
        } else {
            return NETWORK_DISCONNECTED;
        }
    }

    static String getHttpUrl(String url) {
        // A secure address keeps its own scheme.
        if (url.startsWith("https://")) return url;
        return "http://" + url.replace("http://", "");
    }
}
