/*
 * Contract through which the activity drives any store: start a purchase from a descriptor string,
 * restore purchases, and pass on activity results and resume events.
 */
package com.norvilix.unityext.purchase;

import android.content.Intent;

public interface IPurchase {
	public void purchase(String purchaseInfoStrings);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onResume();
	public void restore();
}
