/*
 * Each report prints only what is new since the previous one, keeping a running index per source
 * in its fields along with the last screen summary. The game server is started from
 * stubs/gameserver before the activity so that the client check at startup can reach it. It is
 * stopped in a finally block even when a call or a report throws. The run prints the client state
 * once after startup and then a report after every call line.
 */
package com.sylevo.crushtheblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

/**
 * The start: runs the game-server stand-in, starts MainActivity under Robolectric, then plays the
 * page calls of the file -Dcalls=FILE (one "callId module function [data]" a line) on the object
 * registered as "Android", printing what the app loads into the WebView, the activities it starts,
 * its toasts, notifications and module logs. -Daccount=NAME answers the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Only log lines with these tags are printed.
     */
    private static final Set<String> TAGS = Set.of("HtoA", "FirebaseAnalytics", "FirebaseMessaging", "ReviewManager", "WG-OneStore", "iabv3");
    /**
     * Counts of server requests, URLs, log lines, toasts and notifications already printed; each
     * report carries on from these.
     */
    private int requests;
    private int urls;
    private int logs;
    private int toasts;
    private int notifications;
    /**
     * The last printed screen summary; a new one is printed only when it differs.
     */
    private String screen = "";

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(new File("stubs/gameserver")).start();
        try {
            String account = System.getProperty("account");
            Application application = RuntimeEnvironment.getApplication();
            SharedPreferences preferences = application.getSharedPreferences(application.getPackageName(), 0);
            // Prints every preference write, such as the stored client version, as it happens
            // during startup and the calls.
            SharedPreferences.OnSharedPreferenceChangeListener stored =
                    (changed, key) -> System.out.println("stored client " + key + " " + changed.getString(key, null));
            preferences.registerOnSharedPreferenceChangeListener(stored);
            Host host = new Host();
            System.out.println(host.clientLoaded() ? "client loaded" : "client not loaded");
            report(host, server, account);
            System.out.println("stored client " + client(host.activity));
            String calls = System.getProperty("calls");
            // Without -Dcalls, only the startup report is printed.
            for (String line : calls == null ? List.<String>of() : Files.readAllLines(Paths.get(calls))) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Trimming first drops leading spaces, and the limit of 4 keeps spaces inside the
                // data.
                String[] call = line.trim().split(" ", 4);
                host.call(call[0], call[1], call[2], call.length > 3 ? call[3] : null);
                report(host, server, account);
            }
        } finally {
            server.stop();
        }
    }

    private static String client(MainActivity activity) throws Exception {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        Path client = activity.getFilesDir().toPath().resolve("client");
        // The version falls back to 0.0.0 when none is stored.
        if (!Files.isDirectory(client)) {
            return preferences.getString("version", "0.0.0") + ", none in files/client";
        }
        try (Stream<Path> files = Files.walk(client)) {
            // Lists the regular files as sorted paths relative to files/client, such as
            // script/main.js.
            return preferences.getString("version", "0.0.0") + " in files/client: " + files.filter(Files::isRegularFile)
                    .map(file -> client.relativize(file).toString()).sorted().collect(Collectors.joining(", "));
        }
    }

    private void report(Host host, GameServer server, String account) {
        // Settling before and after answering screens lets work handed back from other threads,
        // and work started by the answers, reach the main looper before anything is printed.
        host.settle();
        host.answerScreens(account);
        host.settle();
        for (; requests < server.requests.size(); requests++) {
            System.out.println("game server: " + server.requests.get(requests));
        }
        MainActivity activity = host.activity;
        View banners = activity.findViewById(R.id.adViewContainer);
        String shown = "loading view " + (activity.getConstraintLayout().isShown() ? "shown" : "hidden") + ", progress "
                + activity.getProgressBar().getProgress() + ", " + ((ViewGroup) banners).getChildCount() + " banners "
                + (banners.isShown() ? "shown" : "hidden");
        if (!shown.equals(screen)) {
            System.out.println("screen: " + (screen = shown));
        }
        Application application = RuntimeEnvironment.getApplication();
        Intent started;
        // Taking the next started activity removes it from the queue, so each start is printed
        // once.
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            System.out.println("activity: " + started);
        }
        List<String> loaded = host.urls();
        for (; urls < loaded.size(); urls++) {
            System.out.println("url: " + loaded.get(urls));
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            if (TAGS.contains(items.get(logs).tag)) {
                System.out.println("log: " + items.get(logs).tag + " " + items.get(logs).msg);
            }
        }
        // Only the latest toast's text is printed, even when several were shown since the last
        // report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Notifications come from the shadow of the system notification manager; the fully
        // qualified name keeps them apart from the app's own Notification class.
        List<android.app.Notification> posted = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            android.app.Notification notification = posted.get(notifications);
            System.out.println("notification: " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
    }
}
