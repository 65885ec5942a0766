package de.brilaro.cewe.applib.core.utils.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.utils.BumpingActivity
import org.slf4j.LoggerFactory

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val logger = LoggerFactory.getLogger(javaClass)
        logger.debug("From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            logger.debug(
                "Message data payload: " + remoteMessage.data
            )
        }

        // Only messages with a notification part are shown; data-only messages are just logged.
        remoteMessage.notification?.let {
            logger.debug("Message Notification Title: ${it.title}")
            logger.debug("Message Notification Body: ${it.body}")
            logger.debug("Message Notification Channel: ${it.channelId}")

            remoteMessage.showNotification(this)
        }
    }

    private fun RemoteMessage.showNotification(context: Context) {
        val notification = notification ?: return
        // A missing or unknown channel ID maps to THE_VOID, whose importance is IMPORTANCE_NONE,
        // so such messages stay silent on Android O and above.
        val channelId = notification.channelId.let {
            val chanId = it ?: NotificationConfiguration.THE_VOID
            // If the given channel ID does not exist in the notification configuration: Fallback to void channel
            if(!NotificationConfiguration.channelNames.contains(chanId)) {
                NotificationConfiguration.THE_VOID
            } else {
                chanId
            }
        }

        // If the android version does not support channels and the notification fell back to the void channel: Do not show the notification at all
        if(channelId == NotificationConfiguration.THE_VOID && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // A missing or unresolvable icon falls back to the bundled default icon.
        val notif = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(getIconDrawableRes(context) ?: R.drawable.ic_notification_icon_default)
            .setColor(ContextCompat.getColor(context, R.color.cd_main))
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(getContentIntent(context))
            .build()

        // A fresh view ID is used as the notification ID, so each message adds a new notification
        // instead of replacing an older one, unless tags and IDs collide.
        NotificationSetup.getNotificationManager(context)
            .notify(notification.tag, ViewCompat.generateViewId(), notif)
    }

    @DrawableRes
    private fun RemoteMessage.getIconDrawableRes(context: Context): Int? {
        var iconDrawable = this.notification?.icon
        // "myicon" is treated as if no icon was given.
        if (iconDrawable == "myicon") iconDrawable = null
        // getIdentifier returns 0 when nothing is found.
        if (iconDrawable == null) return null

        // Icons may be given as "@type/name" or as a plain drawable name.
        val formatRegex = Regex("^@(.+?)/(.+)$")
        return if(!formatRegex.matches(iconDrawable)) {
            // The plain-name branch returns null when lookup fails, so the default icon is
            // used instead.
            context.resources.getIdentifier(iconDrawable, "drawable", context.applicationContext.packageName).takeIf { it != 0 }
        } else {
            // For "@mipmap/ic_x" the type is "mipmap" and the name is "ic_x".
            val type = formatRegex.replaceFirst(iconDrawable, "\$1")
            val name = formatRegex.replaceFirst(iconDrawable, "\$2")
            val res = context.resources.getIdentifier(name, type, context.applicationContext.packageName)
            if(res == 0) null else res
        }
    }

    private fun RemoteMessage.getContentIntent(context: Context): PendingIntent {
        return if(this.data["action"] == "openOrderStatus") {
            // Opens the order status via intent filter, passing all data entries as extras.
            Intent("de.obberix.cewefotowelt.openOrderStatus").apply {
                // Setting the package limits the implicit intent to activities of this app.
                setPackage(context.applicationContext.packageName)
                addCategory(Intent.CATEGORY_DEFAULT)
                for((key, value) in this@getContentIntent.data) {
                    putExtra(key, value)
                }
            }.let {
                // A time-based request code keeps each pending intent separate, so each one keeps
                // its own extras. The cast to Int truncates the milliseconds, but that is fine
                // here because it only has to differ between calls.
                PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), it, PendingIntent.FLAG_ONE_SHOT)
            }
        } else {
            // Request code 0 and flags 0 make all non-order notifications share one reusable
            // pending intent.
            PendingIntent.getActivity(
                context,
                0,
                BumpingActivity.startIntent(context),
                0
            )
        }
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        LoggerFactory.getLogger(javaClass).debug("push token received")
        LoggerFactory.getLogger(javaClass).info("push token received")
        // Passes the new token on so it can be stored or registered. It can arrive at any time,
        // not just on first launch.
        FirebasePushManager.setPushToken(this, s, null)
    }
}
