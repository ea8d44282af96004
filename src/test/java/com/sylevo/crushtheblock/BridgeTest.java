/*
 * Checks the bridge that the page calls as "Android": how HtoA resolves calls or reports failures,
 * what the Utility module answers, analytics and review logging, in-app update handling, the
 * WebView client's file serving and the double back-press exit. Each test builds its own Host and
 * reads results from the URLs the WebView loaded, the Robolectric log, toasts and the activity's
 * state. Update availability is static state that a test sets before creating its Host, so it is
 * reset after every test.
 */
package com.sylevo.crushtheblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Without this reset, an availability set by one test would make the next test's Host start
     * the update screen.
     */
    @After
    public void noUpdate() {
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_NOT_AVAILABLE);
    }

    private static boolean logged(String tag, String message) {
        // The whole message must match exactly, so a log line that merely contains the text does
        // not count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void callsResolveWithTheModulesResultOrLogTheError() {
        Host host = new Host();
        host.call("1", "Utility", "getLanguageInfo", null);
        assertEquals("javascript: WG.Native._resolve(\"1\",\"en\")", host.lastUrl());
        host.call("2", "Utility", "getMode", "{}");
        // With data, the lookup wants a method that takes a String; getMode has none, so the call
        // does not resolve and the missing signature goes to console.log.
        assertEquals("javascript: console.log(\"com.sylevo.crushtheblock.Utility.getMode(java.lang.String)\")", host.lastUrl());
        host.call("3", "Utility", "noSuchFunction", null);
        assertEquals("javascript: console.log(\"com.sylevo.crushtheblock.Utility.noSuchFunction()\")", host.lastUrl());
        // The failure is also logged under HtoA with the module and function names.
        assertTrue(logged("HtoA", "Utility/noSuchFunction[1]"));
        host.call("4", "Admob", "showBannerAd", "{}");
        // A missing id in the banner data is reported to the console, yet the call still resolves
        // with null afterwards.
        assertTrue(host.urls().contains("javascript: console.log(\"org.json.JSONException: No value for id\")"));
        assertEquals("javascript: WG.Native._resolve(\"4\",\"null\")", host.lastUrl());
    }

    @Test
    public void utilityAnswersThePage() {
        Host host = new Host();
        assertTrue(host.clientLoaded());
        host.call("1", "Utility", "isConnectedNetwork", null);
        assertEquals("javascript: WG.Native._resolve(\"1\",\"true\")", host.lastUrl());
        host.call("2", "Utility", "getGameVersion", null);
        assertEquals("javascript: WG.Native._resolve(\"2\",\"1.0.0\")", host.lastUrl());
        host.call("3", "Utility", "getMode", null);
        assertEquals("javascript: WG.Native._resolve(\"3\",\"live\")", host.lastUrl());
        host.call("4", "Utility", "loading", "{\"progress\":\"42.7\"}");
        // The progress string is parsed and truncated, so "42.7" sets the bar to 42.
        assertEquals(42, host.activity.getProgressBar().getProgress());
        assertFalse(logged("HtoA", "Utility loading {\"progress\":\"42.7\"} [2]"));
        host.call("5", "Utility", "showWG", null);
        assertEquals(View.GONE, host.activity.getConstraintLayout().getVisibility());
        host.call("6", "Utility", "finishApp", null);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void analyticsLogsEventsWithTheirValueTypes() {
        Host host = new Host();
        host.call("1", "Utility", "addLog", "{\"eventName\":\"login\",\"key\":\"method\",\"value\":\"play\"}");
        // Each logged parameter shows its key, the Java type it was sent as, and its value.
        assertTrue(logged("FirebaseAnalytics", "login method:String=play"));
        host.call("2", "Utility", "addLogWithJson", "{\"eventName\":\"clear\",\"stringifiedJson\":"
                + "\"{\\\"stage\\\":3,\\\"score\\\":12.5,\\\"mode\\\":\\\"hard\\\",\\\"flags\\\":[1]}\"}");
        // Numbers keep their kind, 3 as Integer and 12.5 as Double; the array under flags is left
        // out, and the parameters appear sorted by key.
        assertTrue(logged("FirebaseAnalytics", "clear mode:String=hard score:Double=12.5 stage:Integer=3"));
        host.call("3", "Utility", "addLogWithJson", "{\"eventName\":\"empty\",\"stringifiedJson\":\"\"}");
        // An empty JSON string logs the event name with no parameters.
        assertTrue(logged("FirebaseAnalytics", "empty"));
    }

    @Test
    public void reviewRunsTheReviewFlow() {
        Host host = new Host();
        host.call("1", "Utility", "requestReview", null);
        assertTrue(logged("ReviewManager", "launchReviewFlow"));
    }

    @Test
    public void anAvailableUpdateMustBeInstalled() {
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
        Host host = new Host();
        // With an update available, creating the activity already starts the screen with request
        // code 7777.
        assertEquals(7777, host.nextScreen());
        shadowOf(host.activity).callOnActivityResult(7777, Activity.RESULT_CANCELED, null);
        // Canceling that screen shows a toast and finishes the activity, so a declined update ends
        // the game.
        assertEquals("업데이트가 필요합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void resumeResumesAnUpdateInProgress() {
        Host host = new Host();
        assertEquals(0, host.nextScreen());
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
        // At first no screen is started; once an update is in progress, resuming the activity
        // starts it.
        host.controller.pause().resume();
        assertEquals(7777, host.nextScreen());
        shadowOf(host.activity).callOnActivityResult(7777, Activity.RESULT_OK, null);
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void webViewClientServesFilesWithTheirMimeTypeAndFallsBack() throws Exception {
        Host host = new Host();
        File script = new File(host.activity.getFilesDir(), "game.js");
        Files.writeString(script.toPath(), "var a;");
        WGWebViewClient client = (WGWebViewClient) shadowOf(host.activity.getWebView()).getWebViewClient();
        // A file under the app's files folder is answered from disk, with a MIME type that follows
        // its .js extension.
        WebResourceResponse response = client.shouldInterceptRequest(host.activity.getWebView(), request(Uri.fromFile(script)));
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("var a;", new String(response.getData().readAllBytes()));
        // A file that does not exist gives null, which leaves the WebView to load the request
        // itself.
        assertNull(client.shouldInterceptRequest(host.activity.getWebView(), request(Uri.fromFile(new File(script.getParent(), "none.png")))));
    }

    /**
     * A minimal GET request for the given URL, with no headers, not for the main frame and with no
     * gesture or redirect.
     */
    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Host host = new Host();
        host.activity.onBackPressed();
        assertEquals("한 번 더 누르면 게임이 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // Idling 2.1 seconds lets the two-second window pass, so the next press shows the toast
        // again instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        SecurityManager previous = System.getSecurityManager();
        // The security manager turns System.exit into an exception, so the test JVM keeps running
        // and the exit status can be checked.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check keeps the manager to exits alone.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // This third press comes within two seconds of the second one, so it exits with status
            // 0.
            host.activity.onBackPressed();
            fail("the second press did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restoring the previous manager keeps the exit interception out of later tests.
            System.setSecurityManager(previous);
        }
        assertTrue(host.activity.isFinishing());
    }
}
