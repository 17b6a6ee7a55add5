/*
 * Stand-in for AppLovin MAX (not served here; no ad network is reached). Loading an ad reports it
 * loaded and ready; showing a ready ad reports it displayed, then hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd implements MaxAd {
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /** Releases the listener: the ad gives no more callbacks. */
    public void destroy() {
        listener = null;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        if (listener != null) {
            // Nothing is shown here and both callbacks fire at once, while MAX reports hidden only
            // after the user closes the ad.
            listener.onAdDisplayed(this);
            listener.onAdHidden(this);
        }
    }
}
