/*
 * Analytics action reporting how many top events were detected and how long processing took. Both
 * values are optional and are passed to Action as strings under spec.topevents.* keys. Each
 * nullable Int is parceled as a presence flag, followed by the value only when it is present.
 */
package de.brilaro.cewe.applib.core.analytics.events.action

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.analytics.events.Action

class TopEventDetectionFinishedAction(val topEventsCount: Int? = null, val topEventsProcessingTimeInSeconds: Int? = null) :
        Action(
                "Top Events Detection Finished",
                "spec.topevents.count" to topEventsCount?.toString(),
                "spec.topevents.processingTime" to topEventsProcessingTimeInSeconds?.toString()
        ) {

    override fun writeToParcel(out: Parcel, flags: Int) {
       // Flag 0 means null, with no value after it. Flag 1 is followed by the Int. For example, a
       // count of 3 and a null time write 1, 3, 0.
       if (topEventsCount == null) {
           out.writeInt(0)
       } else {
           out.writeInt(1)
           out.writeInt(topEventsCount)
       }

        if (topEventsProcessingTimeInSeconds == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(topEventsProcessingTimeInSeconds)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopEventDetectionFinishedAction> = object : Parcelable.Creator<TopEventDetectionFinishedAction> {
            override fun createFromParcel(parcel: Parcel): TopEventDetectionFinishedAction {
                return TopEventDetectionFinishedAction(
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt())
            }

            override fun newArray(size: Int): Array<TopEventDetectionFinishedAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
