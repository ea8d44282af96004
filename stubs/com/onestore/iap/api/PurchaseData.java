/*
 * Stand-in for OneStore IAP's purchase (an app store; its SDK is not served), read from the JSON
 * that the purchase screen returns ({"productId": .., "orderId": ..}).
 */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String productId;
    private final String orderId;

    PurchaseData(String json) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        productId = purchase.getString("productId");
        orderId = purchase.getString("orderId");
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return productId + " " + orderId;
    }
}
