/*
 * Bridges store purchases and restores between the host activity and Unity. purchase splits a
 * "%"-separated product string, may show a confirmation dialog on the main thread, and then asks
 * the activity to start the store flow. The activity passes the store's answer back through
 * onActivityResult, which reads the "RESULT" JSON and sends a PurchaseSuccess or PurchaseRestore
 * message to Unity. The fields split by purchase are kept in pid, and getReceiptJson reads them
 * later, so a purchase result is always paired with the fields of the most recent purchase call.
 */
package com.norvilix.unityext.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.skplanet.dev.guide.pdu.Response;
import com.norvilix.unityext.IUnityAct;
import com.norvilix.unityext.R;
import com.norvilix.unityext.config.AppConfig;
import com.norvilix.unityext.util.Constants;
import com.norvilix.unityext.util.ULog;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OStorePurchase extends BasePurchase {
	/**
	 * Received Data Tag
	 */
	public final static String INTENTKEY_INAPPPURCHASE_INFOS = "inapppurchase_name"; // 구매정보 리턴
	public final static String INTENTKEY_IS_PURCHASE_MODE = "is_purchase_mode"; // 구매 or 복원
	/**
	 * A restored product is reported only if its status code equals this exact string; every other
	 * status is skipped.
	 */
	private final static String PURCHASED_ITEM_STATUS = "PH00"; // 구매성공상태
	/**
	 * Fields of the last purchase string. Index 1 becomes the receipt's metaId, and indexes 2 and
	 * 3 form the dialog text.
	 */
	String[] pid;
	String nid = "";
	
	public OStorePurchase(IUnityAct mainActivity) {
		super(mainActivity);
	}

	@Override
	public void purchase(final String productId) {
		
		// Example: "a%b%c%d" splits into four fields, so a dialog is shown with the text "d" +
		// purchase message + newline + "c". With fewer than four fields the store flow starts at
		// once, with no dialog.
		pid = productId.split("%");
		nid = pid[0];
		ULog.e( this.getClass().getSimpleName(), productId + ":" + pid.length);
		if( pid.length >= 4 ) {
			// Posting to the main looper means the dialog is always built on the UI thread,
			// whatever thread purchase was called from.
			new Handler(mainActivity.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					String text = pid[3] + mainActivity.getString(R.string.purchase_message_tstore) +"\n"+ pid[2];
					new AlertDialog.Builder(mainActivity.getActivity())
					.setTitle(R.string.popup_info)
					.setMessage(text)
					.setCancelable(false)
					.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The whole productId, "%" parts included, is passed on, not just
							// pid[0].
							mainActivity.ostorePurchase(true, productId, Constants.REQUEST_CODE_PURCHASE);
							
						}
					})
					.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
			});
		} else {
			mainActivity.ostorePurchase(true, productId, Constants.REQUEST_CODE_PURCHASE);
		}
	}

	@Override
	public void restore() {
		// Restore has no product; the restore request code is what onActivityResult later uses to
		// pick the restore branch.
		mainActivity.ostorePurchase(false, null, Constants.REQUEST_CODE_RESTORE);
	}

	@Override
	public void onResume() {
	}

	/**
	 * @param requestCode  값	REQUEST_CODE_PURCHASE, REQUEST_CODE_SUBSCRIPTION,	REQUEST_CODE_RESTORE
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a result with a "RESULT" string extra is parsed. Otherwise Unity gets an empty
		// PurchaseRestore, even when the request was a purchase.
		if( data != null && data.getExtras() != null && data.getExtras().getString("RESULT") != null ) {
			//결제 전문(JSON 형식으로 전문 리턴)
			String result = data.getExtras().getString("RESULT");
			ULog.e("RESULT>>>>", ">>>>"+result);


			if( requestCode == Constants.REQUEST_CODE_RESTORE ) {
				GsonBuilder gsonBuilder = new GsonBuilder();
				// This adapter returns the element unchanged, so fields of Response typed as
				// JsonElement keep the raw JSON tree.
				gsonBuilder.registerTypeAdapter(JsonElement.class, new JsonDeserializer<JsonElement>(){
					@Override
					public JsonElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
						return json;
					}
				});
				
				Response data_ = gsonBuilder.create().fromJson(result, Response.class);
				
				
				JSONObject data2setSend = new JSONObject();
				JSONArray restoreJA = new JSONArray();
				// Builds {"restore":[{"receipt":{"productId":id}}, ...]} with one entry for each
				// product whose status matches.
				for (Response.Product product : data_.result.product) {
					ULog.e("processing", product.id+"/"+product.name+"/"+product.kind);
					if( product.status.code.compareTo(PURCHASED_ITEM_STATUS) != 0) {
						continue;
					}
					
					try {
						JSONObject restoreJO = new JSONObject();
						JSONObject receiptJO = new JSONObject();
						restoreJO.put("receipt", receiptJO);
						receiptJO.put("productId", product.id);
						restoreJA.put(restoreJO);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				try {
					data2setSend.accumulate("restore", restoreJA);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String restoreStr = data2setSend.toString();
				ULog.e("123151", restoreStr);
				// An empty list is sent as an empty string rather than {"restore":[]}, so Unity
				// gets the same signal as a missing result.
				if( restoreJA.length() == 0) {
					mainActivity.unitySendMessage("PurchaseRestore", "");
				} else {
					mainActivity.unitySendMessage("PurchaseRestore", restoreStr);
				}
			} else if( requestCode == Constants.REQUEST_CODE_PURCHASE ) {
				// The receipt is also kept in AppConfig.purchaseData. The message is the receipt
				// JSON, then ":", then the dev-mode flag, for example "{...}:false".
				AppConfig.purchaseData = getReceiptJson(result).toString();
				ULog.e("Unity", "appAget.purchaseData : " + AppConfig.purchaseData);
				mainActivity.unitySendMessage("PurchaseSuccess"
						, AppConfig.purchaseData + ":" + AppConfig.isOstorePurchaseDevMode());
			} else {
				ULog.e("Unity", "OStore purchase failed!!");
			}
		} else {
			ULog.e("Unity", "data getExtras is null");
			mainActivity.unitySendMessage("PurchaseRestore", "");
		}
	}

	/**
	 * Reads only the first element of the "product" array. Any parse failure is printed and the
	 * receipt built so far is returned, so the result may be partial or "{}".
	 */
	JSONObject getReceiptJson(String result) {
		JSONObject receiptJO = new JSONObject();
		
		try {
			JSONObject productResultListJO = new JSONObject( result );
			
			JSONArray products = productResultListJO.getJSONArray("product");
			JSONObject productJO = products.getJSONObject(0);
			
			
			receiptJO.put("appId", productJO.getString("appid"));// 스토어아이디
			// metaId comes from pid[1], the second field of the last purchase call, not from the
			// store's reply.
			receiptJO.put("metaId", pid[1]);// 구매 상품 ID
			receiptJO.put("purchaseDate", productJO.getString("log_time"));			
			receiptJO.put("bpInfo", productJO.getString("bp_info"));// 청구정보
			receiptJO.put("tid", productJO.getString("tid"));
			receiptJO.put("productName", productJO.getString("detail_pname"));
			receiptJO.put("metaType", "P");
			receiptJO.put("productId", productJO.getString("product_id"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return receiptJO;
	}
}
