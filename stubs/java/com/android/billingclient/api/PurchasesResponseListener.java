package com.android.billingclient.api;

import java.util.List;

/** Part of the Google Play Billing stand-in (see BillingClient). */
public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
