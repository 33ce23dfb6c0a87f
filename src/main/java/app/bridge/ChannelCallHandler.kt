/*
 * Runs one set of native operations for each channelId: a one-shot read of a stored reset link, an
 * update download tracked through DownloadManager and preferences, a checked install of the
 * downloaded APK, opening or rendering cached PDF messages, a pickup watch service, device and
 * notification helpers, settings shortcuts, and a stored email. Branches 4, 5 and 6 go to the
 * private handlers below, and the rest run inline in onMethodCall. The update flow expects start
 * before status, reset and install: start stores the download id, version and checksum, and it
 * names the rider-<version>.apk file that install looks for. Most branches end by passing a value
 * or an error code to result.
 */
package app.bridge

import H4.n_2
import H4.o_2
import H4.p_2

import W4.i

import android.Manifest
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.Settings

import androidx.core.content.FileProvider

import compat.Api26Compat

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.regex.Pattern

import ma.rider.rider_app.MainActivity
import ma.rider.rider_app.PickupWatchService
import ma.rider.rider_app.R
import ma.rider.rider_app.RiderOnlineService

import notifications.RiderNotifier

/**
 * activity supplies the context, preferences, package manager and permission state for every
 * branch. channelId is fixed at construction, so one instance only ever runs one of the branches
 * below.
 */
class ChannelCallHandler(
    val activity: MainActivity,
    val channelId: Int,
) : o_2 {
    // channelId selects which method channel this handler serves.
    override fun onMethodCall(call: n_2, result: p_2) {
        when (channelId) {
            // Branch 0 reads the saved uri and removes it in the same step, so a second consume
            // gets null until something stores a new value.
            0 -> {
                when (call.a) {
                    "consume" -> {
                        val pref = activity.getSharedPreferences("delivip_password_reset_link", Context.MODE_PRIVATE)
                        val retrieved = pref.getString("uri", null)
                        // The removal uses apply, and the value handed to result.c is the one read
                        // before that write.
                        pref.edit().remove("uri").apply()
                        result.c(retrieved)
                    }

                    else -> result.a()
                }
            }

            1 -> {
                try {
                    // The manager and the preferences are fetched before dispatch. A failure here
                    // lands in the same catch as any argument error and is reported under
                    // UPDATE_DOWNLOAD.
                    val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val prefs = activity.getSharedPreferences("rider_update_download", Context.MODE_PRIVATE)
                    when (call.a) {
                        "start" -> {
                            val version = call.a<Int>("version") ?: throw IllegalArgumentException("Version manquante")
                            val sha = call.a<String>("sha256") ?: throw IllegalArgumentException("Empreinte manquante")
                            // The checksum must be exactly 64 lowercase hex characters. An
                            // uppercase digest or one with extra text fails matches(), and a
                            // version of 0 or less is rejected before anything is queued.
                            if (version <= 0 || !Pattern.compile("[a-f0-9]{64}").matcher(sha).matches()) throw IllegalArgumentException("Mise à jour invalide")

                            // Reuse the download already queued for the same version and checksum.
                            val existing = prefs.getLong("id", -1L)
                            // All three stored values must match. Version 12 with the same sha
                            // hands back the stored id, while version 12 with a new sha falls
                            // through and queues a new download whose id then replaces the stored
                            // one.
                            if (existing != -1L && prefs.getInt("version", -1) == version && prefs.getString("sha256", "") == sha) {
                                result.c(existing)
                                return
                            }

                            val fileName = "rider-${version}.apk"
                            // An earlier file with the same name is deleted first, so the new
                            // download does not meet it at the path that install later reads.
                            File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).takeIf(File::exists)?.delete()
                            // The checksum is sent as a sha256 query parameter on the fixed
                            // download address.
                            val uri = Uri.parse("https://rider.fleetway.example/download/fleetway-rider.apk").buildUpon().appendQueryParameter("sha256", sha).build()
                            val request = DownloadManager.Request(uri)
                                .setTitle("Mise à jour FLEETWAY Rider").setDescription("Téléchargement de la mise à jour")
                                .setMimeType("application/vnd.android.package-archive").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                                .setAllowedOverMetered(true).setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName)
                            val id = manager.enqueue(request)
                            // The id, version and checksum are stored together so that the reuse
                            // check above and the status and reset calls can find this download
                            // later.
                            prefs.edit().putLong("id", id).putInt("version", version).putString("sha256", sha).apply()
                            result.c(id)
                        }
                        "status" -> {
                            // The id is read as Number and widened with toLong, so an id that
                            // arrives as a smaller integer type still matches.
                            val id = (call.a<Number>("id") ?: throw IllegalArgumentException("Identifiant manquant")).toLong()
                            manager.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
                                if (!cursor.moveToFirst()) {
                                    // No row means DownloadManager no longer knows this id. The
                                    // stored state is cleared so that the next start queues a
                                    // fresh download.
                                    prefs.edit().clear().apply()
                                    result.c(mapOf("status" to "missing"))
                                } else {
                                    val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                                    val received = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                    val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                    // Only a failure clears the stored state. A completed download
                                    // keeps it, so a start with the same version and checksum
                                    // keeps getting the finished id.
                                    if (status == DownloadManager.STATUS_FAILED) prefs.edit().clear().apply()
                                    // Any status other than the three listed, such as pending, is
                                    // reported as running.
                                    val state = when (status) {
                                        DownloadManager.STATUS_SUCCESSFUL -> "complete"
                                        DownloadManager.STATUS_FAILED -> "failed"
                                        DownloadManager.STATUS_PAUSED -> "paused"
                                        else -> "running"
                                    }
                                    // The caller gets raw byte counts; for example, 5,000,000
                                    // received of 20,000,000 total is 25 percent.
                                    result.c(mapOf("status" to state, "received" to received, "total" to total))
                                }
                            }
                        }
                        "isWifiConnected" -> {
                            val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
                            // With no active network the capabilities are null, and null == true
                            // is false, so the answer is false.
                            result.c(capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true)
                        }
                        "reset" -> {
                            val id = prefs.getLong("id", -1L)
                            // remove drops the download from DownloadManager when an id was
                            // stored. The preferences are cleared either way, and true is passed
                            // even when nothing was stored.
                            if (id != -1L) manager.remove(id)
                            prefs.edit().clear().apply()
                            result.c(true)
                        }

                        else -> result.a()
                    }
                } catch (error: Exception) {
                    // Every exception in branch 1, including the argument messages above, goes to
                    // result.b with code UPDATE_DOWNLOAD and the exception message.
                    result.b("UPDATE_DOWNLOAD", error.message, null)
                }
            }

            2 -> {
                // Branch 2 accepts only install. Any other call.a goes to result.a without
                // touching any file.
                if(call.a != "install") {
                    result.a()
                } else {
                    try{
                        val fileName = call.a<String>("file") ?: throw IllegalArgumentException("Fichier manquant")
                        val version = call.a<Int>("version") ?: throw IllegalArgumentException("Version manquante")
                        // The name must be rider-, then digits, then .apk and nothing else. A name
                        // with a path separator or .. therefore cannot point outside the two
                        // folders below.
                        if (!Pattern.compile("rider-[0-9]+\\.apk").matcher(fileName).matches()) throw IllegalArgumentException("Fichier invalide")

                        var file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
                        // The external downloads folder is tried first, then an updates folder
                        // under cacheDir. If neither holds a regular file, the call fails.
                        if (!file.isFile) file = File(File(activity.cacheDir, "updates"), fileName)
                        if (!file.isFile) throw IllegalArgumentException("Téléchargement introuvable")

                        // From Android P the signing certificates flag is used, and older versions
                        // use the signatures flag. The same flags feed both package lookups, so
                        // the two signer lists come from the same source.
                        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            PackageManager.GET_SIGNING_CERTIFICATES
                        } else {
                            @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
                        }
                        val archive = activity.packageManager.getPackageArchiveInfo(file.absolutePath, flags)
                            ?: throw IllegalArgumentException("APK invalide")
                        val installed = activity.packageManager.getPackageInfo(activity.packageName, flags)
                        // build reads longVersionCode on P and later; otherwise it widens the int
                        // versionCode to Long.
                        fun PackageInfo.build(): Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else @Suppress("DEPRECATION") versionCode.toLong()
                        // signers reads apkContentsSigners from signingInfo on P and later, or
                        // else the signatures array. Either result may be null.
                        fun PackageInfo.signers(): Array<Signature>? = when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> signingInfo?.apkContentsSigners
                            else -> @Suppress("DEPRECATION") signatures
                        }
                        val newSigners = archive.signers()
                        // Example: if the installed build is 40 and the caller passes version 41,
                        // an archive reporting 41 passes the build checks, while 40 or 42 fails.
                        // Null or empty signers on either side also fail, before i.p is applied to
                        // each list.
                        val currentSigners = installed.signers()
                        // Only a newer build of this package, signed by the same certificates, may be installed.
                        if (
                            archive.packageName != activity.packageName
                            || archive.build() != version.toLong()
                            || archive.build() <= installed.build()
                            || newSigners.isNullOrEmpty()
                            || currentSigners.isNullOrEmpty()
                            || i.p(newSigners) != i.p(currentSigners)
                        ) throw IllegalArgumentException("Cette mise à jour n'est pas compatible avec l'application installée.")

                        // On O and later, if the app may not install unknown apps, the system
                        // screen to grant that is opened and permission_required is passed back.
                        // The caller then has to call install again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
                            activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")))
                            result.c("permission_required")
                            return
                        }
                        // The file is shared through the FileProvider authority made of the
                        // package name plus .updates. The view intent grants read access so the
                        // installer can open the content uri.
                        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.updates", file)
                        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                        // installer_opened only means that the intent was started; the outcome of
                        // the install is not reported here.
                        result.c("installer_opened")
                    } catch (error: Exception) {
                        result.b("UPDATE_INSTALL", error.message, null)
                    }
                }
            }

            3 -> {
                try {
                    val fileName = call.a<String>("file") ?: throw IllegalArgumentException("Fichier manquant")
                    // Only message-<digits>.pdf inside cacheDir/inbox is accepted, with the same
                    // anchored pattern as the APK name.
                    if (!Pattern.compile("message-[0-9]+\\.pdf").matcher(fileName).matches()) throw IllegalArgumentException("Fichier invalide")
                    val file = File(File(activity.cacheDir, "inbox"), fileName)
                    if (!file.isFile) throw IllegalArgumentException("Fichier introuvable")

                    // The file checks run before dispatch, so an unknown call.a still needs a
                    // valid existing file to reach result.a; otherwise it fails with OPEN_PDF.
                    when(call.a) {
                        "openPdf" -> {
                            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.updates", file)
                            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                            result.c(true)
                        }
                        "renderPdfPage" -> {
                            // The page defaults to 0 and the width to 1080. The width is clamped,
                            // so 200 becomes 360 and 2000 becomes 1440.
                            val page = call.a<Int>("page") ?: 0
                            val width = (call.a<Int>("width") ?: 1080).coerceIn(360, 1440)
                            // use closes the descriptor, the renderer and the page in reverse
                            // order, including when the page index check throws.
                            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                                PdfRenderer(fd).use { renderer ->
                                    if (page !in 0 until renderer.pageCount) throw IllegalArgumentException("Page invalide")
                                    // The height keeps the page's aspect ratio. A 612 by 792 page
                                    // at width 1080 scales by about 1.765 to a height of 1397, and
                                    // coerceAtLeast(1) keeps createBitmap from getting 0.
                                    renderer.openPage(page).use { pdfPage ->
                                        val height = (pdfPage.height * (width.toFloat() / pdfPage.width)).toInt().coerceAtLeast(1)
                                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                                        // The bitmap is filled with white first because render
                                        // draws onto it. A new ARGB bitmap starts transparent,
                                        // which would leave blank areas transparent in the PNG.
                                        bitmap.eraseColor(Color.WHITE)
                                        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                        val output = ByteArrayOutputStream()
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                                        // The bitmap is recycled once its PNG bytes are in output.
                                        // The page count goes out with the bytes so the caller can
                                        // check later page numbers against it.
                                        bitmap.recycle()
                                        result.c(mapOf("pageCount" to renderer.pageCount, "bytes" to output.toByteArray()))
                                    }
                                }
                            }
                        }
                        else -> result.a()
                    }
                } catch (error: Exception) {
                    result.b("OPEN_PDF", error.message, null)
                }
            }

            4 -> {
                handlePickupWatchCall(call, result)
            }

            5 -> {
                handleDeviceCall(call, result)
            }
            6 ->{
                handleSettingsCall(call, result)
            }

            else -> {
                // Any channelId outside 0 to 6 ends up here, in the stored email calls.
                when (call.a) {
                    "saveEmail" -> {
                        val email = call.a<String>("email")?.trim()
                        // The email is trimmed first, so a value of only spaces counts as missing
                        // and gets invalid_email.
                        if (email.isNullOrEmpty()) {
                            result.b("invalid_email", "E-mail manquant.", null)
                        } else {
                            // commit writes synchronously, and its Boolean outcome is what
                            // result.c receives, unlike the apply calls used elsewhere.
                            result.c(activity.getSharedPreferences("delivip_biometric_session", Context.MODE_PRIVATE).edit().putString("email", email).commit())
                        }
                    }

                    "readEmail" -> {
                        result.c(activity.getSharedPreferences("delivip_biometric_session", Context.MODE_PRIVATE).getString("email", null))
                    }

                    "clearEmail" -> {
                        result.c(activity.getSharedPreferences("delivip_biometric_session", Context.MODE_PRIVATE).edit().remove("email").commit())
                    }

                    else -> result.a()
                }
            }
        }
    }

    /**
     * Starts and stops PickupWatchService, and reads or sets the pending and alerted flags in the
     * pickup_watch preferences.
     */
    private fun handlePickupWatchCall(call: n_2, result: p_2) {
        when (call.a) {
            "start" -> {
                val lat = call.a<Double>("lat"); val lng = call.a<Double>("lng")
                // lat, lng and order are required. phase defaults to pickup, and token may be null
                // when it is put on the intent.
                val order = call.a<String>("order"); if (lat == null || lng == null || order == null) { result.b(
                    "ARGS", "Missing order or location", null); return }
                try {
                    val intent = Intent(activity, PickupWatchService::class.java)
                        .putExtra("lat", lat).putExtra("lng", lng).putExtra("order", order)
                        .putExtra("phase", call.a<String>("phase") ?: "pickup").putExtra("token", call.a<String>("token"))
                    // On O and later the service is started through
                    // Api26Compat.startForegroundService, and otherwise with startService. Any
                    // exception from either goes to result.b with code START.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Api26Compat.startForegroundService(activity, intent)
                    } else {
                        activity.startService(intent)
                    }
                    result.c(true)
                } catch (e: Exception) {
                    result.b("START", e.message, null)
                }
            }

            "stop" -> {
                activity.stopService(Intent(activity, PickupWatchService::class.java)); result.c(
                    true
                )
            }

            "consumePending" -> {
                val prefs =
                    activity.getSharedPreferences("pickup_watch", Context.MODE_PRIVATE)
                // The read and the reset happen in one branch, so pending comes back true once and
                // then false until it is set again. The flag is only rewritten when it was true.
                val pending =
                    prefs.getBoolean("pending", false); if (pending) prefs.edit()
                    .putBoolean("pending", false).apply(); result.c(pending)
            }

            "alerted" -> {
                result.c(
                    activity.getSharedPreferences("pickup_watch", Context.MODE_PRIVATE)
                        .getBoolean("alerted", false)
                )
            }

            "markAlerted" -> {
                activity.getSharedPreferences("pickup_watch", Context.MODE_PRIVATE).edit()
                    .putBoolean("alerted", true).apply(); result.c(true)
            }

            else -> result.a()
        }
    }

    /**
     * Handles the online service, notification permission and display, and the screenshot policy.
     */
    private fun handleDeviceCall(call: n_2, result: p_2) {
        when (call.a) {
            "startOnlineService" -> try {
                val intent = Intent(activity, RiderOnlineService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Api26Compat.startForegroundService(
                    activity, intent
                ) else activity.startService(intent)
                result.c(true)
            } catch (e: Exception) {
                result.c(false)
            }

            "stopOnlineService" -> try {
                activity.stopService(
                    Intent(activity, RiderOnlineService::class.java)
                ); result.c(true)
            } catch (e: Exception) {
                result.c(false)
            }

            "isPermissionGranted" -> {
                result.c(activity.hasNotificationPermission())
            }

            "requestPermission" -> {
                // Below Tiramisu there is no runtime POST_NOTIFICATIONS request, so the current
                // hasNotificationPermission value is passed directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    result.c(activity.hasNotificationPermission())
                } else if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    result.c(true)
                } else {
                    // A previous pending request is answered negatively before being replaced.
                    activity.pendingPermissionResult?.c(false)
                    // result is stored on the activity instead of being answered here. Answering
                    // it is left to whatever reads pendingPermissionResult, and request code 4202
                    // marks this request.
                    activity.pendingPermissionResult = result
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS), 4202
                    )
                }
            }

            "openNotificationSettings" -> {
                val app = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(
                        "package:${activity.packageName}"
                    )
                )
                val notificationSettings =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                        Settings.EXTRA_APP_PACKAGE,
                        activity.packageName
                    ) else app
                // If the notification settings screen cannot be opened, the app details screen is
                // tried next; before O both are the same intent. Failures of both are ignored, and
                // result.c gets null regardless.
                runCatching { activity.startActivity(notificationSettings) }.onFailure { runCatching { activity.startActivity(app) } }
                result.c(null)
            }

            "showRiderNotification" -> result.c(
                RiderNotifier.show(
                    activity,
                    call.a<String>("title") ?: "Fleetway Rider",
                    call.a<String>("body")?: "",
                    call.a<Boolean>("chat") ?: false,
                ),
            )

            "showNewOrder" -> result.c(NotificationHelper.showNewOrder(activity))
            "dismissNewOrder" -> {
                // The new order notification is dismissed through NotificationHelper and also
                // cancelled by id 4203 on NotificationManager.
                NotificationHelper.dismissNewOrder()
                (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
                    4203
                )
                result.c(null)
            }

            "showTestNotification" -> {
                val title = call.a<String>("title") ?: "Fleetway Rider"
                val body = call.a<String>("body") ?: ""
                // Nothing is posted without permission, but allowed is passed back either way so
                // the caller can tell what happened.
                val allowed = activity.hasNotificationPermission()
                if (allowed) {
                    activity.ensureNotificationChannels()
                    // On O and later the builder comes from Api26Compat. Earlier versions set high
                    // priority directly because they have no channels.
                    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Api26Compat.newNotificationBuilder(activity)
                    } else {
                        @Suppress("DEPRECATION") Notification.Builder(
                            activity
                        ).setPriority(Notification.PRIORITY_HIGH)
                    }
                    val notification = builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(
                        title
                    ).setContentText(body).setStyle(Notification.BigTextStyle().bigText(body))
                        .setAutoCancel(true).build()
                    val manager =
                        activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Id 4201 is fixed, so each test notification replaces the previous one.
                    manager.notify(4201, notification)
                }
                result.c(allowed)
            }

            "isDeviceReady" -> {
                // Channels are created before the permission check, so this call always has that
                // side effect.
                activity.ensureNotificationChannels(); result.c(activity.hasNotificationPermission())
            }

            "setScreenshotsAllowed" -> {
                // runOnUiThread may queue ScreenshotPolicyTask, so result.c(allowed) can go out
                // before the policy is applied. A missing argument means false.
                val allowed = call.a<Boolean>("allowed") ?: false; activity.runOnUiThread(
                    ScreenshotPolicyTask(
                        allowed, activity
                    )
                ); result.c(allowed)
            }

            else -> result.a()
        }
    }

    /**
     * Opens settings screens and reports whether the automatic date and time settings are on.
     */
    private fun handleSettingsCall(call: n_2, result: p_2) {
        when (call.a) {
            "openAppSettings" -> {
                val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
                val general = Intent(Settings.ACTION_SETTINGS)
                // Falls back to the general settings screen when the app details screen cannot be opened.
                result.c(runCatching { activity.startActivity(settings) }.recoverCatching {
                    activity.startActivity(general)
                }.isSuccess)
            }
            "automaticTimeEnabled" -> {
                val dateSynchronized = Settings.Global.getInt(activity.contentResolver, Settings.Global.AUTO_TIME, -1)
                val timezoneSynchronized = Settings.Global.getInt(activity.contentResolver, Settings.Global.AUTO_TIME_ZONE, -1)
                // Both settings are read with -1 as the default, so if either is absent the answer
                // is null rather than false. A pair of 1 and 1 gives true, and 1 and 0 gives
                // false.
                val enabled: Boolean? = if (dateSynchronized < 0 || timezoneSynchronized < 0) null else dateSynchronized == 1 && timezoneSynchronized == 1
                result.c(enabled)
            }
            "openDateTimeSettings" -> {
                try {
                    // Any exception from startActivity, such as no activity that handles the date
                    // settings, is reported as false.
                    activity.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
                    result.c(true)
                }
                catch (exception: Exception) {
                    result.c(false)
                }
            }
            else -> result.a()
        }
    }
}
