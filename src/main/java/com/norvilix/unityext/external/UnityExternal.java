/*
 * Builds and launches Android intents for a host activity: it composes feedback or error mail from
 * string resources, and it opens another app or falls back to a store page when that app is
 * absent. Every resource text passes through getString, which replaces the token xxxx with the
 * caller's version string, so the subject, body, recipient and chooser title can all carry it.
 * openApp and getDefaultMarketLink both take a percent-separated argument whose first field is a
 * store link or package and whose second field is the package to launch.
 */
package com.norvilix.unityext.external;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norvilix.unityext.R;

public class UnityExternal {

    /**
     * The body is the first resource text, then addData, then the second resource text, three
     * blank lines and the package name; sendMail takes the subject from send_email_title.
     */
    static public void sendEmail(Activity activity, String addData, String version){
        String bodyTxt = getString(activity, version, R.string.send_email_body1);
        bodyTxt += addData;
        bodyTxt += getString(activity, version, R.string.send_email_body2);
        bodyTxt += "\n\n\n";
        bodyTxt += "PackageName:" + activity.getPackageName();
        sendMail(activity, bodyTxt, version, R.string.send_email_title);
    }

    static public void sendEvent(Activity activity, String errorTxt, String version){
        String bodyTxt = getString(activity, version, R.string.send_event_body);
        bodyTxt += errorTxt;
        bodyTxt += "\n\n\n";
        bodyTxt += "PackageName:" + activity.getPackageName();
        sendMail(activity, bodyTxt, version, R.string.send_event_title);
    }

    /**
     * The try and the catch build the same ACTION_SEND intent wrapped in a chooser, with the
     * recipient from contact_email_address and the subject from titleStrId.
     */
    static void sendMail(Activity activity, String emailText, String version, int titleStrId) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            String addr = getString(activity, version, R.string.contact_email_address);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{addr});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(activity, version, titleStrId));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
            activity.startActivity(Intent.createChooser(emailIntent, getString(activity, version, R.string.send_email_intent)));
        }catch(Exception e){
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            String addr = getString(activity, version, R.string.contact_email_address);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{addr});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(activity, version, titleStrId));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
            activity.startActivity(Intent.createChooser(emailIntent, getString(activity, version, R.string.send_email_intent)));
        }
    }

    /**
     * Resolves the resource id and replaces every occurrence of xxxx with str, so "v xxxx" with
     * "1.2" gives "v 1.2".
     */
    static String  getString(Activity activity, String str, int id)
    {
        String ret = activity.getString(id);
        return ret.replace("xxxx", str);
    }
    
    /**
     * Expects "link%package": with "com.a%com.b" it checks com.b, launches it if installed, and
     * otherwise opens the store page for com.a. The argument must contain a percent sign,
     * otherwise indexing data[1] throws.
     */
    static public void openApp(final Activity activity, String packageName)
    {
    	String[] data = packageName.split("%");
    	if(IsInstalledApp(activity, data[1] ) == false){
            String goMarket = data[0];
            goMarketLink(activity, goMarket);
        }else
            executeApp(activity, data[1], true);
    }

    /**
     * The app counts as installed only if getPackageInfo returns; any exception, including an
     * unknown package, counts as not installed.
     */
    static public boolean IsInstalledApp(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }

        return true;
    }
    /**
     * A true isCheck skips the installation test because openApp has already made it.
     */
    static void executeApp(Activity activity, String packageName, boolean isCheck) {
    	if(isCheck == false && IsInstalledApp(activity, packageName) == false)
    		return;
    	
        final PackageManager packageManager = activity.getPackageManager();
        final Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        // An app without a launcher activity has no launch intent.
        if (intent != null) activity.startActivity(intent);
    }
    /**
     * Failure to start the view intent, such as when no app handles the link, is only printed, so
     * the caller gets no signal.
     */
    static public void goMarketLink(final Activity activity, String market){
        try
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getDefaultMarketLink(activity, market)));
            activity.startActivity(i);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static String getDefaultMarketLink(Activity activity, String goMarket){
        String[] data = goMarket.split("%");
        if(data.length > 1)
            goMarket = data[0];

        if (goMarket == null || goMarket.equalsIgnoreCase(""))
        {
            goMarket = "market://details?id=" + activity.getPackageName();
        }
        else if (goMarket.startsWith("com"))
        {
            goMarket = "market://details?id=" + goMarket;
        }
        return goMarket;
    }
}
