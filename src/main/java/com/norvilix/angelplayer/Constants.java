/*
 * Shared constants for the player: a -1 sentinel, namespaced string keys, fixed feature switches,
 * and one check of a package name against a single global package id.
 */
package com.norvilix.angelplayer;

public class Constants 
{
	public static final int NONE = -1;

	private static final String GLOBAL_PACKAGE_TOMOKIDS_TV = "com.norvilix.tomokidsfreesong.global";
	
	public static final String KEY_PLAYEDLIST = "com.norvilix.angelplayer.constant.KEY_PLAYEDLIST";
	public static final String KEY_PLAYTIME = "com.norvilix.angelplayer.constant.playtime";
	public static final String KEY_PROGRESSIVE_INIT_BUFFER = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVE_INIT_BUFFER";
	public static final String KEY_PROGRESSIVE_PREVIEW_TIME = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVE_PREVIEW_TIME";
	public static final String KEY_PROGRESSIVEDOWNLOAD_COMPLETE = "com.norvilix.angelplayer.constant.KEY_PROGRESSIVEDOWNLOAD_COMPLETE";
	
	public static final String INTENTKEY_ANGELPLAYER_PLAYEDLIST = "com.norvilix.angelplayer.constant.INTENTKEY_ANGELPLAYER_PLAYEDLIST";
	
	/**
	 * Exact, case-sensitive match against the one global package id. Any other name returns false,
	 * and a null packageName throws NullPointerException because equals is called on it.
	 */
	public static boolean isGlobalEnglishVersion(String packageName) {
		if(packageName.equals(GLOBAL_PACKAGE_TOMOKIDS_TV))
			return true;
		else
			return false;
	}
	
	/**
	 * These switches are fixed at build time, so changing behaviour means editing and rebuilding.
	 */
	public static final boolean SUPPORT_PORTRAIT_LANDSCAPE = false;
	
	public static final boolean SUPPORT_HIDE_NAVIGATIONBAR = true;
	
	public static final boolean SUPPORT_CONTENTLIST_PLAYED = true;
}
