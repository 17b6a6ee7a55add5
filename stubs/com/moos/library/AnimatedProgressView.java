/*
 * Stand-in for the Material-ProgressView library (not served here): a View that animates its
 * progress (0 to 100) from the start to the end value over the duration, shifting from the start
 * to the end colour. Values set later apply at once to what is drawn.
 */
package com.moos.library;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class AnimatedProgressView extends View {
    private static final ArgbEvaluator COLORS = new ArgbEvaluator();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startProgress;
    private float endProgress;
    private float fraction;
    private int duration = 1000;
    private int startColor = Color.GRAY;
    private int endColor = Color.GRAY;

    public AnimatedProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
        invalidate();
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
        invalidate();
    }

    public void setProgressDuration(int duration) {
        this.duration = duration;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        invalidate();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    /** The progress drawn now. */
    public float getProgress() {
        return startProgress + (endProgress - startProgress) * fraction;
    }

    /** The colour drawn now. */
    public int getProgressColor() {
        return (Integer) COLORS.evaluate(fraction, startColor, endColor);
    }

    /** Starts the animation. */
    public void startProgressAnimation() {
        fraction = 0;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(update -> {
            fraction = update.getAnimatedFraction();
            invalidate();
        });
        animator.start();
    }
}
