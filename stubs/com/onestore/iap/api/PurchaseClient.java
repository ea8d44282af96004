/*
 * Stand-in for OneStore IAP's client (an app store; its SDK is not served). It connects and
 * supports billing; products come from the store catalogue; nothing is owned until the purchase
 * screen, started for result, returns a purchase ("purchaseData") to handlePurchaseData; a
 * consumed purchase is owned no more.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.Catalogue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PurchaseClient {
    private final Map<String, PurchaseData> owned = new LinkedHashMap<>();
    private PurchaseFlowListener purchaseFlowListener;

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public void connect(ServiceConnectionListener listener) {
        listener.onConnected();
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        listener.onSuccess();
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIdList, String productType, QueryProductsListener listener) {
        List<ProductDetail> details = new ArrayList<>();
        for (String productId : productIdList) {
            Catalogue product = Catalogue.find(productId);
            if (product != null) {
                details.add(new ProductDetail(product.id, product.title, String.valueOf(product.price)));
            }
        }
        if (details.isEmpty()) {
            listener.onError(IapResult.RESULT_ITEM_UNAVAILABLE);
        } else {
            listener.onSuccess(details);
        }
    }

    public boolean launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                           String productType, String developerPayload, String gameUserId,
                                           boolean promotionApplicable, PurchaseFlowListener listener) {
        if (Catalogue.find(productId) == null) {
            listener.onError(IapResult.RESULT_ITEM_UNAVAILABLE);
            return false;
        }
        purchaseFlowListener = listener;
        activity.startActivityForResult(new Intent("com.onestore.iap.PURCHASE").putExtra("productId", productId), requestCode);
        return true;
    }

    public boolean handlePurchaseData(Intent data) {
        String purchase = data == null ? null : data.getStringExtra("purchaseData");
        try {
            if (purchase == null) {
                purchaseFlowListener.onError(IapResult.RESULT_USER_CANCELED);
                return false;
            }
            PurchaseData purchaseData = new PurchaseData(purchase);
            owned.put(purchaseData.getProductId(), purchaseData);
            purchaseFlowListener.onSuccess(purchaseData);
            return true;
        } catch (JSONException e) {
            purchaseFlowListener.onError(IapResult.RESULT_USER_CANCELED);
            return false;
        }
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        if (owned.remove(purchaseData.getProductId()) == null) {
            listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
        } else {
            listener.onSuccess(purchaseData);
        }
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        listener.onSuccess(new ArrayList<>(owned.values()), productType);
    }
}
