/*
 * Handles Google Play billing through the anjlab BillingProcessor, which calls back into this
 * class as its IBillingHandler. buy stores the request's developerPayload in a field, and
 * onProductPurchased or onBillingError later reports the outcome to the page through
 * WG.Native.payment and clears that field. isPurchased and getSkuDetails answer at once through
 * WG.Native._resolve using the processor's local state.
 */
package com.sylevo.crushtheblock;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment implements BillingProcessor.IBillingHandler {
    private MainActivity activity;
    private BillingProcessor billingProcessor;
    /**
     * Holds the payload of the most recent buy call until its outcome callback runs; a newer buy
     * overwrites it.
     */
    private String developerPayload;

    public Payment(MainActivity _activity) {
        this.activity = _activity;

        billingProcessor = new BillingProcessor(activity, activity.getString(R.string.payment_key), this);
        billingProcessor.initialize();
    }

    public void buy(String productData) throws JSONException {
        JSONObject jsonData = new JSONObject(productData);

        String productId = jsonData.getString("productId");
        Boolean isConsume = jsonData.getBoolean("isConsume");
        developerPayload = jsonData.getString("developerPayload");

        // Three cases: owned and consumable means consume, then buy again; not owned means buy;
        // owned and not consumable does nothing, and the page gets no callback.
        Boolean purchased = billingProcessor.isPurchased(productId);
        if (purchased && isConsume) {
            billingProcessor.consumePurchase(productId);
            billingProcessor.purchase(activity, productId);
        } else if (purchased == false) {
            billingProcessor.purchase(activity, productId);
        }
    }

    public BillingProcessor getBillingProcessor() {
        return this.billingProcessor;
    }

    public void isPurchased(String productData, final String uniqueId) throws JSONException {
        JSONObject jsonData = new JSONObject(productData);
        final String productId = jsonData.getString("productId");
        Boolean purchased = billingProcessor.isPurchased(productId);
        // The Boolean becomes the text "true" or "false" inside the quoted JavaScript argument.
        activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + uniqueId + "','" + purchased.toString() + "')");
    }

    public void consumePurchase(String productData) throws JSONException {
        JSONObject jsonData = new JSONObject(productData);
        String productId = jsonData.getString("productId");
        billingProcessor.consumePurchase(productId);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) { //구매 성공
        String orderId = details.purchaseInfo.purchaseData.orderId;
        activity.getWebView().loadUrl("javascript: WG.Native.payment.purchased('" + productId + "','" + orderId + "')");
        developerPayload = null;
    }

    @Override
    public void onPurchaseHistoryRestored() { //복원 성공
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) { //결제 오류 발생
        // If no buy set developerPayload, the concatenation inserts the text "null".
        activity.getWebView().loadUrl("javascript: WG.Native.payment.purchaseFailed('" + developerPayload + "','" + errorCode + "')");
        developerPayload = null;
    }

    @Override
    public void onBillingInitialized() {
    }


    public void getSkuDetails(String productData, final String uniqueId) throws JSONException {
        JSONObject jsonData = new JSONObject(productData);
        String productId = jsonData.getString("productId");
        SkuDetails skuDetails = billingProcessor.getPurchaseListingDetails(productId);
        // The symbol is looked up from the ISO currency code, so its form depends on the device's
        // default locale.
        String symbol = Currency.getInstance(skuDetails.currency).getSymbol();
        JSONObject skuDetail = new JSONObject();
        skuDetail.put("value", skuDetails.priceValue);
        skuDetail.put("string", skuDetails.priceText);
        skuDetail.put("currency", skuDetails.currency);
        skuDetail.put("title", skuDetails.title);
        // Each newline becomes a backslash plus n; toString then escapes that backslash, and the
        // JavaScript string literal removes one level, so the page's JSON text contains an escaped
        // newline instead of a raw line break.
        skuDetail.put("description", skuDetails.description.replace("\n", "\\n"));
        skuDetail.put("symbol", symbol);
        activity.getWebView().loadUrl("javascript: WG.Native._resolve('" + uniqueId + "','" + skuDetail.toString() + "')");
    }
}
