/*
 * Stand-in for AppLovin MAX (not served here; no ad network is reached). Loading an ad reports it
 * loaded and ready; showing a ready ad reports it displayed, then hidden.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

/** A banner or MREC slot: once loaded it shows a plain "Ad" placeholder. */
public class MaxAdView extends View implements MaxAd {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaxAdViewAdListener listener;
    private boolean loaded;

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ad unit and format are ignored in this stub; AppLovin MAX uses them to pick which ad to
     * request.
     */
    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        invalidate();
        if (listener != null) {
            // The listener hears onAdLoaded synchronously, inside loadAd, in this stub; MAX
            // reports it later, after a network request.
            listener.onAdLoaded(this);
        }
    }

    /** Releases the listener: the view gives no more callbacks. */
    public void destroy() {
        listener = null;
    }

    /** Ads never expire here, so there is nothing to refresh. */
    public void startAutoRefresh() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 3f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.6f, paint);
    }
}
