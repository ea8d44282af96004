/*
 * Stand-in for OneStore IAP's product details (an app store; its SDK is not served).
 */
package com.onestore.iap.api;

public class ProductDetail {
    private final String productId;
    private final String title;
    private final String price;

    ProductDetail(String productId, String title, String price) {
        this.productId = productId;
        this.title = title;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return productId + " " + title + " " + price;
    }
}
