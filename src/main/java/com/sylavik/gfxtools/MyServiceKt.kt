/*
 * Turns each start into a floating button. It registers a low-importance notification channel
 * where the platform has channels, enters the foreground with a notification, then sizes a button
 * and passes it to showBubble.
 */
package com.sylavik.gfxtools

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.widget.Button
import androidx.core.app.NotificationCompat
import com.torrydo.floatingbubbleview.FloatingBubbleService

/**
 * Floating boost: a foreground service that shows a floating button over other apps until it is
 * stopped. The button's size in dp comes from the "size" extra and its text from "Boost".
 */
class MyServiceKt : FloatingBubbleService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels exist from Android 8.0, and creating one that already exists adds no duplicate,
        // so every start can run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Floating boost", NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.star_on)
            .setContentTitle("Floating boost is on")
            .build()
        // A service started through startForegroundService must call startForeground promptly, or
        // the system ends it.
        startForeground(1, notification)

        val size = intent?.getIntExtra("size", 60) ?: 60
        val button = Button(this)
        button.text = intent?.getStringExtra("Boost")
        // Converts dp to pixels. A missing intent or extra gives the default of 60 dp, which is
        // 120 px at density 2.0 and 90 px at 1.5; toInt drops any fraction.
        showBubble(button, (size * resources.displayMetrics.density).toInt())
        return START_NOT_STICKY
    }

    private companion object {
        const val CHANNEL_ID = "floating_boost"
    }
}
