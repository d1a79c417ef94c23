package com.android.billingclient.api;

/** Part of the Google Play Billing stand-in (see BillingClient). */
public class QueryPurchasesParams {
	String productType;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		final QueryPurchasesParams params = new QueryPurchasesParams();

		public Builder setProductType(String productType) {
			params.productType = productType;
			return this;
		}

		/**
		 * A missing type still builds here, where Play Billing's build throws.
		 */
		public QueryPurchasesParams build() {
			return params;
		}
	}
}
