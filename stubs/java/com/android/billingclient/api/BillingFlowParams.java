package com.android.billingclient.api;

import java.util.List;

/** Part of the Google Play Billing stand-in (see BillingClient). */
public class BillingFlowParams {
	List<ProductDetailsParams> productDetailsParamsList;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		final BillingFlowParams params = new BillingFlowParams();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			params.productDetailsParamsList = list;
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}

	public static class ProductDetailsParams {
		ProductDetails productDetails;
		String offerToken;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			final ProductDetailsParams params = new ProductDetailsParams();

			public Builder setProductDetails(ProductDetails productDetails) {
				params.productDetails = productDetails;
				return this;
			}

			public Builder setOfferToken(String offerToken) {
				params.offerToken = offerToken;
				return this;
			}

			/**
			 * Checks nothing, where Play Billing's build requires product details, and an offer
			 * token for a subscription.
			 */
			public ProductDetailsParams build() {
				return params;
			}
		}
	}
}
