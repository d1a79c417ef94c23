/*
 * Wraps the Play Billing client for one activity and reports results to Unity. purchase and
 * restore record the requested mode, build a fresh client and connect; only a successful setup
 * callback goes on to purchase(), which runs either restoreAsync or purchaseAsync. A purchase goes
 * from the product details query to the billing flow and then to onPurchasesUpdated, which hands
 * each purchase to handlePurchase for acknowledgement and a PURCHASE_SUCCESS message. The fields
 * productId, productType and restore carry state between these asynchronous steps, so a new call
 * changes what pending callbacks will use.
 */
package com.norvilix.unityext.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.norvilix.unityext.IUnityAct;
import com.norvilix.unityext.external.UnityMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener, ConsumeResponseListener {
    static final String TAG = BillingManager.class.getSimpleName();

    BillingClient mBillingClient;
    SharedPreferences option;
    SharedPreferences.Editor editor;
    public enum connectStatusTypes{waiting/*대기중*/, connected/*연결완료*/,fail/*연결실패*/,disconnected/* 끊김*/}
    /**
     * Only the connection callbacks change this; it starts as waiting and is not reset when a new
     * connection begins.
     */
    public connectStatusTypes connectStatus = connectStatusTypes.waiting;
    Activity mActivity;

    String productId, punchName = "";    // 구매할 제품 아이디
    /**
     * onResume queries this type too, so it follows the most recent purchase request and defaults
     * to subscriptions.
     */
    String productType = "subs";
    boolean restore = false;
    private ConsumeResponseListener mConsumResListnere;

    public List<SkuDetails> mSkuDetails;
    IUnityAct mUnityActivity;

    /**
     * The private option preferences are opened here, and onPurchasesUpdated reuses the editor.
     */
    public BillingManager(IUnityAct unityActivity)
    {
        mUnityActivity = unityActivity;
        mActivity = mUnityActivity.getActivity();
        option = mActivity.getSharedPreferences("option" , Context.MODE_PRIVATE);
        editor = option.edit();
    }

    //----------------------------------------------------------------------
    // Purchase API.
    public void purchase(String productId, boolean subscription){
        // Cleared so that the connection callback goes to purchaseAsync rather than restoreAsync.
        restore = false;

        this.productId = productId;
        // 소모품이 아닐 경우 정기 결제로 처리한다.
        productType = subscription?"subs":"inapp";
        Log.i(TAG, "purchase productId=" + productId + ", subscription=" + subscription);

        createBillingClient();
        establishConnection();
    }
    public void restore(){
        restore = true;
        createBillingClient();
        establishConnection();
    }

    // Handles purchased items that are not acknowledged yet.
    public void onResume(){
        // There is nothing to recover until purchase or restore has created a client.
        if(mBillingClient == null) return;
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build() ,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        Log.e(TAG, "onQueryPurchasesResponse="+billingResult.getResponseCode());

                        if(billingResult.getResponseCode () == BillingClient.BillingResponseCode.OK){
                            for (Purchase p : list) {
                                if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    if(!p.isAcknowledged()){
                                        // handlePurchase acknowledges the purchase and also sends
                                        // PURCHASE_SUCCESS, so an unacknowledged purchase is
                                        // reported to Unity again on resume.
                                        handlePurchase(p);
                                    }
                                }
                            }
                        }
                    }
                });
    }
    //----------------------------------------------------------------------
    // Connection
    private void createBillingClient() {
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Calls createBillingClient again, so this client replaces the one the caller just built, with
     * this object as the listener.
     */
    private void establishConnection() {
        createBillingClient();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e(TAG, "respCode=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectStatus = connectStatusTypes.connected;
                    Log.e(TAG, "connected...");
                    // A successful setup is the only trigger for the actual work; after a failed
                    // setup the request is dropped once the toast is shown.
                    purchase();
                } else {
                    // Google Play 서버에 연결 실패.
                    connectStatus = connectStatusTypes.fail;
                    Log.i(TAG, "connected... fail ");
                    String msg = "구글 결제 서버 접속에 실패하였습니다.(" + billingResult.getResponseCode() + ")";
                    showToast(msg);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is attempted; the next purchase or restore builds a new client.
                connectStatus = connectStatusTypes.disconnected;
                Log.i(TAG, "disconnected ");
                showToast("구글 결제 서버와 접속이 끊어졌습니다.");
            }
        });
    }

    private void showToast(final String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String outToken) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            Log.i(TAG, "사용끝 + " + outToken);
        }
        else{
            Log.i(TAG, "소모에 실패 " + billingResult.getResponseCode() + " 대상 상품 " + outToken);

        }
    }


    /**
     * Subscriptions need an offer token, and the first listed offer is always used; in-app
     * products need only their details.
     */
    void launchPurchaseFlow(ProductDetails productDetails){

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS)){

            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build());
        }
        else{
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
        }


        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();


        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);

    }
    //----------------------------------------------------------------------
    // Purchase

    private void purchase() {
        // Chooses the path from the restore flag set by the public entry point.
        if(restore){
            restoreAsync();
        }else{
            purchaseAsync();
        }

    }

    /**
     * Collects JSON array text across both nested queries and is reset at the start of each
     * restore.
     */
    String restoreValue = "";
    private void restoreAsync() {

        // Subscriptions are queried first, and the in-app query runs inside that callback, so both
        // sets reach restoreValue before the single report.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        Log.e(TAG, "onQueryPurchasesResponse=" + billingResult.getResponseCode());
                        restoreValue = "";

                        if(billingResult.getResponseCode () == BillingClient.BillingResponseCode.OK) {

                            for (Purchase purchase : list) {
                                Log.e(TAG, "restoreAsync purchase::: " + purchase.getOrderId());
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (purchase.isAcknowledged()) {
                                        // The first receipt opens the array with a bracket and
                                        // later ones get a leading comma; the closing bracket is
                                        // added once, after the in-app query.
                                        if (restoreValue.isEmpty())
                                            restoreValue = "[" + getReceiptJson(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
                                        else
                                            restoreValue += "," + getReceiptJson(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
                                    }
                                }
                            }
                        }

                        // Runs even when the subscription query failed, so in-app receipts can
                        // still be restored.
                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build() ,
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                        Log.e(TAG, "onQueryPurchasesResponse="+billingResult.getResponseCode());
                                        if(billingResult.getResponseCode () == BillingClient.BillingResponseCode.OK) {
                                            // Process the result.

                                            for (Purchase purchase : list) {
                                                Log.e(TAG, "restoreAsync purchase::: " + purchase.getOrderId());
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                    if (purchase.isAcknowledged()) {
                                                        if (restoreValue.isEmpty())
                                                            restoreValue = "[" + getReceiptJson(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
                                                        else
                                                            restoreValue += "," + getReceiptJson(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
                                                    }
                                                }
                                            }
                                        }
                                        // With no acknowledged purchases, Unity gets RESTORE_END
                                        // with an empty string instead of a JSON object.
                                        if(restoreValue.isEmpty())
                                            mUnityActivity.unitySendMessage(UnityMessage.RESTORE_END, "");
                                        else {
                                            // Receipts r1 and r2 become {"result":[r1,r2]}; every
                                            // backslash is then removed, including the escapes
                                            // that JSONObject.toString adds.
                                            restoreValue += "]";
                                            restoreValue = String.format("{\"result\":%s}", restoreValue);
                                            final String res = restoreValue.replace("\\", "");
                                            Log.e(TAG, "restore value::: " + res);
                                            mUnityActivity.unitySendMessage(UnityMessage.RESTORE_END, res);
                                        }
                                    }
                                });
                    }
                });
    }
    /**
     * Queries details for the stored productId and productType only. launchPurchaseFlow runs only
     * for a returned entry whose id matches, so an unknown id ends without any message to Unity.
     */
    private void purchaseAsync() {

        Log.e(TAG, "--------------------------------------------------------------");

        QueryProductDetailsParams.Product product =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(product);
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // process returned productDetailsList

                        for(ProductDetails detail : productDetailsList)
                        {
                            Log.e(TAG,"product detail:: " + detail.getProductId() + ", "+ detail.getProductType() + ", " + detail.getName());
                            if(detail.getProductId().equals(productId))
                            {
                                launchPurchaseFlow(detail);
                            }
                        }
                    }
                }
        );
    }
    //----------------------------------------------------------------------
    //Billing Listener
    //
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // An OK status with a null list falls through to the final else branch, which clears
        // isBill.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.i(TAG, "구매 성공>>>"+billingResult.getDebugMessage());

             for (Purchase purchase : purchases) {
                handlePurchase(purchase);

                Log.i(TAG,"성공값="+ purchase.getPurchaseToken());

                 try {
                     Log.e(TAG,"getOriginalJson="+purchase.getOriginalJson());
                     JSONObject object = new JSONObject( purchase.getOriginalJson());
                     String sku = "";

                     // Only the last SKU survives the loop, so a purchase with several SKUs is
                     // compared by its final entry.
                     for(String s : purchase.getSkus())
                     {
                         sku = s;
                         Log.e(TAG,"SKU="+sku);
                     }

                     // Throws JSONException when purchaseToken is absent, which skips the
                     // preference writes and the commit for this purchase.
                     object.getString("purchaseToken");
                     // Purchase time, auto-renew flag and token are stored only when the SKU
                     // equals punchName, but the commit runs either way.
                     if(sku.equals(punchName)) {

                             editor.putLong("billTimeStamp", (long) object.getLong("purchaseTime"));
                             editor.putBoolean("isBill", (boolean) object.getBoolean("autoRenewing"));
                             editor.putString("token", purchase.getPurchaseToken());

                     }
                         editor.commit();
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "결제 취소");
            // Cancellation and every unhandled error code set isBill to false; an already-owned
            // item only shows a dialog that points the user to restore.
            editor = option.edit();
            // subscribe 관련 설정
            editor.putBoolean("isBill", false);
            editor.commit();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.i(TAG, "이미 구매");

            new AlertDialog.Builder(mActivity).setTitle("구매")
                    .setMessage
                            ("이미 구매완료된 콘텐츠 입니다. 메인 > 설정 > 구매복원 버튼을 눌러 구매복원 진행 후 이용 바랍니다.").setPositiveButton("확인",null).show();
        } else {
            // Handle any other error codes.
            Log.i(TAG, "오류 코드=" + billingResult.getResponseCode());
            editor = option.edit();
            // subscribe 관련 설정
            editor.putBoolean("isBill", false);
            editor.commit();
        }
    }

    /**
     * Only the PURCHASED state is reported; pending and other states are only logged.
     * Acknowledgement is asynchronous and its result is only logged, while purchaseResult sends
     * the success message right away without waiting for it.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        Log.e(TAG,"getResponseCode="+billingResult.getResponseCode());
                    }
                });
            }
            purchaseResult(purchase.getOrderId(),purchase.getOriginalJson(), purchase.getSignature());
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e(TAG, "//구매 유예");
        } else {
            Log.e(TAG, "//구매확정 취소됨(기타 다양한 사유...)");
        }
    }

    /**
     * Produces {"data":<parsed original JSON>,"signature":sig}; if originalJson does not parse,
     * the exception is printed and {} is returned.
     */
    String getReceiptJson(String workid, String originalJson, String signature)
    {

        JSONObject obj = new JSONObject();
        try
        {
            obj.accumulate("data", new JSONObject(originalJson));
            obj.accumulate("signature", signature);
        }
        catch(Exception e){e.printStackTrace();}
        return obj.toString();
    }

    /**
     * Sends nothing when the JSON or the signature is null. Otherwise it wraps one receipt as
     * {"result":[receipt]}, the same shape restore uses, and strips backslashes in the same way.
     */
    void purchaseResult(String workid, String originalJson, String signature)
    {
        Log.e(TAG,originalJson +":"+ originalJson+":"+signature);

        if(originalJson!= null && signature!= null)
        {
            String value = getReceiptJson(workid, originalJson, signature);
            value = String.format("{\"result\":%s}", "[" + value +"]");

            String res = value.replace("\\", "");

            mUnityActivity.unitySendMessage(UnityMessage.PURCHASE_SUCCESS, res);
        }
    }
}
