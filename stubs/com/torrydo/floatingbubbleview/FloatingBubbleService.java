/*
 * Stand-in for the floating bubble library (not served here): a base Service that shows one
 * floating view over other apps through the WindowManager, and removes it when destroyed.
 */
package com.torrydo.floatingbubbleview;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import com.torrydo.floatingbubbleview.o_2.r;

public abstract class FloatingBubbleService extends Service {
    private View bubble;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Shows view as the bubble, size pixels square, in place of any bubble shown before. */
    protected void showBubble(View view, int size) {
        removeBubble();
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        getSystemService(WindowManager.class).addView(view, params);
        bubble = view;
        r.shown(1);
    }

    @Override
    public void onDestroy() {
        removeBubble();
        super.onDestroy();
    }

    private void removeBubble() {
        if (bubble != null) {
            getSystemService(WindowManager.class).removeView(bubble);
            bubble = null;
            r.shown(-1);
        }
    }
}
