package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing (no store exists here). It connects and answers unpaid: the
 * store holds no purchases, and every purchase flow ends as cancelled by the user. Only a test's
 * own call to addPurchase puts a purchase in the store.
 */
public class BillingClient {
	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	public static class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	static final List<Purchase> inapp = new ArrayList<>();
	static final List<Purchase> subs = new ArrayList<>();

	/** For tests only: a purchase the store now holds for the given product type. */
	public static synchronized void addPurchase(String productType, Purchase purchase) {
		purchases(productType).add(purchase);
	}

	static List<Purchase> purchases(String productType) {
		return ProductType.SUBS.equals(productType) ? subs : inapp;
	}

	final PurchasesUpdatedListener listener;

	BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			// No listener is required here, where the library's build throws without one.
			return new BillingClient(listener);
		}
	}

	static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void startConnection(BillingClientStateListener stateListener) {
		// Answers before startConnection returns, where the library reports setup asynchronously.
		stateListener.onBillingSetupFinished(ok());
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		List<Purchase> list;
		synchronized (BillingClient.class) {
			list = new ArrayList<>(purchases(params.productType));
		}
		responseListener.onQueryPurchasesResponse(ok(), list);
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> details = new ArrayList<>();
		// Details come back for every requested id, where the store returns only the products it
		// holds.
		for (QueryProductDetailsParams.Product p : params.productList) {
			details.add(new ProductDetails(p.productId, p.productType));
		}
		responseListener.onProductDetailsResponse(ok(), details);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// The listener hears this, with a null purchase list, before launchBillingFlow returns;
		// the library reports a flow's end later.
		listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
		return ok();
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		synchronized (BillingClient.class) {
			for (Purchase p : inapp) if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
			for (Purchase p : subs) if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
		}
		responseListener.onAcknowledgePurchaseResponse(ok());
	}
}
