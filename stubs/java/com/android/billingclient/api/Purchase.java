package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Part of the Google Play Billing stand-in: a purchase read from its JSON (orderId, productId,
 * purchaseToken, purchaseState 0 purchased / 4 pending, acknowledged).
 */
public class Purchase {
	public static class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	final String originalJson;
	final String signature;
	final JSONObject json;
	/**
	 * BillingClient.acknowledgePurchase changes this in place, where a library Purchase keeps the
	 * flag its JSON was read with.
	 */
	boolean acknowledged;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		json = new JSONObject(originalJson);
		acknowledged = json.optBoolean("acknowledged", false);
	}

	public int getPurchaseState() {
		switch (json.optInt("purchaseState", 0)) {
			case 0: return PurchaseState.PURCHASED;
			case 4: return PurchaseState.PENDING;
			default: return PurchaseState.UNSPECIFIED_STATE;
		}
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>();
		skus.add(json.optString("productId"));
		return skus;
	}
}
