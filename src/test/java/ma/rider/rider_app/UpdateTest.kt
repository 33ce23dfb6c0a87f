package ma.rider.rider_app

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val activity = launch()
    private val downloads = activity.getSystemService(DownloadManager::class.java)!!

    private fun start(sha: String) = activity.call(1, "start", "version" to 42, "sha256" to sha)

    private fun status(id: Any?) = activity.call(1, "status", "id" to id).value

    @Test
    fun `start queues one download per checksum and reset removes it`() {
        val id = start("a".repeat(64)).value as Long
        assertEquals(id, start("a".repeat(64)).value)
        val other = start("b".repeat(64)).value as Long
        assertNotEquals(id, other)
        assertEquals("b".repeat(64), shadowOf(shadowOf(downloads).getRequest(other)).uri.getQueryParameter("sha256"))
        assertEquals("UPDATE_DOWNLOAD", start("A".repeat(64)).error)

        assertEquals(true, activity.call(1, "reset").value)
        assertEquals(mapOf("status" to "missing"), status(other))
        assertNotEquals(other, start("b".repeat(64)).value)
    }

    @Test
    fun `status maps the download's state and forgets a failed one`() {
        val id = start("a".repeat(64)).value as Long
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        request.setBytesSoFar(10)
        request.setTotalSize(100)
        assertEquals(mapOf("status" to "running", "received" to 10L, "total" to 100L), status(id))
        request.setStatus(DownloadManager.STATUS_PAUSED)
        assertEquals("paused", (status(id) as Map<*, *>)["status"])
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        assertEquals("complete", (status(id) as Map<*, *>)["status"])
        assertEquals(id, start("a".repeat(64)).value)
        request.setStatus(DownloadManager.STATUS_FAILED)
        assertEquals("failed", (status(id) as Map<*, *>)["status"])
        assertNotEquals(id, start("a".repeat(64)).value)
    }

    @Test
    fun `wifi is reported only on a wifi network`() {
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        assertEquals(true, activity.call(1, "isWifiConnected").value)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(false, activity.call(1, "isWifiConnected").value)
    }

    private fun signed(vararg signers: Signature) = Shadow.newInstanceOf(SigningInfo::class.java).also { shadowOf(it).setSignatures(signers) }

    @Test
    fun `install opens the installer only for a newer build of this package with the same signers`() {
        val packages = shadowOf(activity.packageManager)
        packages.getInternalMutablePackageInfo(activity.packageName).apply {
            longVersionCode = 41
            signingInfo = signed(Signature("0102"))
        }
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "rider-42.apk").apply { writeText("apk") }
        val archive = PackageInfo().apply {
            packageName = activity.packageName
            longVersionCode = 42
            signingInfo = signed(Signature("0102"))
        }
        packages.setPackageArchiveInfo(file.absolutePath, archive)
        fun install(version: Int) = activity.call(2, "install", "file" to "rider-42.apk", "version" to version)

        assertEquals("permission_required", install(42).value)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)

        packages.setCanRequestPackageInstalls(true)
        assertEquals("installer_opened", install(42).value)
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals("content://ma.rider.rider_app.updates/downloads/rider-42.apk", installer.dataString)
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        assertEquals("UPDATE_INSTALL", install(43).error)
        archive.signingInfo = signed(Signature("0304"))
        assertEquals("UPDATE_INSTALL", install(42).error)
    }
}
