/*
 * Builds and posts a high-importance notification for a missed call, showing the number, or a
 * fallback label when it is null.
 */
package com.example.aramacevaplama

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Posts one notification per missed call; tapping it opens MainActivity.
 */
object MissedCallNotifier {
    private const val CHANNEL_ID = "missed_calls"
    /**
     * Seeded from the clock truncated to Int and incremented per call, so each notice gets its own
     * id and none replaces another.
     */
    private var nextId = System.currentTimeMillis().toInt()

    fun notifyMissedCall(context: Context, number: String?) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Runs on every call; recreating an existing channel id keeps the user's settings for that
        // channel.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Cevapsız aramalar", NotificationManager.IMPORTANCE_HIGH)
        )
        val openApp = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.sym_call_missed)
            .setContentTitle("Cevapsız arama")
            .setContentText(number ?: "Gizli numara")
            .setContentIntent(openApp)
            .setAutoCancel(true)
            .build()
        manager.notify(nextId++, notification)
    }
}
