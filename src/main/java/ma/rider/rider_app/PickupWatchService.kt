package ma.rider.rider_app

import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import compat.Api26Compat
import notifications.RiderNotifier

/**
 * Watches the way to an order's pickup (or drop-off). Once the rider comes within [ARRIVAL_METERS] of the target, it
 * sets `pending` for the Dart side, alerts unless the Dart side has already alerted, and stops.
 */
class PickupWatchService : Service(), LocationListener {
    private lateinit var target: Location
    private var order = ""
    private var phase = "pickup"

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent ?: return START_NOT_STICKY
        // Each start is a new watch.
        getSharedPreferences("pickup_watch", MODE_PRIVATE).edit().putBoolean("pending", false).putBoolean("alerted", false).apply()
        order = intent.getStringExtra("order") ?: ""
        phase = intent.getStringExtra("phase") ?: "pickup"
        target = Location("target").apply {
            latitude = intent.getDoubleExtra("lat", 0.0)
            longitude = intent.getDoubleExtra("lng", 0.0)
        }
        startForeground(4207, RiderNotifier.builder(this, Api26Compat.SERVICE_CHANNEL, "Commande $order", "Suivi du trajet en cours").setOngoing(true).build())
        try {
            getSystemService(LocationManager::class.java)?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 10f, this)
        } catch (e: SecurityException) {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onLocationChanged(location: Location) {
        if (location.distanceTo(target) > ARRIVAL_METERS) return
        val prefs = getSharedPreferences("pickup_watch", MODE_PRIVATE)
        prefs.edit().putBoolean("pending", true).apply()
        if (!prefs.getBoolean("alerted", false)) {
            val text = if (phase == "pickup") "Vous êtes arrivé au point de retrait." else "Vous êtes arrivé à destination."
            RiderNotifier.post(this, 4208, RiderNotifier.builder(this, Api26Compat.ALERTS_CHANNEL, "Commande $order", text))
        }
        getSystemService(LocationManager::class.java)?.removeUpdates(this)
        stopSelf()
    }

    override fun onDestroy() {
        getSystemService(LocationManager::class.java)?.removeUpdates(this)
        super.onDestroy()
    }

    companion object {
        const val ARRIVAL_METERS = 150f
    }
}
