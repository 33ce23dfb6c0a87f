package ma.rider.rider_app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PickupWatchServiceTest {
    private val activity = launch()

    private fun start(): Intent {
        assertEquals(true, activity.call(4, "start", "lat" to 33.5731, "lng" to -7.5898, "order" to "A12", "token" to "t").value)
        return shadowOf(activity.application).nextStartedService
    }

    @Test
    fun `start hands the watch to the service and needs order and location`() {
        assertEquals("ARGS", activity.call(4, "start", "lat" to 33.5731, "order" to "A12").error)
        val intent = start()
        assertEquals(PickupWatchService::class.java.name, intent.component!!.className)
        assertEquals(-7.5898, intent.getDoubleExtra("lng", 0.0), 0.0)
        assertEquals("A12" to "pickup", intent.getStringExtra("order") to intent.getStringExtra("phase"))
        assertEquals(true, activity.call(4, "stop").value)
        assertEquals(PickupWatchService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
    }

    @Test
    fun `a near location leaves pending once and alerts unless already alerted`() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        val manager = activity.getSystemService(NotificationManager::class.java)!!
        val notifications = shadowOf(manager)
        fun arrive(lat: Double) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = -7.5898
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idle()
        }

        val service = Robolectric.buildService(PickupWatchService::class.java, start()).create().startCommand(0, 1).get()
        arrive(33.60)
        assertEquals(false, activity.call(4, "consumePending").value)
        arrive(33.5735)
        assertEquals(true, activity.call(4, "consumePending").value)
        assertEquals(false, activity.call(4, "consumePending").value)
        assertNotNull(notifications.getNotification(4208))
        assertTrue(shadowOf(service).isStoppedBySelf)

        activity.call(4, "markAlerted")
        assertEquals(true, activity.call(4, "alerted").value)
        manager.cancelAll()
        Robolectric.buildService(PickupWatchService::class.java, start()).create().startCommand(0, 2)
        assertEquals(false, activity.call(4, "alerted").value)
        activity.call(4, "markAlerted")
        arrive(33.5735)
        assertEquals(true, activity.call(4, "consumePending").value)
        assertNull(notifications.getNotification(4208))
    }
}
