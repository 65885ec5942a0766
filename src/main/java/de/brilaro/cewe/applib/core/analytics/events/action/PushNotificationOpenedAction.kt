/*
 * Analytics action for an opened push notification, passing its optional title, subtitle and label
 * to Action under push.* keys. The three strings are parceled in a fixed order and read back by
 * position, so a null field comes back as null.
 */
package de.brilaro.cewe.applib.core.analytics.events.action

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.analytics.events.Action

class PushNotificationOpenedAction(val title: String? = null, val subtitle: String? = null, val label: String? = null) : Action(
    "Push Notification Opened",
    "push.title" to title,
    "push.subtitle" to subtitle,
    "push.label" to label
) {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(subtitle)
        out.writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushNotificationOpenedAction> = object : Parcelable.Creator<PushNotificationOpenedAction> {
            override fun createFromParcel(parcel: Parcel): PushNotificationOpenedAction {
                // Kotlin evaluates arguments left to right, so the reads follow the write order:
                // title, subtitle, label.
                return PushNotificationOpenedAction(parcel.readString(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<PushNotificationOpenedAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
