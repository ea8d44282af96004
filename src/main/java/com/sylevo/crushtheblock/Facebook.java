package com.sylevo.crushtheblock;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audience Network counterpart of Admob. It reports to the same WG.Native.ad events with
 * 'facebook' as the network name.
 */
public class Facebook {
    private MainActivity activity;
    private WebView webView;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private AdView adView;

    public Facebook(MainActivity activity) {
        this.activity = activity;
        this.webView = activity.getWebView();

        AudienceNetworkAds.initialize(this.activity);
    }

    /**
     * Builds a new AdView on every call and appends it to the container. data is JSON with an "id"
     * key, whose quotes are stripped.
     */
    public void showBannerAd(String data) throws JSONException {
        String adUnitId = new JSONObject(data).getString("id").replaceAll("\"", "");

        adView = new AdView(this.activity, adUnitId, AdSize.BANNER_HEIGHT_50);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Only banner errors reach the page; other banner events are ignored.
                webView.loadUrl("javascript: WG.Native.ad.bannerAd.error(" + jsString(adError.getErrorMessage()) + ")");
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();

        LinearLayout container = activity.findViewById(R.id.adViewContainer);
        container.setVisibility(View.VISIBLE);
        container.addView(adView);
        adView.loadAd(loadAdConfig);
    }

    /**
     * Only the container is hidden, and added banners stay attached.
     */
    public void hideBannerAd() {
        LinearLayout container = activity.findViewById(R.id.adViewContainer);
        container.setVisibility(View.GONE);
    }

    /**
     * data is the ad unit id as a JSON string literal, with its quotes stripped. Each call creates
     * a new InterstitialAd and a fresh result tied to this callId.
     */
    public void loadInterstitial(String data, String callId){
        String adUnitId = data.replaceAll("\"", "");
        this.interstitialAd = new InterstitialAd(this.activity, adUnitId);
        final JSONObject result = new JSONObject();

        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                webView.loadUrl("javascript: WG.Native.ad.interstitial.present('facebook')");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                webView.loadUrl("javascript: WG.Native.ad.interstitial.close()");
            }

            // Reports loadFail and resolves the pending call. Here the result also carries the
            // SDK's error message.
            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    result.put("state", "fail");
                    result.put("errorCode", adError.getErrorCode());
                    result.put("errorMessage", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript: WG.Native.ad.interstitial.loadFail('facebook'," + adError.getErrorCode() + ")");
                webView.loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result.toString()) + ")");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    result.put("state", "success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript: WG.Native.ad.interstitial.loadSuccess('facebook')");
                webView.loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result.toString()) + ")");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = this.interstitialAd.buildLoadAdConfig().withAdListener(adListener).build();
        this.interstitialAd.loadAd(loadAdConfig);
    }

    public void showInterstitial(){
        // Requires an earlier loadInterstitial, and an ad that has not loaded is silently skipped.
        // The page learns of the display from onInterstitialDisplayed.
        if(this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    public void loadRewardedAd(String data, String callId){
        String adUnitId = data.replaceAll("\"", "");
        this.rewardedVideoAd = new RewardedVideoAd(this.activity, adUnitId);
        final JSONObject result = new JSONObject();

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            // Kept per load and set by a completed video. The reward is reported only when the ad
            // closes.
            boolean isReward = false;
            @Override
            public void onRewardedVideoCompleted() {
                isReward = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                if(isReward) {
                    // userEarnReward is sent before close, so the page sees the reward first.
                    webView.loadUrl("javascript: WG.Native.ad.rewardedAd.userEarnReward()");
                }
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.close()");
            }

            // Fires for load and playback errors alike. Each time, the page gets loadFail, the
            // resolve for callId, and a rewarded error event.
            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    result.put("state", "fail");
                    result.put("errorCode", adError.getErrorCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.loadFail('facebook'," + adError.getErrorCode() + ")");
                webView.loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result.toString()) + ")");
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.error(" + adError.getErrorCode() + ")");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    result.put("state", "success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript: WG.Native.ad.rewardedAd.loadSuccess('facebook')");
                webView.loadUrl("javascript: WG.Native._resolve(" + jsString(callId) + "," + jsString(result.toString()) + ")");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = this.rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build();
        this.rewardedVideoAd.loadAd(loadAdConfig);
    }

    public void showRewardedAd(){
        // Like showInterstitial, this requires loadRewardedAd first. The page is notified before
        // show().
        if(this.rewardedVideoAd.isAdLoaded()) {
            this.webView.loadUrl("javascript: WG.Native.ad.rewardedAd.present('facebook')");
            this.rewardedVideoAd.show();
        }
    }

    /**
     * Same encoding as Admob.jsString.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }
}
