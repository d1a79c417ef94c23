/*
 * Request codes passed with activity launches so that a returned result can be matched to its
 * flow. OStorePurchase branches on the purchase and restore codes, and ContentsPlayer launches its
 * players with the player codes.
 */
package com.norvilix.unityext.util;

public class Constants {
	public final static int REQUEST_CODE_PURCHASE = 10001;					//개별구매 결제
	public final static int REQUEST_CODE_SUBSCRIPTION = 10002;				//정기구매
	public final static int REQUEST_CODE_RESTORE = 10003;					//전체항목 조회
	public final static int REQUESTCODE_WELRIREX_PLAYER = 1008;
	public final static int REQUESTCODE_ANGEL_PLAYER = 1009;
}
