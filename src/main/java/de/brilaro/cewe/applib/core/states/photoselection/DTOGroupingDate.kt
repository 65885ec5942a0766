/*
 * Builds date sections for the recycler adapter grouping. Directories and entries whose type
 * lookup fails get NOGROUP, and every other entry is keyed by its short formatted date.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import java.text.DateFormat
import java.util.Date

import std.datasource.DTO
import std.datasource.abstractions.dao.DTCreatedAt
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTLastMod
import std.datasource.abstractions.dao.DTTakenAt

class DTOGroupingDate : DSListRecyclerViewAdapterGrouping.Logic<DTO> {
    /**
     * The default locale and time zone shape the label, so entries group by local calendar day.
     */
    val format: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    override fun group(item: DTO): DSListRecyclerViewAdapterGrouping.Section {
        val entryType = item.get(DTEntryType::class.java)
        if (entryType.hasErr() || entryType.get() == DTEntryType.EntryType.Directory) {
            return DSListRecyclerViewAdapterGrouping.Logic.NOGROUP
        }

        // taken at, falling back to created at, then last modified
        val date: Long = item.get(
            DTTakenAt::class.java,
            item.get(DTCreatedAt::class.java, item.get(DTLastMod::class.java, 0L))
        )

        // With no date present the value is 0L, so the label is the epoch's day; the same label
        // fills both Section arguments.
        val label = format.format(Date(date))
        return DSListRecyclerViewAdapterGrouping.Section(
            label,
            label
        )
    }
}
