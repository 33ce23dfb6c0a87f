package ma.rider.rider_app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import compat.Api26Compat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun link(token: Int) = Intent(Intent.ACTION_VIEW, Uri.parse("https://rider.fleetway.example/reset?token=$token"))

    @Test
    fun `the link that opened the app is handed to the UI once`() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, link(1)).setup()
        val activity = controller.get()
        assertEquals(link(1).dataString, activity.call(0, "consume").value)
        assertNull(activity.call(0, "consume").value)

        controller.newIntent(link(2))
        assertEquals(link(2).dataString, activity.call(0, "consume").value)
    }

    @Test
    fun `notification permission is asked and answered through request 4202`() {
        val activity = launch()
        assertEquals(false, activity.call(5, "isPermissionGranted").value)
        val reply = activity.call(5, "requestPermission")
        assertNull(reply.value)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(4202, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, reply.value)
        assertNull(activity.pendingPermissionResult)
        assertEquals(true, activity.call(5, "isDeviceReady").value)
        assertNotNull(activity.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(Api26Compat.ALERTS_CHANNEL))

        activity.call(5, "openNotificationSettings")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(activity.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun `the test notification is posted only with permission`() {
        val activity = launch()
        val manager = activity.getSystemService(NotificationManager::class.java)!!
        assertEquals(false, activity.call(5, "showTestNotification", "title" to "Essai").value)
        assertEquals(0, shadowOf(manager).size())

        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(true, activity.call(5, "showTestNotification", "title" to "Essai", "body" to "Bonjour").value)
        val posted = shadowOf(manager).getNotification(4201)
        assertEquals("Essai", shadowOf(posted).contentTitle)
        assertEquals(Api26Compat.ALERTS_CHANNEL, posted.channelId)
    }

    @Test
    fun `screenshots are forbidden and allowed again`() {
        val activity = launch()
        assertEquals(false, activity.call(5, "setScreenshotsAllowed").value)
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        activity.call(5, "setScreenshotsAllowed", "allowed" to true)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
    }

    @Test
    fun `app and date settings open`() {
        val activity = launch()
        assertEquals(true, activity.call(6, "openAppSettings").value)
        val app = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.action)
        assertEquals("package:ma.rider.rider_app", app.dataString)
        assertEquals(true, activity.call(6, "openDateTimeSettings").value)
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun `automatic time needs both date and zone, and is unknown when unreadable`() {
        val activity = launch()
        assertNull(activity.call(6, "automaticTimeEnabled").value)
        Settings.Global.putInt(activity.contentResolver, Settings.Global.AUTO_TIME, 1)
        Settings.Global.putInt(activity.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0)
        assertEquals(false, activity.call(6, "automaticTimeEnabled").value)
        Settings.Global.putInt(activity.contentResolver, Settings.Global.AUTO_TIME_ZONE, 1)
        assertEquals(true, activity.call(6, "automaticTimeEnabled").value)
    }

    @Test
    fun `the session e-mail is saved trimmed, read and cleared`() {
        val activity = launch()
        assertEquals("invalid_email", activity.call(7, "saveEmail", "email" to "  ").error)
        assertEquals(true, activity.call(7, "saveEmail", "email" to " rider@example.com ").value)
        assertEquals("rider@example.com", activity.call(7, "readEmail").value)
        assertEquals(true, activity.call(7, "clearEmail").value)
        assertNull(activity.call(7, "readEmail").value)
    }
}
