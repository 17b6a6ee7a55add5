/*
 * Stand-in for AppLovin MAX (not served here; no ad network is reached). Loading an ad reports it
 * loaded and ready; showing a ready ad reports it displayed, then hidden.
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
