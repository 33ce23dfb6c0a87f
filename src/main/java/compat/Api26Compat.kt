package compat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

/** Calls that exist from API 26 (O) only; callers check the release first. */
object Api26Compat {
    /** Alerts: new orders, rider messages, the pickup alert, the test notification. */
    const val ALERTS_CHANNEL = "rider_alerts"

    /** The ongoing notifications of the foreground services. */
    const val SERVICE_CHANNEL = "rider_services"

    fun startForegroundService(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }

    fun newNotificationBuilder(context: Context, channel: String = ALERTS_CHANNEL): Notification.Builder =
        Notification.Builder(context, channel)

    fun createNotificationChannels(context: Context) {
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannels(listOf(
            NotificationChannel(ALERTS_CHANNEL, "Alertes", NotificationManager.IMPORTANCE_HIGH),
            NotificationChannel(SERVICE_CHANNEL, "Service en cours", NotificationManager.IMPORTANCE_LOW),
        ))
    }
}
