package com.android.billingclient.api;

/** Part of the Google Play Billing stand-in: only named by BillingManager, never filled. */
public class SkuDetails {
}
