/*
 * Stand-in for an Audience Network banner (an ad service): a plain View of the banner's height; a
 * placement id loads, none fails with NO_FILL_ERROR_CODE.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        load(this, placementId, config.listener);
    }

    // The load of every ad here: a placement id loads, none fails with NO_FILL_ERROR_CODE.
    static void load(Ad ad, String placementId, AdListener listener) {
        if (placementId.isEmpty()) {
            listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
        } else {
            listener.onAdLoaded(ad);
        }
    }

    public static class AdViewLoadConfig {
        private AdListener listener;

        public AdViewLoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
