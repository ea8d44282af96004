package com.sylevo.crushtheblock;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Entry point the page calls through the WebView JavaScript interface. It looks up a module by
 * name in HtoA's modules and invokes one of its methods by reflection.
 */
public class Bridge {
    private final Handler handler = new Handler();
    private MainActivity activity;
    /**
     * Functions listed here take callId and resolve the page's call themselves, usually from an ad
     * callback. All other functions must return String and are resolved here at once.
     */
    private ArrayList<String> doNotResolves = new ArrayList<>(Arrays.asList("saveData", "loadData", "getTopScores", "loadInterstitial","loadRewardedAd","getSkuDetails", "isPurchased"));
    public Bridge(MainActivity activity){
        this.activity = activity;
    }

    /**
     * Overload for calls without data. JavaScript interface methods run off the UI thread, so the
     * work is posted to it, where views and ad SDKs are touched.
     */
    @JavascriptInterface
    public void HtoA(final String callId, final String moduleName, final String functionName) {
        U.getInstance().Log(moduleName + "/" + functionName + "[1]");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Class<?>[] paramTypes = new Class<?>[1];
                paramTypes[0] = String.class;
                // moduleName must be a key of modules. getDeclaredMethod sees only methods
                // declared on the module's own class, not inherited ones.
                Object instance = activity.getHtoA().modules.get(moduleName);
                try {
                    if(doNotResolves.contains(functionName)) {
                        instance.getClass().getDeclaredMethod(functionName, paramTypes).invoke(instance, callId);
                    }
                    else {
                        // A void method returns null here, which jsString sends as "null".
                        String result = (String)instance.getClass().getDeclaredMethod(functionName).invoke(instance);
                        loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result) + ")");
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    loadUrl("javascript: console.log(" + jsString(e.getMessage()) + ")");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    loadUrl("javascript: console.log(" + jsString(e.getMessage()) + ")");
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    loadUrl("javascript: console.log(" + jsString(String.valueOf(e.getCause())) + ")");
                    loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(null) + ")");
                }
            }
        });
    }

    /**
     * Overload with data. Listed functions receive (data, callId); all others receive only data.
     */
    @JavascriptInterface
    public void HtoA(final String callId, final String moduleName, final String functionName, final String data) {

        // Calls to loading are not logged.
        if(!functionName.equals("loading")) {
            U.getInstance().Log(moduleName + " " + functionName + " " + data + " [2]");
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Class<?>[] paramTypes1 = new Class<?>[1], paramTypes2 = new Class<?>[2];
                paramTypes1[0] = String.class;
                paramTypes2[0] = String.class;//data
                paramTypes2[1] = String.class;//callid
                Object instance = activity.getHtoA().modules.get(moduleName);
                try {
                    if(doNotResolves.contains(functionName)) {
                        instance.getClass().getDeclaredMethod(functionName, paramTypes2).invoke(instance, data, callId);
                    }
                    else {
                        String result = (String)instance.getClass().getDeclaredMethod(functionName, paramTypes1).invoke(instance, data);
                        loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result) + ")");
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    loadUrl("javascript: console.log(" + jsString(e.getMessage()) + ")");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    loadUrl("javascript: console.log(" + jsString(e.getMessage()) + ")");
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    loadUrl("javascript: console.log(" + jsString(String.valueOf(e.getCause())) + ")");
                    loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(null) + ")");
                }
            }
        });

    }

    // Android <-----------------> Web
    public void loadUrl(String url) {
        activity.getWebView().loadUrl(url);
    }

    /**
     * Same encoding as Admob.jsString.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

}
