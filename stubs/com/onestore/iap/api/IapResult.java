/*
 * Stand-in for OneStore IAP's result codes (an app store; its SDK is not served).
 */
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED(1),
    RESULT_ITEM_UNAVAILABLE(4),
    RESULT_ITEM_NOT_OWNED(8);

    private final int code;

    IapResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
