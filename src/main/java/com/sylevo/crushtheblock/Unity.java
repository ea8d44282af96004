/*
 * Links Unity Ads to the game page. The constructor registers one listener that maps placement
 * "video" to WG.Native.ad.interstitial calls and "rewardedVideo" to WG.Native.ad.rewardedAd calls.
 * initialize must run first with the game id and test flag sent by the page. loadInterstitial and
 * loadRewardedAd remember the page's uniqueId before loading, and the later ready or error
 * callback resolves that id with a JSON object whose state is "success" or "fail". The show
 * methods only present an ad the SDK reports as ready.
 */
package com.sylevo.crushtheblock;

import android.webkit.WebView;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.json.JSONException;
import org.json.JSONObject;

public class Unity {

    private String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Set by loadRewardedAd and read by the ready and error callbacks; a second load before the
     * first answer replaces it, so only the latest request is resolved.
     */
    private String rewardedAdUniqueId;
    /**
     * Same role as rewardedAdUniqueId for the "video" placement.
     */
    private String interstitialUniqueId;
    private Boolean testMode = false;
    MainActivity activity;
    private WebView webView;
    public Unity(MainActivity _activity) {
        this.activity = _activity;
        // Captured once, so the activity's WebView must already exist when this object is built.
        this.webView = _activity.getWebView();


        UnityAds.addListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                // Placements not listed here are ignored, and a ready "banner" sends nothing to
                // the page.
                switch (placementId) {
                    case "video":
                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The page first gets the loadSuccess event, then the pending interstitial
                        // request is resolved with {"state":"success"}.
                        webView.loadUrl("javascript: WG.Native.ad.interstitial.loadSuccess('unity')");
                        webView.loadUrl("javascript: WG.Native._resolve('"+interstitialUniqueId+"','"+data.toString()+"')");
                        break;
                    case "rewardedVideo":
                        JSONObject rewardedData = new JSONObject();
                        try {
                            rewardedData.put("state", "success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript: WG.Native.ad.rewardedAd.loadSuccess('unity')");
                        webView.loadUrl("javascript: WG.Native._resolve('"+rewardedAdUniqueId+"','"+rewardedData.toString()+"')");
                        break;
                    case "banner":
                        break;
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                // Only the two full-screen placements report their start to the page.
                switch (placementId) {
                    case "video":
                        webView.loadUrl("javascript: WG.Native.ad.interstitial.present('unity')");
                        break;
                    case "rewardedVideo":
                        webView.loadUrl("javascript: WG.Native.ad.rewardedAd.present('unity')");
                        break;
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                switch (placementId) {
                    case "video":
                        webView.loadUrl("javascript: WG.Native.ad.interstitial.close()");
                        break;
                    case "rewardedVideo":
                        // The reward call is sent only when the finish state's name is COMPLETED;
                        // any other finish state sends no call for the rewarded placement.
                        if (finishState.toString().equals("COMPLETED")) {
                            webView.loadUrl("javascript: WG.Native.ad.rewardedAd.userEarnReward()");
                        }
                        break;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
                switch (placementId) {
                    case "video":
                        // 비디오 보기 오류
                        JSONObject data = new JSONObject();
                        try {
                            data.put("state", "fail");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Resolves the pending interstitial request with {"state":"fail"} so the
                        // page's waiting promise still completes.
                        webView.loadUrl("javascript: WG.Native.ad.interstitial.loadFail('unity')");
                        webView.loadUrl("javascript: WG.Native._resolve('"+interstitialUniqueId+"','"+data.toString()+"')");
                        break;
                    case "rewardedVideo":
                        JSONObject rewardedData = new JSONObject();
                        try {
                            rewardedData.put("state", "fail");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl("javascript: WG.Native.ad.rewardedAd.loadFail('unity')");
                        webView.loadUrl("javascript: WG.Native._resolve('"+rewardedAdUniqueId+"','"+rewardedData.toString()+"')");
                        break;
                    case "banner":
                        // Banner errors only raise an event; no pending id is kept for banners.
                        webView.loadUrl("javascript: WG.Native.ad.banner.error('unity')");
                        break;
                }
            }
        });
    }

    /**
     * Takes the game id and test flag from the page's JSON; a missing key throws JSONException and
     * the SDK is not initialized.
     */
    public void initialize(String initData) throws JSONException {
        JSONObject _data = new JSONObject(initData);
        String id = _data.getString("id");
        Boolean testMode = _data.getBoolean("testMode");
        UnityAds.initialize(activity, id, testMode, true);
    }

    /**
     * The stored id is what the next ready or error callback for "video" resolves.
     */
    public void loadInterstitial(String uniqueId) {
        this.interstitialUniqueId = uniqueId;
        UnityAds.load("video");
    }

    public void showInterstitial() {
        // When the ad is not ready nothing is shown and the page receives no event.
        if (UnityAds.isReady("video")) {
            UnityAds.show(activity, "video");
        }
    }

    public void loadRewardedAd(String uniqueId) {
        this.rewardedAdUniqueId = uniqueId;
        UnityAds.load("rewardedVideo");
    }

    public void showRewardedAd() {
        if (UnityAds.isReady("rewardedVideo")) {
            UnityAds.show(activity, "rewardedVideo");
        }
    }


}
