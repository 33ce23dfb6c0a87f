package notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import compat.Api26Compat
import ma.rider.rider_app.MainActivity
import ma.rider.rider_app.R

/** The rider's notifications; tapping one opens MainActivity. */
object RiderNotifier {
    private const val MESSAGE_ID = 4204
    private const val CHAT_ID = 4205

    /** Posts [title] and [body] when the app may post, chat messages under their own id; returns whether it was posted. */
    fun show(context: Context, title: String, body: String, chat: Boolean): Boolean = post(
        context, if (chat) CHAT_ID else MESSAGE_ID,
        builder(context, Api26Compat.ALERTS_CHANNEL, title, body).setStyle(Notification.BigTextStyle().bigText(body)),
    )

    /** Posts [notification] under [id], cancelled when tapped, when the app may post; returns whether it was posted. */
    fun post(context: Context, id: Int, notification: Notification.Builder): Boolean {
        if (!MainActivity.hasNotificationPermission(context)) return false
        val manager = context.getSystemService(NotificationManager::class.java) ?: return false
        manager.notify(id, notification.setAutoCancel(true).build())
        return true
    }

    /** A notification on [channel] (its channels made first) that opens MainActivity when tapped. */
    fun builder(context: Context, channel: String, title: String, text: String): Notification.Builder {
        MainActivity.ensureNotificationChannels(context)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Api26Compat.newNotificationBuilder(context, channel)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(context)
                .setPriority(if (channel == Api26Compat.ALERTS_CHANNEL) Notification.PRIORITY_HIGH else Notification.PRIORITY_LOW)
        }
        val open = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(text)
            .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
    }
}
