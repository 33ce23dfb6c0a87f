package app.bridge

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import compat.Api26Compat
import notifications.RiderNotifier

/** The new-order alert: notification 4203 and a repeating vibration held until [dismissNewOrder]. */
object NotificationHelper {
    private val PATTERN = longArrayOf(0, 800, 600)
    private var vibrator: Vibrator? = null

    /** Starts the alert and posts 4203 when the app may post; returns whether it was posted. */
    fun showNewOrder(context: Context): Boolean {
        dismissNewOrder()
        vibrator = context.applicationContext.getSystemService(Vibrator::class.java)?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate(VibrationEffect.createWaveform(PATTERN, 0))
            } else {
                @Suppress("DEPRECATION") vibrate(PATTERN, 0)
            }
        }
        val notification = RiderNotifier.builder(context, Api26Compat.ALERTS_CHANNEL, "Nouvelle commande", "Une nouvelle commande vous attend.")
        return RiderNotifier.post(context, 4203, notification)
    }

    fun dismissNewOrder() {
        vibrator?.cancel()
        vibrator = null
    }
}
