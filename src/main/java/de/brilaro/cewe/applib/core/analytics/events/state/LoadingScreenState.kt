/*
 * Singleton analytics state of type "Loading Screen" carrying the App.start properties. It is
 * parcelable by writing one marker int, and unparceling reads that int back and returns the same
 * object, so no second instance is ever created.
 */
package de.brilaro.cewe.applib.core.analytics.events.state

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.events.State
import de.brilaro.cewe.applib.core.analytics.events.data.App

object LoadingScreenState : State(
    type = "Loading Screen",
    extraProperties = App.start,
) {
    @JvmField
    val CREATOR: Parcelable.Creator<LoadingScreenState> = object : Parcelable.Creator<LoadingScreenState> {
        override fun createFromParcel(source: Parcel): LoadingScreenState {
            source.readInt() // ignored
            return LoadingScreenState
        }

        override fun newArray(size: Int): Array<out LoadingScreenState?> {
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
