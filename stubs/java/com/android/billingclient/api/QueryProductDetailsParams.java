package com.android.billingclient.api;

import java.util.List;

/** Part of the Google Play Billing stand-in (see BillingClient). */
public class QueryProductDetailsParams {
	List<Product> productList;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		final QueryProductDetailsParams params = new QueryProductDetailsParams();

		public Builder setProductList(List<Product> productList) {
			params.productList = productList;
			return this;
		}

		/**
		 * Any list builds here, even a null one or one that mixes types, where Play Billing's
		 * build rejects these.
		 */
		public QueryProductDetailsParams build() {
			return params;
		}
	}

	public static class Product {
		String productId;
		String productType;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			final Product product = new Product();

			public Builder setProductId(String productId) {
				product.productId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				product.productType = productType;
				return this;
			}

			public Product build() {
				return product;
			}
		}
	}
}
