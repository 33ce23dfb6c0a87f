package ma.rider.rider_app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Vibrator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val activity = launch()
    private val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))

    private fun allow() = shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun `the online service shows an ongoing notification until stopped`() {
        assertEquals(true, activity.call(5, "startOnlineService").value)
        val intent = shadowOf(activity.application).nextStartedService
        assertEquals(RiderOnlineService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(RiderOnlineService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).lastForegroundNotification.flags and Notification.FLAG_ONGOING_EVENT != 0)

        assertEquals(true, activity.call(5, "stopOnlineService").value)
        assertEquals(RiderOnlineService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
    }

    @Test
    fun `rider notifications are posted when allowed, chat apart from the others`() {
        assertEquals(false, activity.call(5, "showRiderNotification", "title" to "Commande", "body" to "Prête").value)
        assertEquals(0, notifications.size())

        allow()
        assertEquals(true, activity.call(5, "showRiderNotification", "title" to "Commande", "body" to "Prête").value)
        assertEquals(true, activity.call(5, "showRiderNotification", "title" to "Client", "body" to "J'arrive", "chat" to true).value)
        assertEquals(listOf("Commande" to "Prête", "Client" to "J'arrive"), notifications.allNotifications.map {
            shadowOf(it).contentTitle to shadowOf(it).contentText
        })
        assertEquals(MainActivity::class.java.name, shadowOf(notifications.allNotifications[0].contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun `a new order alerts until dismissed`() {
        allow()
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        assertEquals(true, activity.call(5, "showNewOrder").value)
        assertEquals("Nouvelle commande", shadowOf(notifications.getNotification(4203)).contentTitle)
        assertTrue(vibrator.isVibrating)

        activity.call(5, "dismissNewOrder")
        assertNull(notifications.getNotification(4203))
        assertFalse(vibrator.isVibrating)
    }
}
