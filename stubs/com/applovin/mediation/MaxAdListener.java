/*
 * Stand-in for AppLovin MAX (not served here; no ad network is reached). Loading an ad reports it
 * loaded and ready; showing a ready ad reports it displayed, then hidden.
 */
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
