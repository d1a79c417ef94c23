/*
 * Static wrappers over SharedPreferences in private mode. preferenceName chooses the preferences
 * file and key chooses the entry, and each call opens that file again. Setters commit
 * synchronously, writing the change before they return. Getters without a default return fixed
 * fallbacks: false, -1, "" and null.
 */
package com.norvilix.unityext.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferencesUtility {

	/**
	 * 환경변수 저장/ 변경
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 * @param value 저장할 값
	 */
	public static void set(Context context, String preferenceName, String key, boolean value) {
		SharedPreferences.Editor editPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
		editPref.putBoolean(key, value);
		// commit blocks until the write finishes; its success result is ignored.
		editPref.commit();
	}

	/**
	 * 환경변수 저장/ 변경
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 * @param value 저장할 값
	 */
	public static void set(Context context, String preferenceName, String key, int value) {
		SharedPreferences.Editor editPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
		editPref.putInt(key, value);
		editPref.commit();
	}

	/**
	 * 환경변수 저장/ 변경
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 * @param value 저장할 값
	 */
	public static void set(Context context, String preferenceName, String key, String value) {
		SharedPreferences.Editor editPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
		editPref.putString(key, value);
		editPref.commit();
	}

	/**
	 * 문자열 집합 저장.
	 */
	public static void set(Context context, String preferenceName, String key, Set<String> value) {
		SharedPreferences.Editor editPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
				.edit();
		editPref.putStringSet(key, value);
		editPref.commit();
	}

	/**
	 * 저장된 데이터 얻어오기
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 */
	public static boolean getBoolean(Context context, String preferenceName, String key) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		// A missing key reads as false, the same as a stored false; use hasValue to tell them
		// apart.
		return pref.getBoolean(key, false);
	}

	/**
	 * 저장된 데이터 얻어오기
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 */
	public static int getInt(Context context, String preferenceName, String key) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		// A missing key reads as -1, so a stored -1 looks the same as no value; IconBadgeUtils
		// relies on this fallback.
		return pref.getInt(key, -1);
	}

	/**
	 * 저장된 데이터 얻어오기
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 */
	public static String getString(Context context, String preferenceName, String key) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		// A missing key reads as an empty string.
		return pref.getString(key, "");
	}

	/**
	 * 저장된 문자열 집합 얻어오기.
	 */
	public static Set<String> getStringSet(Context context, String preferenceName, String key) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// A missing key gives null, so callers must check for it.
		return pref.getStringSet(key, null);
	}

	/**
	 * 저장된 데이터 얻어오기
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 * @param defaultValue 기본값
	 */
	public static boolean getBoolean(Context context, String preferenceName, String key, boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		return pref.getBoolean(key, defaultValue);
	}

	/**
	 * 저장된 데이터 얻어오기
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 * @param defaultValue 기본값
	 */
	public static int getInt(Context context, String preferenceName, String key, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		return pref.getInt(key, defaultValue);
	}

	/**
	 * 저장된 데이터 얻어오기
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 * @param defaultValue string value
	 */
	public static String getString(Context context, String preferenceName, String key, String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		return pref.getString(key, defaultValue);
	}

	/**
	 * 저장된 문자열 집합 얻어오기
	 */
	public static Set<String> getStringSet(Context context, String preferenceName, String key,
			Set<String> defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		return pref.getStringSet(key, defaultValue);
	}

	/**
	 * 저장된 값이 있는지 확인
	 * 
	 * @param context context
	 * @param preferenceName 환경변수명
	 * @param key key
	 */
	public static boolean hasValue(Context context, String preferenceName, String key) {
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		// True when the key holds any stored value, of any type.
		return pref.contains(key);
	}

	/**
	 * 키값으로 저장된 환경변수를 삭제한다
	 * 
	 * @param context context
	 * @param preferenceName 환경변수이름
	 * @param key target 명
	 */
	public static void removeKey(Context context, String preferenceName, String key) {
		SharedPreferences.Editor editPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
		// Removes only this key; other entries in the same file are kept.
		editPref.remove(key);
		editPref.commit();
	}

}
