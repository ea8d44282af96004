/*
 * Tests push messaging: topic subscriptions made from the page (checked through FirebaseMessaging
 * log lines), the advertising agreement kept in the "pushMessage" preferences as isPushMessage and
 * isInitPushMessage, the Notification screen that asks for it on first run, its landscape layout,
 * and FCMService turning data messages into system notifications. Host.settings is static, so it
 * is cleared after each test.
 */
package com.sylevo.crushtheblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @After
    public void shippedSettings() {
        Host.settings.clear();
    }

    /**
     * Matches by prefix because each logged message carries more text after the topic name and its
     * comma.
     */
    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(item -> item.msg.startsWith(start));
    }

    /**
     * The preferences file the app keeps the agreement in; the tests read it directly to see what
     * was stored.
     */
    private static SharedPreferences pushMessage() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
    }

    /** Whether the agreement screen is among the activities started since the last look. */
    private static boolean agreementScreenStarted() {
        // Draining the whole queue means a later call only sees activities started after this one,
        // which keeps the final check in the first-run test from seeing the first Host's screen.
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent without a component is skipped instead of dereferenced, so only an
            // explicit start of Notification counts.
            started |= intent.getComponent() != null && intent.getComponent().getClassName().equals(Notification.class.getName());
        }
        return started;
    }

    @Test
    public void pageSubscribesTopicsAndStoresTheAgreement() {
        Host host = new Host();
        host.call("1", "FCM", "subscribe", "{\"topic\":\"news\"}");
        assertTrue(logged("subscribed news,"));
        host.call("2", "FCM", "unsubscribe", "{\"topic\":\"news\"}");
        assertTrue(logged("unsubscribed news,"));
        // Before any agreement is stored, the answer is false.
        host.call("3", "FCM", "getPushMessageAgreement", null);
        assertEquals("javascript: WG.Native._resolve(\"3\",\"false\")", host.lastUrl());
        // "TRUE" in capitals is taken as agreement and subscribes the ad topic.
        host.call("4", "FCM", "setPushMessageAgreement", "{\"agreement\":\"TRUE\"}");
        assertTrue(logged("subscribed ad,"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[crushtheblock] 광고성 앱 알림이 수신동의로 변경되었습니다."));
        host.call("5", "FCM", "getPushMessageAgreement", null);
        assertEquals("javascript: WG.Native._resolve(\"5\",\"true\")", host.lastUrl());
        // "yes" is treated as refusal: it unsubscribes the ad topic and stores false.
        host.call("6", "FCM", "setPushMessageAgreement", "{\"agreement\":\"yes\"}");
        assertTrue(logged("unsubscribed ad,"));
        assertFalse(pushMessage().getBoolean("isPushMessage", true));
    }

    @Test
    public void firstRunAsksOnceAndTheScreenStoresTheAnswer() {
        // With nothing stored yet, the first Host starts the agreement screen.
        new Host();
        assertTrue(agreementScreenStarted());
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        // Back does nothing here; the screen stays open until yes or no is pressed.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.yes).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(pushMessage().getBoolean("isPushMessage", false));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("수신동의로"));
        assertTrue(logged("subscribed ad,"));

        // A fresh screen lets the answer change to no, which stores false, sets isInitPushMessage
        // and unsubscribes the ad topic.
        Notification again = Robolectric.buildActivity(Notification.class).setup().get();
        again.findViewById(R.id.no).performClick();
        assertTrue(again.isFinishing());
        assertFalse(pushMessage().getBoolean("isPushMessage", true));
        assertTrue(pushMessage().getBoolean("isInitPushMessage", false));
        assertTrue(logged("unsubscribed ad,"));

        // With the answer already stored, a new Host no longer opens the agreement screen.
        new Host();
        assertFalse(agreementScreenStarted());
    }

    @Test
    public void landscapeShrinksTheLogo() {
        Host.settings.put(R.string.orientation, "landscape");
        Notification screen = Robolectric.buildActivity(Host.ConfiguredNotification.class).setup().get();
        // The delta of 0 demands exactly 0.1f, so in landscape the logo takes a tenth of the
        // constrained height.
        assertEquals(0.1f, ((ConstraintLayout.LayoutParams) screen.findViewById(R.id.logo).getLayoutParams()).matchConstraintPercentHeight, 0);
    }

    @Test
    public void dataMessagesBecomeNotificationsThatOpenTheGame() {
        FCMService service = Robolectric.setupService(FCMService.class);
        // A data-only message: title and body sit in the Bundle passed to RemoteMessage, with no
        // notification payload.
        Bundle message = new Bundle();
        message.putString("from", "/topics/ad");
        message.putString("title", "Sale");
        message.putString("body", "Half price\nToday only");
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Sale", posted.extras.getString(android.app.Notification.EXTRA_TITLE));
        // From the ad topic the collapsed text keeps only the first line of the body, while the
        // big-text style below keeps all of it.
        assertEquals("Half price", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals("Half price\nToday only", posted.extras.getString(android.app.Notification.EXTRA_BIG_TEXT));
        // Even an ad-topic message is posted on the common channel, which the service creates with
        // the name checked next.
        assertEquals("common", posted.getChannelId());
        assertEquals("일반 알림", manager.getNotificationChannel("common").getName().toString());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        message.putString("from", "/topics/common");
        service.onMessageReceived(new RemoteMessage(message));
        // Both messages are posted under id 0, so the second replaces the first; from the common
        // topic the collapsed text keeps the whole body, line break included.
        assertEquals("Half price\nToday only", shadowOf(manager).getNotification(0).extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}
