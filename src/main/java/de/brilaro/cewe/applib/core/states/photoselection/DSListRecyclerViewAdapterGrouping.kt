/*
 * Flattens a list into adapter positions: items are grouped by the logic's section, and each
 * section other than NOGROUP gets a header slot before its items. Lookups by position then tell
 * headers from items.
 */
package de.brilaro.cewe.applib.core.states.photoselection

class DSListRecyclerViewAdapterGrouping<Item>(
    val data: List<Item>,
    val logic: Logic<Item>,
) {
    interface Logic<Item> {
        companion object {
            @JvmField
            val NOGROUP = Section("_NO_GROUP_")
        }

        fun group(item: Item): Section
    }

    data class Section(
        val id: String,
        val title: String? = null,
    )

    data class Holder<Item>(
        val section: Section?,
        val item: Item?
    )


    /**
     * groupBy keeps sections in first-occurrence order and items in input order, which fixes the
     * position layout.
     */
    private val grouping = data.groupBy { logic.group(it) }

    /**
     * Example: section A with two items, then NOGROUP with one, gives 0 as A's header, 1 and 2 as
     * A's items, and 3 as the ungrouped item.
     */
    val adapter: Map<Int, Holder<Item>> = run {
        var pos = 0
        val adapterMap = sortedMapOf<Int, Holder<Item>>()

        grouping.forEach { (group, items) ->
            if (Logic.NOGROUP != group) {
                adapterMap[pos] = Holder(section = group, item = null)
                pos += 1
            }

            items.forEach {
                adapterMap[pos] = Holder(section = null, item = it)
                pos += 1
            }
        }

        adapterMap
    }

    var adapterSize = adapter.keys.size
    val items = adapter.values.toList()

    fun item(position: Int) = adapter[position]
    fun isSectionHeader(position: Int) = adapter[position]?.section != null
    /**
     * Position 0 never follows a header.
     */
    fun isAfterSectionHeader(position: Int) = run {
        if (position > 0) {
            isSectionHeader(position - 1)
        } else false
    }

    /**
     * Null when data has no item in that section.
     */
    fun sectionContent(section: Section): List<Item>? = grouping[section]

}
