package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Part of the Google Play Billing stand-in: the details of a product asked for by id. */
public class ProductDetails {
	public static class SubscriptionOfferDetails {
		final String offerToken;

		SubscriptionOfferDetails(String offerToken) {
			this.offerToken = offerToken;
		}

		public String getOfferToken() {
			return offerToken;
		}
	}

	final String productId;
	final String productType;

	ProductDetails(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public String getName() {
		// Gives the id, where Play Billing gives the product's name from the store.
		return productId;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		List<SubscriptionOfferDetails> offers = new ArrayList<>();
		if (BillingClient.ProductType.SUBS.equals(productType)) offers.add(new SubscriptionOfferDetails("offer-" + productId));
		return offers;
	}
}
