package com.sylevo.crushtheblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private static final String LOGIN = "javascript: WG.Native._socialLoginFunction('success')";

    /** The text of a JavaScript string literal written with \\uXXXX escapes, as the page reads it. */
    private static String unescape(String literal) {
        Matcher escape = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(literal);
        StringBuilder text = new StringBuilder();
        while (escape.find()) {
            escape.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
        }
        return escape.appendTail(text).toString();
    }

    @Test
    public void signsInOnTheSignInScreenThenSilently() {
        Host host = new Host();
        host.answerScreens("kim@example.com");
        assertTrue(host.urls().contains(LOGIN));
        host.call("1", "GooglePlay", "getIsLogin", null);
        assertEquals("javascript: WG.Native._resolve(\"1\",\"true\")", host.lastUrl());
        host.call("2", "GooglePlay", "getUID", null);
        // The UID is the name-based UUID of the account name's UTF-8 bytes, and the display name
        // is the account name itself.
        String uid = UUID.nameUUIDFromBytes("kim@example.com".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals("javascript: WG.Native._resolve(\"2\",\"" + uid + "\")", host.lastUrl());
        host.call("3", "GooglePlay", "getDisplayName", null);
        assertEquals("javascript: WG.Native._resolve(\"3\",\"kim@example.com\")", host.lastUrl());

        Host again = new Host();
        // A second activity signs in silently: no sign-in screen is started, yet the login URL
        // still arrives.
        again.idle();
        assertEquals(0, again.nextScreen());
        assertTrue(again.urls().contains(LOGIN));
    }

    @Test
    public void aCanceledOrFailedSignInLeavesThePlayerSignedOut() {
        Host host = new Host();
        host.answerScreens(null);
        assertFalse(host.urls().contains(LOGIN));
        host.call("1", "GooglePlay", "getIsLogin", null);
        assertEquals("javascript: WG.Native._resolve(\"1\",\"false\")", host.lastUrl());
        host.call("2", "GooglePlay", "saveData", "{}");
        // Saving while signed out fails with code 3 instead of resolving.
        assertEquals("javascript: WG.Native.social.saveFail('3')", host.lastUrl());
        GooglePlay googlePlay = (GooglePlay) host.activity.getHtoA().modules.get("GooglePlay");
        // In this state even a direct Firebase sign-in with an account reports no login.
        googlePlay.firebaseAuthWithPlayGames(GoogleSignInAccount.fromAccount(new Account("kim@example.com", "com.google")));
        host.idle();
        assertFalse(host.urls().contains(LOGIN));
    }

    @Test
    public void savedJsonLoadsBackIntact() {
        Host host = new Host();
        host.answerScreens("kim@example.com");
        host.call("1", "GooglePlay", "loadData", null);
        // Nothing has been saved yet, so the first load resolves with an empty object.
        assertEquals("javascript: WG.Native._resolve('1','{}')", unescape(host.lastUrl()));
        String json = "{\"name\":\"Kim \\\"K\\\"\",\n\"note\":\"it's 100%\"}";
        host.call("2", "GooglePlay", "saveData", json);
        assertEquals("javascript: WG.Native._resolve('2','success')", unescape(host.lastUrl()));
        host.call("3", "GooglePlay", "loadData", null);
        Matcher resolve = Pattern.compile("javascript: WG.Native._resolve\\('3','(.*)'\\)").matcher(host.lastUrl());
        assertTrue(resolve.matches());
        // The raw literal may hold no quote, newline or percent sign, and only after unescaping
        // must it equal the saved text.
        assertFalse(resolve.group(1).matches(".*['\"\\n%].*"));
        assertEquals(json, unescape(resolve.group(1)));
    }
}
