package com.sylevo.crushtheblock;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Looper;

import com.android.vending.BillingService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part under Robolectric: binds the Play Store's billing service, starts MainActivity,
 * runs its main looper and answers the screens it starts for result (the sign-in screen with the
 * given account, every other one canceled).
 */
class Host {
    /** Settings that one test gives in place of the shipped string resources. */
    static final Map<Integer, String> settings = new HashMap<>();

    final ActivityController<? extends MainActivity> controller;
    final MainActivity activity;

    Host() {
        Application application = RuntimeEnvironment.getApplication();
        useDeviceDataDir(application.getApplicationInfo());
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(BillingService.bindIntent(),
                new ComponentName("com.android.vending", "BillingService"), new BillingService(application));
        Class<? extends MainActivity> type = settings.isEmpty() ? MainActivity.class : Configured.class;
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
    }

    /**
     * A device's data folder ends in the package name, where Robolectric's ends in "-dataDir": the
     * host points the app at a link of the device's form to the same folder.
     */
    private static void useDeviceDataDir(ApplicationInfo info) {
        try {
            Path link = Files.createTempDirectory("data").resolve(info.packageName);
            Files.createSymbolicLink(link, Paths.get(info.dataDir));
            info.dataDir = link.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    List<String> urls() {
        return ((RecordingWebView) Shadow.extract(activity.getWebView())).urls;
    }

    String lastUrl() {
        List<String> urls = urls();
        return urls.isEmpty() ? "" : urls.get(urls.size() - 1);
    }

    void call(String callId, String module, String function, String data) {
        Bridge bridge = (Bridge) shadowOf(activity.getWebView()).getJavascriptInterface("Android");
        if (data == null) {
            bridge.HtoA(callId, module, function);
        } else {
            bridge.HtoA(callId, module, function, data);
        }
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    boolean waitFor(BooleanSupplier condition, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    boolean clientLoaded() {
        return waitFor(() -> lastUrl().endsWith("index.html"), 10000);
    }

    /** Runs the main looper for a moment, for work that other threads hand back to it. */
    void settle() {
        waitFor(() -> false, 300);
    }

    /** Answers the screens started for result: sign-in with the account (canceled without one), the rest canceled. */
    void answerScreens(String account) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult screen;
        while ((screen = shadow.getNextStartedActivityForResult()) != null) {
            if (screen.requestCode < 0) {
                continue;
            }
            if (screen.requestCode == 543 && account != null) {
                shadow.callOnActivityResult(543, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
            } else {
                // RESPONSE_CODE 1: the user canceled, as the Play Store's purchase screen answers.
                shadow.callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            }
            idle();
        }
    }

    /** The request code of the next screen started for result, passing over the sign-in screen and plain starts; 0 for none. */
    int nextScreen() {
        ShadowActivity.IntentForResult screen;
        do {
            screen = shadowOf(activity).getNextStartedActivityForResult();
        } while (screen != null && (screen.requestCode == 543 || screen.requestCode < 0));
        return screen == null ? 0 : screen.requestCode;
    }

    /** The resources with the test's settings in place of the shipped strings. */
    static Resources withSettings(Resources resources) {
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public String getString(int id) {
                return settings.containsKey(id) ? settings.get(id) : super.getString(id);
            }
        };
    }

    /** MainActivity with the test's settings. */
    static class Configured extends MainActivity {
        @Override
        public Resources getResources() {
            return withSettings(super.getResources());
        }
    }

    /** The agreement screen with the test's settings. */
    static class ConfiguredNotification extends Notification {
        @Override
        public Resources getResources() {
            return withSettings(super.getResources());
        }
    }
}
