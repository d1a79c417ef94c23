/*
 * Play Billing implementation of IPurchase that passes purchase, restore and resume to one lazily
 * created BillingManager, so all three share its client and state. purchase parses a
 * percent-separated descriptor, and onActivityResult does nothing in this implementation.
 */
package com.norvilix.unityext.purchase;

import android.content.Intent;

import com.norvilix.unityext.IUnityAct;
import com.norvilix.unityext.util.ULog;

public class GooglePurchase extends BasePurchase {
	final static String TAG = "PACKAGE APP IAB";
	String base64EncodedPublicKey = "";
	 
	public GooglePurchase(IUnityAct act, String key)
	{
		super(act);
		base64EncodedPublicKey = key;
	}

	BillingManager _billingManager;


	/**
	 * Created on first use, after the constructor has set mainActivity.
	 */
	BillingManager billingManager(){
		if(_billingManager == null){
			_billingManager = new BillingManager(mainActivity);
		}
		return  _billingManager;
	}
	
	boolean isSubscription = false; 

	static String productId = "";
	String[] purchaseInfos;
	@Override
	public void purchase(String purchaseInfoStrings) {
		this.isRestoreMode = false;
		ULog.e("TEST", "purchase infos == " + purchaseInfoStrings);
		// Field 0 is the product id, and field 3, if present and equal to S in any case, marks a
		// subscription: "p1%a%b%s" is a subscription and "p1" is an in-app product.
		purchaseInfos = purchaseInfoStrings.split("%");
		isPurchasing = true;
		isSubscription = purchaseInfos.length >= 4 && purchaseInfos[3] != null && purchaseInfos[3].equalsIgnoreCase("S");
		productId = purchaseInfos[0];
		billingManager().purchase(productId,isSubscription);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onResume() {
		billingManager().onResume();
	}

	@Override
	public void restore() {
		this.isRestoreMode = true;
		billingManager().restore();
	}
}
