package com.sylevo.crushtheblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(new File("stubs/gameserver")).start();
    }

    @After
    public void stopServer() {
        server.stop();
        Host.settings.clear();
    }

    @Test
    public void startsWithLoadingViewBridgeAndModules() {
        Host host = new Host();
        MainActivity activity = host.activity;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        assertNotNull(activity.findViewById(R.id.description));
        assertNotNull(activity.getProgressBar());
        assertTrue(shadowOf(activity.getWebView()).getJavascriptInterface("Android") instanceof Bridge);
        assertTrue(shadowOf(activity.getWebView()).getWebViewClient() instanceof WGWebViewClient);
        assertEquals(java.util.Set.of("Utility", "Facebook", "Unity", "Admob", "GooglePlay", "Payment", "FCM"),
                activity.getHtoA().modules.keySet());
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(item -> item.msg.startsWith("subscribed common,")));
        assertTrue(host.clientLoaded());
    }
}
