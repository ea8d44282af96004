/*
 * Stand-in for an AdMob reward (an ad service).
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
