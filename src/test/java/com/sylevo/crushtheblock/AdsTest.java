/*
 * Drives the ad modules through the page bridge and checks the exact sequence of WG.Native events
 * and promise resolutions that Admob, Facebook and Unity send back. Each call goes through Host,
 * which idles the main looper afterwards, so callbacks posted during a call have reached the
 * WebView before play collects the new URLs. Banner tests read the visibility and child count of
 * the activity's ad container instead of the URL list.
 */
package com.sylevo.crushtheblock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and URL list.
     */
    private final Host host = new Host();

    /** Plays "callId module function [data]" calls and returns what reached the page, without "javascript: WG.Native.". */
    private List<String> play(String... calls) {
        // Taking the list size first lets play return only what these calls produced, even when
        // earlier calls in the same test already loaded URLs.
        int from = host.urls().size();
        for (String call : calls) {
            // The limit of 4 keeps spaces inside the data part, while "4 Admob showRewardedAd"
            // splits into three parts and so passes null data.
            String[] parts = call.split(" ", 4);
            host.call(parts[0], parts[1], parts[2], parts.length > 3 ? parts[3] : null);
        }
        List<String> events = new ArrayList<>();
        for (String url : host.urls().subList(from, host.urls().size())) {
            events.add(url.replace("javascript: WG.Native.", ""));
        }
        return events;
    }

    /** Loads and shows an interstitial (calls 1, 2), then a rewarded ad (calls 3, 4). */
    private List<String> loadAndShow(String module) {
        return play("1 " + module + " loadInterstitial \"inter-1\"", "2 " + module + " showInterstitial",
                "3 " + module + " loadRewardedAd \"reward-1\"", "4 " + module + " showRewardedAd");
    }

    /** What the page hears from loadAndShow when the ads come from the given network. */
    private static List<String> loadedAndShown(String network) {
        // Resolve payloads are JSON inside a string literal, hence the doubled escaping, and each
        // close event comes before the resolve of its show call.
        return List.of("ad.interstitial.loadSuccess('" + network + "')", "_resolve(\"1\",\"{\\\"state\\\":\\\"success\\\"}\")",
                "ad.interstitial.present('" + network + "')", "ad.interstitial.close()", "_resolve(\"2\",\"null\")",
                "ad.rewardedAd.loadSuccess('" + network + "')", "_resolve(\"3\",\"{\\\"state\\\":\\\"success\\\"}\")",
                "ad.rewardedAd.present('" + network + "')", "ad.rewardedAd.userEarnReward()", "ad.rewardedAd.close()", "_resolve(\"4\",\"null\")");
    }

    @Test
    public void admobLoadsAndShowsInterstitialAndRewardedAds() {
        assertEquals(loadedAndShown("admob"), loadAndShow("Admob"));
        // A second showInterstitial after the ad was shown sends no present event, only a null
        // resolve.
        assertEquals(List.of("_resolve(\"5\",\"null\")"), play("5 Admob showInterstitial"));
    }

    @Test
    public void admobReportsAFailedLoad() {
        // An empty unit id fails with error code 1, which appears both in the event and in the
        // resolved state.
        assertEquals(List.of("ad.interstitial.loadFail('admob',1)", "_resolve(\"1\",\"{\\\"state\\\":\\\"fail\\\",\\\"errorCode\\\":1}\")"),
                play("1 Admob loadInterstitial \"\""));
    }

    @Test
    public void audienceNetworkLoadsAndShowsInterstitialAndRewardedAds() {
        assertEquals(loadedAndShown("facebook"), loadAndShow("Facebook"));
    }

    @Test
    public void audienceNetworkReportsAFailedLoad() {
        // Unlike Admob, this failure is followed by an extra error event after the resolve.
        assertEquals(List.of("ad.rewardedAd.loadFail('facebook',1001)",
                "_resolve(\"1\",\"{\\\"state\\\":\\\"fail\\\",\\\"errorCode\\\":1001}\")", "ad.rewardedAd.error(1001)"),
                play("1 Facebook loadRewardedAd \"\""));
    }

    @Test
    public void unityLoadsAndShowsInterstitialAndRewardedAds() {
        // Unity needs initialize first, resolves its loads with single-quoted unescaped JSON, and
        // ends its rewarded ad without a close event.
        assertEquals(List.of("_resolve(\"1\",\"null\")",
                "ad.interstitial.loadSuccess('unity')", "_resolve('2','{\"state\":\"success\"}')",
                "ad.interstitial.present('unity')", "ad.interstitial.close()", "_resolve(\"3\",\"null\")",
                "ad.rewardedAd.loadSuccess('unity')", "_resolve('4','{\"state\":\"success\"}')",
                "ad.rewardedAd.present('unity')", "ad.rewardedAd.userEarnReward()", "_resolve(\"5\",\"null\")"),
                play("1 Unity initialize {\"id\":\"1234567\",\"testMode\":true}", "2 Unity loadInterstitial", "3 Unity showInterstitial",
                        "4 Unity loadRewardedAd", "5 Unity showRewardedAd"));
    }

    @Test
    public void unityReportsAFailedLoad() {
        // An empty id fails the load with no error code in either the event or the state.
        assertEquals(List.of("_resolve(\"1\",\"null\")", "ad.interstitial.loadFail('unity')", "_resolve('2','{\"state\":\"fail\"}')"),
                play("1 Unity initialize {\"id\":\"\",\"testMode\":false}", "2 Unity loadInterstitial"));
    }

    @Test
    public void bannersShowHideAndShowAgain() {
        LinearLayout container = host.activity.findViewById(R.id.adViewContainer);
        for (String module : new String[] {"Admob", "Facebook"}) {
            // Call ids restart at 1 for each module; a hide must leave the container gone, and a
            // later show makes it visible again.
            play("1 " + module + " showBannerAd {\"id\":\"banner-1\"}", "2 " + module + " hideBannerAd");
            assertEquals(View.GONE, container.getVisibility());
            play("3 " + module + " showBannerAd {\"id\":\"banner-1\"}");
            assertEquals(View.VISIBLE, container.getVisibility());
        }
        // After both modules have shown a banner twice, the container is expected to hold three
        // children.
        assertEquals(3, container.getChildCount());
    }
}
