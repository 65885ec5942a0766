/*
 * Singleton analytics state "Retail Partner Selection Loading Screen", tagged with App.start like
 * the loading screen state. It carries no data of its own, so its parcel form is one int written
 * by writeToParcel and skipped by createFromParcel, which hands back the single object.
 */
package de.brilaro.cewe.applib.core.analytics.events.state

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.events.State
import de.brilaro.cewe.applib.core.analytics.events.data.App

object RetailPartnerSelectionLoadingScreen : State(
    type = "Retail Partner Selection Loading Screen",
    extraProperties = App.start,
) {
    @JvmField
    val CREATOR: Parcelable.Creator<RetailPartnerSelectionLoadingScreen> =
        object : Parcelable.Creator<RetailPartnerSelectionLoadingScreen> {
            override fun createFromParcel(
                source: Parcel,
            ): RetailPartnerSelectionLoadingScreen {
                // The int must still be consumed so that anything parceled after this state is
                // read from the right position.
                source.readInt() // ignored
                return RetailPartnerSelectionLoadingScreen
            }

            override fun newArray(size: Int): Array<out RetailPartnerSelectionLoadingScreen?> {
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
