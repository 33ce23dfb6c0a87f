package ma.rider.rider_app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import compat.Api26Compat
import notifications.RiderNotifier

/** Keeps the app in the foreground, with an ongoing notification, while the rider is online. */
class RiderOnlineService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = RiderNotifier.builder(this, Api26Compat.SERVICE_CHANNEL, "Vous êtes en ligne", "Les nouvelles commandes vous seront proposées.")
            .setOngoing(true).build()
        startForeground(4206, notification)
        return START_STICKY
    }
}
