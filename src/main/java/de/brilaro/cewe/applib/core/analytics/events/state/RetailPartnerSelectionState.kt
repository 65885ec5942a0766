/*
 * Singleton analytics state "Retail Partner Selection", also tagged with App.start. Its parcel
 * form is one int: writeToParcel writes it, and createFromParcel reads and ignores it, then
 * returns the same object, so the unparceled value is the very same instance as before.
 */
package de.brilaro.cewe.applib.core.analytics.events.state

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.events.State
import de.brilaro.cewe.applib.core.analytics.events.data.App

object RetailPartnerSelectionState : State(
    type = "Retail Partner Selection",
    extraProperties = App.start,
) {
    @JvmField
    val CREATOR: Parcelable.Creator<RetailPartnerSelectionState> =
        object : Parcelable.Creator<RetailPartnerSelectionState> {
            override fun createFromParcel(
                source: Parcel,
            ): RetailPartnerSelectionState {
                source.readInt() // ignored
                return RetailPartnerSelectionState
            }

            override fun newArray(size: Int): Array<out RetailPartnerSelectionState?> {
                return arrayOfNulls(size)
            }
        }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeInt(1) // data object
    }
}
