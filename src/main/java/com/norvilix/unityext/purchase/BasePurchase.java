/*
 * Base for store-specific purchase handlers. init stores the key and store id in static fields and
 * picks the implementation from AppConfig's market code: T selects OStorePurchase, and any other
 * code selects GooglePurchase with the stored key. isPurchasing is static, so every instance
 * shares it.
 */
package com.norvilix.unityext.purchase;

import com.norvilix.unityext.IUnityAct;
import com.norvilix.unityext.config.AppConfig;

public abstract class BasePurchase implements IPurchase{
	protected IUnityAct mainActivity = null;
	static protected boolean isPurchasing = false;
	static String google64Key = "";
	static String tstoreAppId = "";
	protected boolean isRestoreMode = false;
	
	static public IPurchase init(IUnityAct main, String google64KeyStrings, String tstroeId){
		google64Key = google64KeyStrings;
		tstoreAppId = tstroeId;
		return getPurchase(main);
	}

	public BasePurchase() {
	}
	public BasePurchase(IUnityAct act) {
		mainActivity = act;
	}
	
	static IPurchase getPurchase(IUnityAct main) {
		if(AppConfig.getMarket().equalsIgnoreCase("T"))
		{
			return new OStorePurchase(main);
		}
		return new GooglePurchase(main, google64Key);
	}
}
