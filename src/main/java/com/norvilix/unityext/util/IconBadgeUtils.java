/*
 * Keeps the app icon badge count in shared preferences named after the package and broadcasts a
 * badge update with the package, launcher class and count. The count is capped by a stored
 * maximum, or by the default when none is stored.
 */
package com.norvilix.unityext.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 앱의 뱃지 알림 Util
 *		알림 카운트 조정
 */
public class IconBadgeUtils {
	public static final String TAG_ICON_BADGE = "TAG_ICON_BADGE";					// 앱 뱃지 카운트 Target 값
	public static final String TAG_ICON_BADGE_MAXCOUNT = "TAG_ICON_BADGE_MAXCOUNT";	// 앱 뱃지 최대 카운트 Target 값
	
	/**
	 * Used whenever no maximum is stored, or the stored one is negative.
	 */
	private static int m_nDefaultMaxCount = 300;

	/**
	 * 뱃지 카운트 초기화
	 */
	public static void resetBadge(Context context) {
		updateIconBadgeCount(context, 0);
	}

	/**
	 * 뱃지 카운트 최대값 저장
	 * - MAX 999
	 */
	public void setMacBadgeCount(Context context, int nMaxCount) {
		// Caps at 999: storing 1500 saves 999. Lower values are saved as given; a negative one
		// then makes getMaxCount fall back to the default.
		int nCount = nMaxCount;
		if (nCount >= 999)
			nCount = 999;
		PreferencesUtility.set(context, context.getPackageName(), TAG_ICON_BADGE_MAXCOUNT, nCount);
	}

	/**
	 * 뱃지 카운트 최대값 알아오기
	 */
	public static int getMaxCount(Context context) {
		// getInt gives -1 for a missing key, and the check below relies on that.
		int nMaxCount = PreferencesUtility.getInt(context, context.getPackageName(), TAG_ICON_BADGE_MAXCOUNT);
		// Nothing stored reads -1 and takes the default.
		if (nMaxCount < 0)
			nMaxCount = m_nDefaultMaxCount;
		return nMaxCount;
	}

	// 알림 카운트 업데이트 - 정수 변수로 저장
	private static void updateBadgeCount(Context context, int nCount) {
		PreferencesUtility.set(context, context.getPackageName(), TAG_ICON_BADGE, nCount);
	}

	/**
	 * 현재 저장된 뱃지 카운트 알아오기.
	 */
	public static int getBadgeCount(Context context) {
		return PreferencesUtility.getInt(context, context.getPackageName(), TAG_ICON_BADGE);
	}

	/** 
	 * 런처 액티비티 클래스 이름 획득
	 */  
	public static String getLauncherClassName(Context context) { 
		PackageManager pm = context.getPackageManager(); 
		Intent intent = new Intent(Intent.ACTION_MAIN);   
		intent.addCategory(Intent.CATEGORY_LAUNCHER);  
		List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(intent,0);   
		// Returns the first launcher activity in this package, or null if there is none; that null
		// is then sent as the class name extra.
		for(ResolveInfo resolveInfo : resolveinfoList) { 
			if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()) ) {    
				return resolveInfo.activityInfo.name;   
			}  
		}  
		return null; 
	}


	/**
	 * 아이콘 뱃지 카운트 수정   
	 */
	public static void updateIconBadgeCount(Context context, int nCount) { 
		try { 
			// Example: with the default maximum of 300, a request for 450 becomes 300.
			if( nCount >= getMaxCount(context)) {
				nCount = getMaxCount(context);
			}
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			
			intent.putExtra("badge_count_package_name", context.getPackageName());
			intent.putExtra("badge_count_class_name", getLauncherClassName(context)); 
			intent.putExtra("badge_count", nCount);
			
			// The capped count is saved before the broadcast. Any exception is only printed, so a
			// failed update changes nothing for the caller.
			updateBadgeCount(context, nCount); 
			context.sendBroadcast(intent);
		}catch(Exception e) { 
			e.printStackTrace();
		} 
	}
}
