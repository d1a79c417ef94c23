package com.android.billingclient.api;

/** Part of the Google Play Billing stand-in (see BillingClient). */
public class AcknowledgePurchaseParams {
	String purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken) {
			params.purchaseToken = purchaseToken;
			return this;
		}

		/**
		 * A missing token still builds here, where Play Billing's build throws.
		 */
		public AcknowledgePurchaseParams build() {
			return params;
		}
	}
}
