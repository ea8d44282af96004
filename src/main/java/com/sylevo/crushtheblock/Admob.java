package com.sylevo.crushtheblock;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges AdMob banner, interstitial and rewarded ads to the page. Every outcome is reported by
 * loading a javascript: URL into the WebView that calls into WG.Native.
 */
public class Admob {
    private MainActivity activity;
    private WebView webView;
    private AdView adView = null;
    private InterstitialAd interstitial;
    private RewardedAd rewardedAd;
    private AdRequest.Builder adRequestBuilder;
    private RewardedAdCallback rewardedAdCallback;

    public Admob(MainActivity activity) {
        this.activity = activity;
        this.webView = activity.getWebView();

        MobileAds.initialize(this.activity);
        // One interstitial object serves the whole instance. loadInterstitial reuses it rather
        // than creating a new one.
        interstitial = new InterstitialAd(activity);
        adRequestBuilder = new AdRequest.Builder();

        // Shared by every rewarded ad that showRewardedAd presents. Each lifecycle event is
        // forwarded to WG.Native.ad.rewardedAd, with error codes passed as bare numbers.
        rewardedAdCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                Log.d("HtoA", "onRewardedAdOpened");
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.present('admob')");
            }

            @Override
            public void onRewardedAdClosed() {
                Log.d("HtoA", "onRewardedAdClosed");
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.close()");
            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                Log.d("HtoA", "onUserEarnedReward ");
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.userEarnReward()");
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                Log.d("HtoA", "onRewardedAdClosed " + errorCode);
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.error(" + errorCode + ")");
            }
        };
    }

    /**
     * data is JSON with an "id" key, and a missing key throws JSONException. The banner is built
     * only on the first call, so later ids are ignored and later calls only make the container
     * visible again.
     */
    public void showBannerAd(String data) throws JSONException {
        LinearLayout container = activity.findViewById(R.id.adViewContainer);
        if (adView == null) {

            String adUnitId = new JSONObject(data).getString("id");

            adView = new AdView(this.activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adUnitId);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            container.addView(adView);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the container is hidden. The AdView stays attached so showBannerAd can reuse it.
     */
    public void hideBannerAd() {
        LinearLayout container = activity.findViewById(R.id.adViewContainer);
        container.setVisibility(View.GONE);
    }

    public void loadInterstitial(String data, String callId){
        // The ad unit id is set only once on this object, so ids in later calls are ignored.
        // Quotes are stripped because data arrives as a JSON string literal: "\"abc\"" becomes
        // abc.
        if (this.interstitial.getAdUnitId() == null) {
            this.interstitial.setAdUnitId(data.replaceAll("\"", ""));
        }
        // Each call gets a fresh result. The listener below replaces the previous one, so only the
        // latest callId is resolved when a load finishes.
        final JSONObject result = new JSONObject();

        this.interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                try {
                    result.put("state", "success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Two calls go out per outcome. The first is an event for the ad module. The
                // second is a _resolve for the pending bridge call named by callId, carrying
                // result as JSON text, e.g. {"state":"fail","errorCode":3}.
                webView.loadUrl("javascript: WG.Native.ad.interstitial.loadSuccess('admob')");
                webView.loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result.toString()) + ")");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("HtoA", "onAdFailedToLoad(" + errorCode + ")");
                try {
                    result.put("state", "fail");
                    result.put("errorCode", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript: WG.Native.ad.interstitial.loadFail('admob'," + errorCode + ")");
                webView.loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result.toString()) + ")");
            }

            @Override
            public void onAdOpened() {
                Log.d("HtoA", "onAdOpened");
                webView.loadUrl("javascript: WG.Native.ad.interstitial.present('admob')");
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                Log.d("HtoA", "onAdClosed");
                webView.loadUrl("javascript: WG.Native.ad.interstitial.close()");
            }
        });
        this.interstitial.loadAd(this.adRequestBuilder.build());
    }

    public void showInterstitial(){
        // Does nothing when no ad has loaded yet. The page learns of display only through
        // onAdOpened.
        if(this.interstitial.isLoaded()) {
            this.interstitial.setImmersiveMode(true);
            this.interstitial.show();
        }
    }

    public void loadRewardedAd(String data, String callId){
        // Every call replaces the previous rewarded ad. Quotes are stripped as in
        // loadInterstitial.
        this.rewardedAd = new RewardedAd(this.activity, data.replaceAll("\"", ""));

        final JSONObject result = new JSONObject();
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                try {
                    result.put("state", "success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.loadSuccess('admob')");
                webView.loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result.toString()) + ")");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.d("HtoA", "onRewardedAdFailedToLoad(" + errorCode + ")");
                try {
                    result.put("state", "fail");
                    result.put("errorCode", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.loadFail('admob'," + errorCode + ")");
                webView.loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result.toString()) + ")");
            }
        };
        this.rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    public void showRewardedAd(){
        // Requires an earlier loadRewardedAd, since rewardedAd is null until then.
        if (this.rewardedAd.isLoaded()) {
            this.rewardedAd.show(this.activity, this.rewardedAdCallback);
        }
        else {
            Log.d("HtoA", "The rewarded ad wasn't loaded yet.");
        }
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }
}
