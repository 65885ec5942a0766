/*
 * Builds and updates the ongoing, silent notification that shows migration progress.
 * buildNotificationBuilder first makes sure the "sdk30_migration" channel exists on API 26+,
 * taking its definition from NotificationConfiguration.channels, and then returns a builder that
 * starts at 0 of 100. updateNotification takes that same builder and changes its text, title and
 * bar for each MigrationProgress stage. Neither method posts the notification, so the caller must
 * post it again after each update for the change to show.
 */
package de.brilaro.cewe.applib.core.sdk30.migration

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.sdk30.migration.util.MigrationProgress
import de.brilaro.cewe.applib.core.utils.push.NotificationConfiguration

object SDK30WorkerUtil {
    internal fun buildNotificationBuilder(context: Context): NotificationCompat.Builder {
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // for android o and new we need an channel id.
            "sdk30_migration"
        } else {
            // channel is ignored for older versions of android.
            ""
        }

        // for o and new (api 26+), we need to create the notification channel, if we don't already have one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            // The channel is created only when no channel with this id is registered yet. If
            // NotificationConfiguration.channels has no entry with this id, first throws
            // NoSuchElementException.
            if (!notificationManager.notificationChannels.any { it.id == channelId }) {
                NotificationConfiguration.channels
                    .first { it.id == channelId }
                    .let { notificationChannel ->
                        notificationManager.createNotificationChannel(
                            notificationChannel.toAndroidNotificationChannel(
                                context
                            )
                        )
                    }
            }
        }

        val title = context.getString(R.string.notification_sdk_30_migration)

        // The bar is determinate, with a max of 100. Ongoing stops the user from swiping it away,
        // and silent keeps repeated updates from making sound.
        return NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setTicker(title)
            .setSmallIcon(R.drawable.ic_notification_icon_default)
            .setOngoing(true)
            .setSilent(true)
            .setContentText(context.getString(R.string.notification_sdk_30_migration_preparing))
            .setProgress(100, 0, false)
    }

    internal fun updateNotification(
        context: Context,
        notificationBuilder: NotificationCompat.Builder,
        progress: MigrationProgress.Progress
    ) {

        // Preparing changes only the text, so the bar keeps its current value, which is 0 for a
        // fresh builder.
        when (progress) {
            is MigrationProgress.Progress.Preparing -> {
                notificationBuilder
                    .setContentText(context.getString(R.string.notification_sdk_30_migration_preparing))
            }
            is MigrationProgress.Progress.Copying -> {
                // progress.progress is read as a percentage of 100, so a value of 42 fills the bar
                // to 42%.
                notificationBuilder
                    .setContentText(context.getString(R.string.notification_sdk_30_migration_copying))
                    .setProgress(100, progress.progress, false)
            }
            is MigrationProgress.Progress.Cleanup -> {
                // Cleanup also replaces the title and fills the bar. The Preparing and Copying
                // branches never reset the title.
                notificationBuilder
                    .setContentTitle(context.getString(R.string.notification_sdk_30_migration_cleanup))
                    .setContentText(context.getString(R.string.notification_sdk_30_migration_cleanup_user_info))
                    .setProgress(100, 100, false)
            }
        }
    }
}
