/*
 * Stand-in for an Audience Network interstitial (an ad service): a placement id loads, none fails
 * with NO_FILL_ERROR_CODE; show() displays a loaded ad and dismisses it.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        loaded = !placementId.isEmpty();
        AdView.load(this, placementId, listener);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Fires displayed, impression and dismissed at once and returns true even when nothing is
     * loaded; Audience Network dismisses only when the user closes the ad.
     */
    public boolean show() {
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    public static class InterstitialLoadAdConfig {
        private InterstitialAdListener listener;

        public InterstitialLoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
