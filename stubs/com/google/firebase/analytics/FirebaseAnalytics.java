/*
 * Stand-in for Firebase Analytics (a service that needs a Firebase project): logs each event and
 * its parameters, with their types, to Logcat under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        for (String key : new TreeSet<>(params.keySet())) {
            Object value = params.get(key);
            text.append(' ').append(key).append(':').append(value.getClass().getSimpleName()).append('=').append(value);
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
