package com.android.billingclient.api;

/** Part of the Google Play Billing stand-in (see BillingClient). */
public class BillingResult {
	final int responseCode;
	final String debugMessage;

	BillingResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return debugMessage;
	}
}
