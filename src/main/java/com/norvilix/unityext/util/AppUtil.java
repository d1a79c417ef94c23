/*
 * Static helpers that read app and device state through Android system services: version name,
 * external storage size, whether this app's process runs at a given importance, ringer mode, a
 * timestamp string and toasts. The three public process checks all share one scan of running
 * processes, each with a different importance filter.
 */
package com.norvilix.unityext.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppUtil {
    /**
     * 어플리케이션의 버전을 구한다
     */
    public static String getVersion(Context context) {
        // Returned unchanged if the package lookup throws.
        String version = "1.0.0";
        try {
            String pkgName = context.getPackageName();
            version = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * SD카드 용량
     */
    public static long getSdcardVolum(){
        StatFs st = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both values are cast before multiplying, so the total is computed as a long and does not
        // overflow int for volumes over 2 GB.
        return (long)st.getBlockSize()*(long)st.getBlockCount();
    }

    /**
     * 프로세스가 돌고 있는지 확인한다.
     *
     * @param context 이 함수를 호출한 context
     * @param importance 찾고자 하는 프로세스의 중요도(android.app.ActivityManager.RunningAppProcessInfo)
     */
    static boolean isRunningApp(Context context, int importance) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
        boolean bRun = false;

        for(ActivityManager.RunningAppProcessInfo ar: info) {
            // A negative importance turns the filter off, so any matching process counts;
            // isBackRunApp passes -1 for this.
            if(importance >= 0 && ar.importance != importance) {
                continue;
            }
            // The process name must equal the package name, ignoring case.
            if(ar.processName.equalsIgnoreCase(context.getPackageName())) {
                bRun = true;
                break;
            }
        }

        return bRun;
    }

    /**
     * 프로세스가 실행 되고 있는지 확인한다.
     *
     * @param context 이 함수를 호출한 context
     */
    public static boolean isRunningApp(Context context) {
        return AppUtil.isRunningApp(context, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /**
     * 프로세스가 백그라운드 상태로 실행 되고 있는지 확인한다.
     *
     * @param context 이 함수를 호출한 context
     */
    public static boolean isBackgroundgApp(Context context) {
        return AppUtil.isRunningApp(context, ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
    }

    /**
     * 프로세스가 Activity 백 그라운드나 포그라운드 상태로 실행을 확인한다.
     */
    public static boolean isBackRunApp(Context context) {
        return AppUtil.isRunningApp(context, -1);
    }

    public static boolean isSoundMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static String getTimeSecond() {
        // Gives a 17-digit string from year down to milliseconds, which sorts in time order as
        // plain text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static void showToastMessage(final Context context, final String str) {
        try {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // If showing the toast throws, it is retried by posting to the main looper with zero
            // delay.
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }
            }, 0);
        }
    }

    public static void showToastMessage(Context context, int resId) {
        showToastMessage(context, context.getString(resId));
    }
}
