package com.android.billingclient.api;

import java.util.List;

/** Part of the Google Play Billing stand-in (see BillingClient). */
public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
