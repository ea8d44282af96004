/*
 * Stand-in for Google Sign-In (a sign-in service): the sign-in screen's result names the account
 * (AccountManager.KEY_ACCOUNT_NAME), which gets a server auth code that names it. The account is
 * the real GoogleSignInAccount of play-services-base, kept in the app's preferences in its JSON
 * form and read back with that class's own reader (zaa).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
    private static final String PREFERENCES = "google_sign_in";
    private static SharedPreferences preferences;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        try {
            String account = new JSONObject().put("id", name).put("email", name).put("displayName", name)
                    .put("serverAuthCode", "serverAuthCode/" + name).put("expirationTime", String.valueOf(Long.MAX_VALUE / 1000))
                    .put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", name).toString();
            preferences.edit().putString("account", account).commit();
            return Tasks.forResult(GoogleSignInAccount.zaa(account));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String account = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("account", null);
        try {
            return account == null ? null : GoogleSignInAccount.zaa(account);
        } catch (JSONException e) {
            return null;
        }
    }
}
