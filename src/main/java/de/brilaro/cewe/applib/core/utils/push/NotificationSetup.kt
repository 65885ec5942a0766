/*
 * Registers the app's notification channel groups and channels from NotificationConfiguration on
 * Android O and later. setupNotificationChannels keeps the last seen locale tags in shared object
 * state. It rebuilds only when those tags change or when a foreground service asks. A rebuild
 * deletes channels whose ids are absent from the configuration, carries each existing channel's
 * importance into the configured channels, then creates the groups before the channels.
 */
package de.brilaro.cewe.applib.core.utils.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * Utility object that makes accessing and setting up the NotificationManager easier.
 */
object NotificationSetup {

    @JvmStatic
    fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Null until the first call, so the first call on Oreo or later never takes the early return.
     */
    private var setupLanguageTags: String? = null

    @JvmStatic
    @Suppress("DEPRECATION")
    fun setupNotificationChannels(context: Context, isForegroundService: Boolean) {
        val isAndroidOreoVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        if (!isAndroidOreoVersion)
            return

        val languageTags = context.resources.configuration.locales.toLanguageTags()

        // Compared before being overwritten; for example, unchanged tags with isForegroundService
        // false return without touching any channel.
        val isUnchangedLanguage = setupLanguageTags == languageTags
        setupLanguageTags = languageTags
        if (isUnchangedLanguage && !isForegroundService) {
            return
        }

        val notificationManagerCompat = NotificationManagerCompat.from(context)

        // first remove all channels no longer used
        val channelsToRemove = notificationManagerCompat.notificationChannels
            .filterNot { NotificationConfiguration.channelNames.contains(it.id) }
        channelsToRemove.forEach {
            notificationManagerCompat.deleteNotificationChannel(it.id)
        }

        val currentState = notificationManagerCompat.notificationChannels
        // Writes each existing channel's importance into the configured channel with the same id,
        // so recreating it keeps the current value; this changes the shared configuration objects.
        NotificationConfiguration.channels.forEach { configChannel ->
            currentState.forEach { currentChannel ->
                if (currentChannel.id == configChannel.id) {
                    configChannel.importance = currentChannel.importance
                }
            }
        }

        val groups = NotificationConfiguration.groups
        val androidNotificationGroups = groups.map {
            it.toAndroidNotificationChannelGroup(context)
        }

        notificationManagerCompat.createNotificationChannelGroups(androidNotificationGroups)

        val channels = NotificationConfiguration.channels
        val androidNotificationChannel = channels.map {
            it.toAndroidNotificationChannel(context)
        }

        notificationManagerCompat.createNotificationChannels(androidNotificationChannel)
    }
}
