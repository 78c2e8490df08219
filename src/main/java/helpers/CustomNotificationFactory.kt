package helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import broadcast.LocalBroadcaster
import com.braze.IBrazeNotificationFactory
import com.braze.models.push.BrazeNotificationPayload
import io.britera.android.patient.BriteraApplication
import io.britera.android.patient.R
import io.britera.android.patient.pwa.view.PWAActivity

/**
 * The Braze notification factory of the app: app.helpers.BriteraHelper's createNotification (that
 * file merges it with library internals and is not built), with the obfuscated notification
 * builder calls written as NotificationCompat.Builder. [mode] is kept as BriteraHelper has it.
 */
open class CustomNotificationFactory(val mode: Int) : IBrazeNotificationFactory {

    override fun createNotification(brazeNotificationPayload: BrazeNotificationPayload): Notification? {
        val message = brazeNotificationPayload.titleText
        val messageBody = brazeNotificationPayload.contentText
        val url = brazeNotificationPayload.brazeExtras.getString("click_action")
        val type = brazeNotificationPayload.brazeExtras.getString("type")

        val context = brazeNotificationPayload.context
        if (context != null) {
            // The received event is broadcast before the check below, so it is also sent for
            // pushes that are then suppressed.
            val intent = Intent("analytics_event_broadcast")
            intent.putExtra("notif_event", "notif_received")
            intent.putExtra("title", message)
            intent.putExtra("type", type)
            LocalBroadcaster.getInstance(context).send(intent)
        }

        // Skip the notification for the conversation that is currently open.
        if (BriteraApplication.baseUrl != null) {
            val uuid = if (url != null) {
                Uri.parse(url).getQueryParameter("conversationId") ?: ""
            } else {
                ""
            }

            if (BriteraApplication.baseUrl == uuid) {
                // Returning null builds no Notification for this push.
                return null
            }
        }

        val context1 = brazeNotificationPayload.context
        if (context1 != null) {

            val channelId = context1.getString(R.string.notification_channel_id)
            val intent = Intent(context1, PWAActivity::class.java)
            // If a PWAActivity is already in the task, the activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("url", url)
            // The PWA sends these with the tapped-analytics event.
            intent.putExtra("title", message)
            intent.putExtra("type", type)

            // From Android 12 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
            // The request code is taken from the url, so each link gets its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes only the one for the same url.
            val requestCode = url?.hashCode() ?: 0
            val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context1,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(context1, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notificationBuilder = NotificationCompat.Builder(context1, channelId)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(message)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            val notificationManager =
                context1.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelName = context1.getString(R.string.notification_channel_id)
                val channelDescription = context1.getString(R.string.notification_channel_descrption)
                val channel = NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = channelDescription

                notificationManager.createNotificationChannel(channel)
            }
            return notificationBuilder.build()
        } else {
            return null
        }
    }
}
