/*
 * Connects to the ONE store in-app purchase service and answers the game page's purchase requests
 * through it. The constructor creates and connects the PurchaseClient, and each successful
 * connection triggers a billing-support check. getSkuDetails, buy, isPurchased and consume each
 * call one asynchronous PurchaseClient method with API version 5 and an anonymous listener.
 * Results go back to the page by loading javascript: URLs into the activity's WebView that call
 * WG.Native functions, passing the caller's uniqueId so the page can match each answer to its
 * request. Of the error callbacks, only buy's onError reports to the page; the rest only write to
 * the log.
 */
package com.sylevo.crushtheblock;

import android.util.Log;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStore {

    private MainActivity activity;
    /**
     * Created once in the constructor and shared by every method, so each request goes through the
     * same connection.
     */
    private PurchaseClient purchaseClient;
    private String TAG = "WG-OneStore";
    /**
     * Passed as the first argument of every PurchaseClient call in this class.
     */
    private int IAP_API_VERSION = 5;

    /**
     * The license key is read from string resources; connect returns at once and the outcome
     * arrives later through connectionListener.
     */
    public OneStore(MainActivity _activity) {
        this.activity = _activity;
        PurchaseClient.ServiceConnectionListener connectionListener = new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                Log.d(TAG, "연결되었습니다");
                // Runs on every successful connection, including reconnects, and its result is
                // only logged.
                isBillingSupportedAsync();
            }

            @Override
            public void onDisconnected() {
                Log.d(TAG, "연결 안됨");
            }

            @Override
            public void onErrorNeedUpdateException() {
                // Hands control to the library's update or install flow for the store's service
                // app on the same activity.
                PurchaseClient.launchUpdateOrInstallFlow(_activity);
            }
        };
        purchaseClient = new PurchaseClient(_activity, this.activity.getString(R.string.onestore_license_key));
        purchaseClient.connect(connectionListener);

    }

    /**
     * Nothing is stored from the answer, so no other method depends on this check having
     * succeeded.
     */
    public void isBillingSupportedAsync() {
        PurchaseClient.BillingSupportedListener billingSupportedListener = new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "isBillingSupportedAsync onSuccess");
            }

            @Override
            public void onError(IapResult result) {
                Log.e(TAG, "isBillingSupportedAsync onError, " + result.toString());
            }

            @Override
            public void onErrorRemoteException() {
                Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            }

            @Override
            public void onErrorSecurityException() {
                Log.e(TAG, "isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            }

            @Override
            public void onErrorNeedUpdateException() {
                Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            }
        };
        this.purchaseClient.isBillingSupportedAsync(IAP_API_VERSION, billingSupportedListener);
    }

    /**
     * Reads productId from jsonString before any query is started; malformed JSON or a missing key
     * throws JSONException to the caller and no listener ever fires.
     */
    public void getSkuDetails(String jsonString, final String uniqueId) throws JSONException {
        PurchaseClient.QueryProductsListener queryProductsListener = new PurchaseClient.QueryProductsListener() {
            @Override
            public void onSuccess(List<ProductDetail> productDetails) {
                Log.d(TAG, "queryProductsAsync onSuccess, " + productDetails.toString());
                // Only one id is queried, so only the first entry is read; an empty list throws
                // IndexOutOfBoundsException here.
                ProductDetail productDetail = productDetails.get(0);

                JSONObject skuDetail = new JSONObject();
                // The price string is parsed as a whole number and grouped with US separators,
                // e.g. "1200" becomes 1200 and then "1,200", so "string" ends up as the won sign
                // plus "1,200". A price that is not a plain integer string throws
                // NumberFormatException.
                int price = Integer.parseInt(productDetail.getPrice());
                NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
                String priceText = df.format(price);

                try {
                    // Currency and symbol are fixed to Korean won and the description is always
                    // empty, so the page receives the same field set that Payment.getSkuDetails
                    // sends.
                    skuDetail.put("value", Integer.parseInt(productDetail.getPrice()));
                    skuDetail.put("string", "\u20A9" + priceText);
                    skuDetail.put("currency", "KRW");
                    skuDetail.put("title", productDetail.getTitle());
                    skuDetail.put("description", "");
                    skuDetail.put("symbol", "\u20A9");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // The JSON text is embedded inside single quotes of a JavaScript call, so _resolve
                // gets the uniqueId and the product object as a string.
                activity.getWebView().loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','"+skuDetail.toString()+"')");
            }

            @Override
            public void onErrorRemoteException() {
                Log.e(TAG, "queryProductsAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            }

            @Override
            public void onErrorSecurityException() {
                Log.e(TAG, "queryProductsAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            }

            @Override
            public void onErrorNeedUpdateException() {
                Log.e(TAG, "queryProductsAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            }

            @Override
            public void onError(IapResult result) {
                Log.e(TAG, "queryProductsAsync onError, " + result.toString());
            }
        };
        JSONObject jsonData = new JSONObject(jsonString);
        String productId = jsonData.getString("productId");
        String productType = IapEnum.ProductType.IN_APP.getType();
        ArrayList<String> productIdList = new ArrayList<>();

        // A one-element list restricts the query to the requested product of the IN_APP type.
        productIdList.add(productId);
        this.purchaseClient.queryProductsAsync(IAP_API_VERSION, productIdList, productType, queryProductsListener);
    }

    /**
     * productId, isConsume and developerPayload must all be present, otherwise JSONException is
     * thrown before the purchase flow starts.
     */
    public void buy(String productData) throws JSONException {
        JSONObject jsonData = new JSONObject(productData);
        String productId = jsonData.getString("productId");
        final Boolean isConsume = jsonData.getBoolean("isConsume");
        final String developerPayload = jsonData.getString("developerPayload");
        PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                Log.d(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
                // Consumption is asynchronous, so the page is told about the purchase below
                // without waiting for consume to finish.
                if(isConsume){
                    consume(purchaseData);
                }
                activity.getWebView().loadUrl("javascript: WG.Native.payment.purchased('" + purchaseData.getProductId() + "','" + purchaseData.getOrderId() + "')");
            }

            @Override
            public void onError(IapResult result) {
                // The page gets the request's developerPayload and the library's result code,
                // letting it tell which purchase failed and why.
                activity.getWebView().loadUrl("javascript: WG.Native.payment.purchaseFailed('" + developerPayload + "','"+result.getCode()+"')");
                Log.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
            }

            @Override
            public void onErrorRemoteException() {
                Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            }

            @Override
            public void onErrorSecurityException() {
                Log.e(TAG, "launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            }

            @Override
            public void onErrorNeedUpdateException() {
                Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            }
        };
        // Starts the store's purchase screen for productId as an IN_APP product with request code
        // MainActivity.RC_ONE_STORE; the result arrives in purchaseFlowListener.
        this.purchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, activity, MainActivity.RC_ONE_STORE, productId, "", IapEnum.ProductType.IN_APP.getType(), developerPayload, "", false, purchaseFlowListener);
    }

    /**
     * Gives other code direct access to the same connected client.
     */
    public PurchaseClient getPurchaseClient(){
        return this.purchaseClient;
    }

    /**
     * The outcome of consumption is only logged; callers get no success or failure signal.
     */
    public void consume(PurchaseData purchaseData){
        PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                Log.d(TAG, "consumeAsync onSuccess, " + purchaseData.toString());
            }
            @Override
            public void onErrorRemoteException() {
                Log.e(TAG, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            }
            @Override
            public void onErrorSecurityException() {
                Log.e(TAG, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            }
            @Override
            public void onErrorNeedUpdateException() {
                Log.e(TAG, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            }
            @Override
            public void onError(IapResult result) {
                Log.e(TAG, "consumeAsync onError, " + result.toString());
            }
        };
        this.purchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, consumeListener);
    }

    /**
     * Asks for all IN_APP purchases and answers the page with 'true' or 'false' for the single
     * productId read from productData.
     */
    public void isPurchased(String productData, final String uniqueId) throws JSONException {
        JSONObject jsonData = new JSONObject(productData);
        final String productId = jsonData.getString("productId");

        PurchaseClient.QueryPurchaseListener queryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                Boolean purchased = false;
                // For example, with purchases for "a" and "b" and productId "b", 'true' is sent
                // once and the loop stops; an empty list sends nothing here.
                for(PurchaseData purchaseData : purchaseDataList) {
                    if(purchaseData.getProductId().equals(productId)){
                        activity.getWebView().loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','true')");
                        purchased = true;
                        break;
                    }
                }
                // Reached with purchased still false when no entry matched, including an empty
                // list, so every successful query resolves exactly once.
                if(purchased == false){
                    activity.getWebView().loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','false')");
                }
            }
            @Override
            public void onErrorRemoteException() {
                Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            }
            @Override
            public void onErrorSecurityException() {
                Log.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            }
            @Override
            public void onErrorNeedUpdateException() {
                Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            }
            @Override
            public void onError(IapResult result) {
                Log.e(TAG, "queryPurchasesAsync onError, " + result.toString());
            }
        };

        String productType = IapEnum.ProductType.IN_APP.getType();
        this.purchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, queryPurchaseListener);
    }
}
