/*
 * Process-wide values that other code reads and writes directly as mutable statics; only Market is
 * preset.
 */
package com.norvilix.tomo2.config;

public class AppAgent {
	public static String DeviceId = "";
	// This build's store: "G" Google Play ("T" would be OneStore).
	public static String Market = "G";
	public static String Version = "";
	public static String Locale = "";
}
