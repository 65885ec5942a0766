/*
 * Singleton analytics state of type "Products" carrying the App.home properties. Parceling writes
 * a single int that createFromParcel reads and discards before returning the same object, so reads
 * and writes stay in step and the restored value is this very instance.
 */
package de.brilaro.cewe.applib.core.analytics.events.state

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.events.State
import de.brilaro.cewe.applib.core.analytics.events.data.App

object ProductsState : State(
    type = "Products",
    extraProperties = App.home
) {
    @JvmField
    val CREATOR: Parcelable.Creator<ProductsState> = object : Parcelable.Creator<ProductsState> {
        override fun createFromParcel(source: Parcel): ProductsState {
            source.readInt() // ignored
            return ProductsState
        }

        override fun newArray(size: Int): Array<out ProductsState?> {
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
