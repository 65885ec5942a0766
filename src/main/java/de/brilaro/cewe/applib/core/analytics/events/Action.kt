package de.brilaro.cewe.applib.core.analytics.events

import android.os.Parcel
import android.os.Parcelable

/**
 * A user action for the tracking: its type names it, its attributes (null values left out) are
 * its entries.
 */
abstract class Action(
    open val type: String,
    vararg attributes: Pair<String, String?>,
) : Parcelable, EntryMap by EntryMap.ofNotNull(*attributes) {

    override fun describeContents(): Int = 0

    /**
     * The action as it is sent: its attributes with the global data and the properties of the
     * state it happened in.
     */
    class Enriched(
        val action: Action,
        val state: State?,
        val globalData: EntryMap,
    ) : EntryMap by (globalData + (state?.extraProperties ?: EntryMap.empty()) + action) {
        val name: String get() = action.type
    }
}
