package de.brilaro.cewe.applib.core.analytics.events

import android.os.Parcel
import android.os.Parcelable

/**
 * A screen state for the tracking: its type names it; its entries are the type and the extra
 * properties of the screen.
 */
abstract class State(
    open val type: String,
    val extraProperties: EntryMap,
) : Parcelable, EntryMap by (extraProperties + (KEY_TYPE to type)) {

    override fun describeContents(): Int = 0

    /**
     * The state as it is sent: its entries with the global data and the type of the state before.
     */
    class Enriched(
        val state: State,
        val previousState: State?,
        val globalData: EntryMap,
    ) : Parcelable, EntryMap by (globalData + state + EntryMap.ofNotNull(KEY_PREVIOUS to previousState?.type)) {
        val name: String get() = state.type

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(state, flags)
            dest.writeParcelable(previousState, flags)
            dest.writeSerializable(HashMap(globalData))
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Enriched> = object : Parcelable.Creator<Enriched> {
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                override fun createFromParcel(source: Parcel): Enriched {
                    val loader = State::class.java.classLoader
                    val state = source.readParcelable<State>(loader)!!
                    val previous = source.readParcelable<State>(loader)
                    val global = source.readSerializable() as Map<String, String>
                    return Enriched(state, previous, EntryMap.of(global))
                }

                override fun newArray(size: Int): Array<Enriched?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        const val KEY_TYPE = "state.type"
        const val KEY_PREVIOUS = "state.previous"
    }
}
