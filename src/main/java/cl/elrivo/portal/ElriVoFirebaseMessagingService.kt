/*
 * Turns Firebase Cloud Messaging callbacks into app state and system notifications. A new token is
 * stored in the private "elrivo_app" preferences and then passed to NativePushTokenRegistrar. An
 * incoming message takes its title, body and link from the notification payload first, then from
 * the data map, and finally from app resources. showNotification makes sure the channel exists and
 * then posts a notification whose tap opens MainActivity with the link as the intent data.
 */
package cl.elrivo.portal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ElriVoFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Persistir el token FCM y registrarlo.
        getSharedPreferences("elrivo_app", MODE_PRIVATE).edit { putString("push_token", token) }
        NativePushTokenRegistrar.register(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val notification = message.notification
        val title = notification?.title ?: message.data["title"] ?: getString(R.string.app_name)
        // A message with no body in either the notification payload or the data map is dropped,
        // and no notification is shown.
        val body = notification?.body ?: message.data["body"] ?: return
        val link = message.data["url"] ?: getString(R.string.web_url)
        showNotification(title, body, link)
    }

    private fun showNotification(title: String, body: String, link: String) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        ensureChannel(manager, CHANNEL_ID)

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            data = Uri.parse(link)
        }
        // The link is the intent data, and data takes part in intent matching, so different links
        // get distinct PendingIntents even though the request code is always 0.
        val pending = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_elrivo)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.elrivo_notif_large))
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pending)

        // The id is the current time in milliseconds truncated to Int, so a new notification
        // usually gets its own id and stacks beside earlier ones instead of replacing them.
        manager.notify(System.currentTimeMillis().toInt(), builder.build())
    }

    private fun ensureChannel(manager: NotificationManager, channelId: String) {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // An existing channel is left untouched, so its name, description and importance are set
        // only when it is first created.
        if (manager.getNotificationChannel(channelId) != null) return
        val channel = NotificationChannel(
            channelId,
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.description = getString(R.string.notification_channel_desc)
        manager.createNotificationChannel(channel)
    }

    companion object {
        private const val CHANNEL_ID = "elrivo_general"
    }
}
