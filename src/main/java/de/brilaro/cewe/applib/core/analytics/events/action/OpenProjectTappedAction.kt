/*
 * Analytics action for an open-project tap, carrying only its event type and no properties. Its
 * parcel holds a single int, so restoring it consumes that int and creates a new instance.
 */
package de.brilaro.cewe.applib.core.analytics.events.action

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.analytics.events.Action

class OpenProjectTappedAction : Action("Open Project Tapped") {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Placeholder value, read back and discarded by CREATOR
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OpenProjectTappedAction> = object : Parcelable.Creator<OpenProjectTappedAction> {
            override fun createFromParcel(parcel: Parcel): OpenProjectTappedAction {
                // Consuming the int keeps the parcel position aligned for whatever is read after
                // this object.
                parcel.readInt() // read value that was written
                return OpenProjectTappedAction()
            }

            override fun newArray(size: Int): Array<OpenProjectTappedAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
