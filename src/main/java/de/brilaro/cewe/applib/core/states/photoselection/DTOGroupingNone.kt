/*
 * A grouping strategy that returns NOGROUP for every entry, whatever its type or date.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import std.datasource.DTO

class DTOGroupingNone : DSListRecyclerViewAdapterGrouping.Logic<DTO> {
    override fun group(item: DTO): DSListRecyclerViewAdapterGrouping.Section {
        return DSListRecyclerViewAdapterGrouping.Logic.NOGROUP
    }
}
