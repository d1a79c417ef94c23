/*
 * Static settings shared by the whole process. init sets the log flag, the purchase dev-mode flag
 * and the market name in one call, and the getters return them. Before init they are false, false
 * and empty.
 */
package com.norvilix.unityext.config;

public class AppConfig {
	
	// log의 출력 여부를 설정한다.
	static boolean useLog = false;

	// 데이터를 설정값을 구분하는 구분자.
	public static final String Split = "%";
	public static final String SplitLine = "^";
	
	 
	static boolean tstorePurchaseDevMode = false;
	static String market = "";
	
    public static String purchaseData = "";
    
    public static void init(boolean isLog, boolean purchaseDev, String marketName) {
    	useLog = isLog;
    	tstorePurchaseDevMode = purchaseDev;
    	market = marketName;
    }

	public static boolean isUseLog() {
		return useLog;
	}

	public static boolean isOstorePurchaseDevMode() {
		return tstorePurchaseDevMode;
	}

	public static String getMarket() {
		return market;
	}	
}
