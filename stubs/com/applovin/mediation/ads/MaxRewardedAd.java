/*
 * Stand-in for AppLovin MAX (not served here; no ad network is reached). Loading an ad reports it
 * loaded and ready; showing a ready ad reports it displayed, then hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

/** One rewarded ad per ad unit, as getInstance hands out. */
public class MaxRewardedAd extends MaxInterstitialAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    /**
     * Shown ads never reach onUserRewarded here, unlike MAX, which calls it when the user earns
     * the reward.
     */
    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }
}
