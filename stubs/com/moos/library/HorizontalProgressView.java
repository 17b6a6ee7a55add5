/*
 * Stand-in for the Material-ProgressView library (not served here): a View that animates its
 * progress (0 to 100) from the start to the end value over the duration, shifting from the start
 * to the end colour.
 */
package com.moos.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/** A bar filled from the left. */
public class HorizontalProgressView extends AnimatedProgressView {
    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(getProgressColor());
        canvas.drawRect(0, 0, getWidth() * getProgress() / 100f, getHeight(), paint);
    }
}
