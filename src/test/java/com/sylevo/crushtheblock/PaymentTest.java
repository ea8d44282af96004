package com.sylevo.crushtheblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @After
    public void shippedSettings() {
        // Host.settings is static and outlives a test, and JUnit fixes no test order, so without
        // clearing it the onestore choice would leak into whichever test runs next.
        Host.settings.clear();
    }

    @Test
    public void playStoreListsProductsAndNeverSellsToTheHost() {
        Host host = new Host();
        host.call("1", "Payment", "getSkuDetails", "{\"productId\":\"gem_100\"}");
        assertEquals("javascript: WG.Native._resolve('1','{\"value\":1200,\"string\":\"₩1,200\",\"currency\":\"KRW\","
                + "\"title\":\"보석 100개\",\"description\":\"보석 100개를 드립니다.\",\"symbol\":\"₩\"}')", host.lastUrl());
        host.call("2", "Payment", "isPurchased", "{\"productId\":\"gem_100\"}");
        assertEquals("javascript: WG.Native._resolve('2','false')", host.lastUrl());
        host.call("3", "Payment", "buy", "{\"productId\":\"gem_100\",\"isConsume\":true,\"developerPayload\":\"order-3\"}");
        // 32459 is the request code the Play purchase screen is started with, and the answer below
        // must use the same code to reach the purchase.
        assertEquals(32459, host.nextScreen());
        // A cancel carrying RESPONSE_CODE 1 reaches the page as purchaseFailed with the order's
        // developerPayload, 'order-3', and that code as a string.
        shadowOf(host.activity).callOnActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("javascript: WG.Native.payment.purchaseFailed('order-3','1')", host.lastUrl());
        host.call("4", "Payment", "buy", "{\"productId\":\"gem_999\",\"isConsume\":false,\"developerPayload\":\"order-4\"}");
        // gem_999 is absent from the catalogue, so the buy fails before any screen opens; contains
        // checks every loaded URL, not only the last.
        assertTrue(host.urls().contains("javascript: WG.Native.payment.purchaseFailed('order-4','101')"));
        host.call("5", "Payment", "getSkuDetails", "{\"productId\":\"gem_999\"}");
        // An unknown product resolves with the string null, and this reply is double-quoted,
        // unlike the single-quoted replies above, so the two cases build the URL differently.
        assertEquals("javascript: WG.Native._resolve(\"5\",\"null\")", host.lastUrl());
    }

    /**
     * Requires the next screen to be the OneStore one (RC_ONE_STORE), then answers it with
     * RESULT_OK and the given purchaseData JSON, as a successful OneStore purchase would.
     */
    private static void answerPurchase(Host host, String purchase) {
        assertEquals(MainActivity.RC_ONE_STORE, host.nextScreen());
        shadowOf(host.activity).callOnActivityResult(MainActivity.RC_ONE_STORE, Activity.RESULT_OK, new Intent().putExtra("purchaseData", purchase));
    }

    @Test
    public void oneStoreSellsConsumesAndListsPurchases() {
        // Set before the Host is built, so the activity starts with OneStore rather than the
        // default Play Store.
        Host.settings.put(R.string.useStore, "onestore");
        Host host = new Host();
        // Start-up asks OneStore whether billing is supported; this log line shows that check
        // succeeded.
        assertTrue(ShadowLog.getLogsForTag("WG-OneStore").stream().anyMatch(item -> item.msg.equals("isBillingSupportedAsync onSuccess")));
        host.call("1", "Payment", "getSkuDetails", "{\"productId\":\"gem_500\"}");
        // From OneStore gem_500 comes back with an empty description, while the value and currency
        // fields keep the same shape as with the Play Store.
        assertEquals("javascript: WG.Native._resolve('1','{\"value\":5500,\"string\":\"₩5,500\",\"currency\":\"KRW\","
                + "\"title\":\"보석 500개\",\"description\":\"\",\"symbol\":\"₩\"}')", host.lastUrl());
        host.call("2", "Payment", "buy", "{\"productId\":\"gem_500\",\"isConsume\":false,\"developerPayload\":\"order-2\"}");
        answerPurchase(host, "{\"productId\":\"gem_500\",\"orderId\":\"ONE-2\"}");
        assertEquals("javascript: WG.Native.payment.purchased('gem_500','ONE-2')", host.lastUrl());
        host.call("3", "Payment", "buy", "{\"productId\":\"gem_100\",\"isConsume\":true,\"developerPayload\":\"order-3\"}");
        answerPurchase(host, "{\"productId\":\"gem_100\",\"orderId\":\"ONE-3\"}");
        assertEquals("javascript: WG.Native.payment.purchased('gem_100','ONE-3')", host.lastUrl());
        // gem_500 was bought with isConsume false and stays owned, so true; gem_100 below had
        // isConsume true and was consumed, so false.
        host.call("4", "Payment", "isPurchased", "{\"productId\":\"gem_500\"}");
        assertEquals("javascript: WG.Native._resolve('4','true')", host.lastUrl());
        host.call("5", "Payment", "isPurchased", "{\"productId\":\"gem_100\"}");
        assertEquals("javascript: WG.Native._resolve('5','false')", host.lastUrl());
    }

    @Test
    public void oneStoreReportsPurchasesThatFail() {
        Host.settings.put(R.string.useStore, "onestore");
        Host host = new Host();
        host.call("1", "Payment", "buy", "{\"productId\":\"gem_100\",\"isConsume\":false,\"developerPayload\":\"order-1\"}");
        // RESULT_OK without a purchaseData extra still counts as a failure, reported with code 1.
        shadowOf(host.activity).callOnActivityResult(host.nextScreen(), Activity.RESULT_OK, new Intent());
        assertEquals("javascript: WG.Native.payment.purchaseFailed('order-1','1')", host.lastUrl());
        host.call("2", "Payment", "buy", "{\"productId\":\"gem_999\",\"isConsume\":false,\"developerPayload\":\"order-2\"}");
        // On OneStore an unknown product fails with code 4 rather than the 101 seen with the Play
        // Store.
        assertTrue(host.urls().contains("javascript: WG.Native.payment.purchaseFailed('order-2','4')"));
    }
}
