/*
 * Builds the app once through Host and checks its start-up state: a portrait fullscreen window, a
 * visible loading view, and the WebView wired to a Bridge exposed as "Android" and a
 * WGWebViewClient. It also checks the native modules registered in HtoA, a subscription to the
 * common topic logged under FirebaseMessaging, and Host's clientLoaded check.
 */
package com.sylevo.crushtheblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithLoadingViewBridgeAndModules() {
        Host host = new Host();
        MainActivity activity = host.activity;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        assertNotNull(activity.findViewById(R.id.description));
        assertNotNull(activity.getProgressBar());
        // The name "Android" is the one page scripts must use to reach the Bridge, so renaming the
        // interface breaks this assertion.
        assertTrue(shadowOf(activity.getWebView()).getJavascriptInterface("Android") instanceof Bridge);
        assertTrue(shadowOf(activity.getWebView()).getWebViewClient() instanceof WGWebViewClient);
        // Set equality is exact, so adding, removing or renaming any module in HtoA fails this
        // test.
        assertEquals(java.util.Set.of("Utility", "Facebook", "Unity", "Admob", "GooglePlay", "Payment", "FCM"),
                activity.getHtoA().modules.keySet());
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(item -> item.msg.startsWith("subscribed common,")));
        assertTrue(host.clientLoaded());
    }
}
