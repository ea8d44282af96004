/*
 * Provides small native services the game page calls: device language, network state, the Play
 * in-app review, analytics events, the loading progress bar, hiding the loading layout, closing
 * the app and reading a stored version. Analytics methods parse JSON from the page into a Bundle
 * and pass it to the activity's analytics object. Network state is returned as the text "true" or
 * "false" rather than a boolean.
 */
package com.sylevo.crushtheblock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    MainActivity activity;

    public Utility(MainActivity _activity) {
        this.activity = _activity;
    }

    public String getLanguageInfo() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns "false" when the connectivity service is unavailable or there is no active network.
     */
    public String isConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if (cm != null)
            networkInfo = cm.getActiveNetworkInfo();

        return String.valueOf(networkInfo != null && networkInfo.isConnected());
    }

    /**
     * The review screen is launched only if requesting the review flow succeeds; failures are
     * ignored and nothing is reported to the page.
     */
    public void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task_inner -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });
    }

    /**
     * Logs one string parameter, e.g. {"eventName":"stage","key":"level","value":"3"} logs event
     * "stage" with level="3".
     */
    public void addLog(String eventText) throws JSONException {

        JSONObject jObject = new JSONObject(eventText);

        String eventName = jObject.getString("eventName");
        String key = jObject.getString("key");
        String value = jObject.getString("value");

        Bundle bundle = new Bundle();
        bundle.putString(key, value);

        activity.getAnalytics().logEvent(eventName, bundle);
    }

    /**
     * Unlike addLog, any number of parameters can be sent as a JSON string inside the outer JSON.
     */
    public void addLogWithJson(String eventText) throws JSONException {

        JSONObject jObject = new JSONObject(eventText);

        String eventName = jObject.getString("eventName");
        String stringifiedJson = jObject.getString("stringifiedJson");

        Bundle bundle = this.bundleFromJson(stringifiedJson);

        activity.getAnalytics().logEvent(eventName, bundle);
    }

    /**
     * Copies only String, Integer and Double values, e.g. {"a":"x","b":2,"c":1.5,"d":true} yields
     * a, b and c while d is dropped. Empty input or invalid JSON yields an empty Bundle instead of
     * an exception.
     */
    private Bundle bundleFromJson(String jsonString) {

        if (TextUtils.isEmpty(jsonString)) {
            return new Bundle();
        }

        Bundle bundle = new Bundle();

        try {
            JSONObject json = new JSONObject(jsonString);

            Iterator iterator = json.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object val = json.get(key);
                if (val instanceof String) {
                    bundle.putString(key, (String) val);
                } else if (val instanceof Integer) {
                    bundle.putInt(key, (Integer) val);
                } else if (val instanceof Double) {
                    bundle.putDouble(key, (Double) val);
                }
            }

        } catch (JSONException e) {
            return new Bundle();
        }
        return bundle;

    }

    public String getMode(){
        return "live";
    }

    public void loading(String progressStr) throws JSONException {
        JSONObject _data = new JSONObject(progressStr);
        String progress = _data.getString("progress");

        // The progress text is parsed as a float and truncated, so "42.7" sets the bar to 42;
        // non-numeric text throws NumberFormatException.
        activity.getProgressBar().setProgress((int) Float.parseFloat(progress));
    }

    public void showWG() {
        // GONE also removes the layout from the view layout pass, uncovering the WebView beneath
        // it.
        activity.getConstraintLayout().setVisibility(View.GONE);
    }

    public void finishApp() {
        activity.finish();
    }
    public String getGameVersion(){
        // Reads from preferences named after the package and returns "0" when no version has been
        // stored.
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        return sp.getString("version", "0");
    }
}
