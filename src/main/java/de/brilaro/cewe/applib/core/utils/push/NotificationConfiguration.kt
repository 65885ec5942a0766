package de.brilaro.cewe.applib.core.utils.push

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import de.brilaro.cewe.applib.core.R

/**
 * Central list of the app's notification channels and channel groups. Each Channel and Group holds
 * string resource ids and turns itself into an Android NotificationChannel or
 * NotificationChannelGroup by resolving those strings against a Context. groupNames and
 * channelNames are derived from the lists when the object is initialised. The messaging service
 * checks incoming channel ids against channelNames and falls back to THE_VOID when an id is
 * unknown.
 */
object NotificationConfiguration {

    /**
     * Name for the order process action required channel.
     */
    const val ORDER_PROCESS_ACTION_REQUIRED_CHANNEL_ID = "order_process_action"
    /**
     * Name for the order process progress channel.
     */
    const val ORDER_PROCESS_INFO_CHANNEL_ID = "order_process_info"
    /**
     * Group name for the order process channels
     */
    const val ORDER_PROCESS_GROUP_ID = "order_process_group"

    /**
     * Each of these ids is also the id of one Channel below, which makes it a valid target for
     * incoming notifications.
     */
    const val MIGRATION_FOREGROUND_SERVICE_ID = "sdk30_migration"
    const val ORDER_STATUS_CHANNEL_ID = "order_status"
    const val PROJECT_STATUS_CHANNEL_ID = "project_status"
    const val COMMERCIAL = "commercial"
    /**
     * Fallback channel for unknown ids. It is registered with IMPORTANCE_NONE, and before Android
     * O the messaging service drops notifications that land here.
     */
    const val THE_VOID = "void_channel"

    @JvmStatic
    val groups = listOf(
        NotificationConfiguration.Group(
            ORDER_PROCESS_GROUP_ID,
            R.string.notification_group_order_process
        )
    )
    /**
     * Derived from groups when the object is initialised, so it must stay declared after it.
     */
    @JvmStatic
    val groupNames = groups.map { it.id }

    @JvmStatic
    val channels = listOf(
        NotificationConfiguration.Channel(
            MIGRATION_FOREGROUND_SERVICE_ID,
            R.string.notification_sdk_30_migration_channel,
            NotificationManager.IMPORTANCE_HIGH
        ),
        NotificationConfiguration.Channel(
            ORDER_PROCESS_INFO_CHANNEL_ID,
            R.string.notification_channel_order_process_info,
            NotificationManager.IMPORTANCE_LOW,
            groupId = ORDER_PROCESS_GROUP_ID
        ),
        NotificationConfiguration.Channel(
            ORDER_PROCESS_ACTION_REQUIRED_CHANNEL_ID,
            R.string.notification_channel_order_process_action_required,
            NotificationManager.IMPORTANCE_HIGH,
            groupId = ORDER_PROCESS_GROUP_ID
        ),
        NotificationConfiguration.Channel(
            ORDER_STATUS_CHANNEL_ID,
            R.string.notification_channel_order_status,
            NotificationManager.IMPORTANCE_HIGH,
            R.string.notification_channel_order_status_description
        ),
        NotificationConfiguration.Channel(
            PROJECT_STATUS_CHANNEL_ID,
            R.string.notification_channel_project_status,
            NotificationManager.IMPORTANCE_HIGH,
            R.string.notification_channel_project_status_description
        ),
        NotificationConfiguration.Channel(
            COMMERCIAL,
            R.string.push_notification_products,
            NotificationManager.IMPORTANCE_HIGH,
            R.string.push_notification_info_only_informations
        ),
        NotificationConfiguration.Channel(
            THE_VOID,
            R.string.notification_channel_void,
            NotificationManager.IMPORTANCE_NONE
        )
    )
    /**
     * Derived from channels in the same way, so listing a new Channel above is enough for its id
     * to pass the messaging service's check.
     */
    @JvmStatic
    val channelNames = channels.map { it.id }

    /**
     * description uses 0 to mean no description; groupId is either a Group id or null.
     */
    class Channel(
        val id: String,
        @StringRes val name: Int,
        var importance: Int,
        @StringRes val description: Int = 0,
        val groupId: String? = null
    ) {
        fun toAndroidNotificationChannel(context: Context): NotificationChannel {
            return NotificationChannel(id, context.getString(name), importance).apply {
                group = groupId
                // A description id of 0 becomes a null description instead of a resource lookup,
                // so the THE_VOID channel, for example, gets no description.
                setDescription(if(this@Channel.description != 0) context.getString(this@Channel.description) else null)
            }
        }
    }

    class Group(
        val id: String,
        @StringRes val name: Int,
        val description: String? = null
    ) {
        fun toAndroidNotificationChannelGroup(context: Context): NotificationChannelGroup {
            return NotificationChannelGroup(id, context.getString(name)).apply {
                // Channel group descriptions exist only from API 28 (P), so on older versions the
                // description is not set.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    description = this@Group.description
                }
            }
        }
    }
}
