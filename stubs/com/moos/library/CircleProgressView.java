/*
 * Stand-in for the Material-ProgressView library (not served here): a View that animates its
 * progress (0 to 100) from the start to the end value over the duration, shifting from the start
 * to the end colour.
 */
package com.moos.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/** A ring, with the progress and the view's description written inside. */
public class CircleProgressView extends AnimatedProgressView {
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getHeight() / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(getProgressColor());
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90, 3.6f * getProgress(), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 2.5f);
        canvas.drawText(Math.round(getProgress()) + "%", cx, cy, paint);
        if (getContentDescription() != null) {
            canvas.drawText(getContentDescription().toString(), cx, cy + radius / 2f, paint);
        }
    }
}
