package de.brilaro.cewe.applib.core.utils.selection

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.cewe.applib.core.utils.recyclerView.ConcatAdapter
import org.slf4j.LoggerFactory

/**
 * An adapter class that counts and visualizes selections in the RecyclerView
 */
abstract class SelectableRecyclerViewAdapter<ItemType : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<ItemType>() {

    interface SelectionListener {

        /**
         * Most of the allowed selection count values are already defined in the companion object as constants.
         *
         * @return The allowed count of items that can be selected at the same time.
         */
        fun allowedSelectionCount(): Int

        fun selected(positions: List<Int>)
        fun deselected(positions: List<Int>)

        companion object SelectionCount {
            /**
             * It is not possible to select any item.
             */
            const val disabled: Int = 0

            /**
             * With every call of *select()* the selection is replaced by the newly selected item.
             */
            const val last = -2

            /**
             * The selection is unlimited.
             */
            const val unlimited = -1
        }


    }

    var onSelectionListener: SelectionListener? = null

    val selected: HashSet<Int> = hashSetOf()
    private var recyclerView: RecyclerView? = null

    open fun getSelectableItemCount(): Int {
        return itemCount
    }

    /**
     * Checks whether the item at the given position is currently selected or not.
     */
    fun isPositionSelected(position: Int) = selected.contains(position)

    /**
     * Select an item at the given position.
     *
     * @return True if the item is selected, false if it is **not** selected.
     */
    open fun select(position: Int, batchMode: Boolean = false): Boolean {
        if (!isPositionSelectable(position)) return false

        onSelectionListener?.let {

            when (it.allowedSelectionCount()) {
                // For "last", every other position is deselected first, so the new one ends up as
                // the only selection.
                SelectableRecyclerViewAdapter.SelectionListener.SelectionCount.last -> {
                    for (i in 0 until itemCount) {
                        if (position != i) {
                            deselect(i, batchMode)
                        }
                    }
                }

                // A listener allowing zero selections blocks select entirely; any other count lets
                // it through unchecked.
                SelectableRecyclerViewAdapter.SelectionListener.SelectionCount.disabled -> {
                    return false
                }
            }

        }
        return _select(position = position, batchMode = batchMode)
    }

    fun _select(
        position: Int,
        batchMode: Boolean = false,
        adapterUpdateOnly: Boolean = false
    ): Boolean {
        // Negative positions and already selected ones are ignored, so repeated calls report false
        // and notify nothing.
        if (position > -1 && isPositionSelected(position).not()) {
            selected.add(position)
            // In batch mode the caller collects the changed positions and notifies once for all of
            // them.
            if (batchMode.not())
                notifySelectionChanged(position, adapterUpdateOnly)
            return true
        }
        return false
    }

    /**
     * Deselect an item at the given position.
     *
     * @return True if the item is deselected, false if it is **not** deselected.
     */
    fun deselect(position: Int, batchMode: Boolean = false, adapterUpdateOnly: Boolean = false): Boolean =
        selected.remove(position).also {
            // Notifies only when the position was actually removed.
            if (it && batchMode.not())
                notifySelectionChanged(position, adapterUpdateOnly)
        }

    /**
     * Toggle the selection of the given position.
     *
     * @return True if the selection of the item changed.
     */
    fun toggle(position: Int) = if (isPositionSelected(position)) deselect(position) else select(position)

    /**
     * Select all items of the adapter if the implementation of *select()* allows it.
     */
    fun selectAll() {
        (0 until itemCount).filter { select(it, true) }.also { notifySelectionChanged(it) }
    }

    /**
     * Deselect all selected items of the adapter.
     */
    fun deselectAll() {
        (0 until itemCount).filter { deselect(it, true) }.also { notifySelectionChanged(it) }
    }

    /**
     * Get the size of the *selected* set
     */
    fun getSelectedCount() = selected.size

    /**
     * Parse the given *positions* list to select precisely the items stored in that list.
     */
    fun changeSelection(positions: List<Int>) {
        (0 until itemCount).filter {
            // filter keeps only positions whose state changed, so a single notification covers
            // exactly those.
            if (positions.contains(it)) select(
                it,
                batchMode = true
            ) else deselect(
                it,
                batchMode = true
            )
        }.also { notifySelectionChanged(it) }
    }

    /**
     * Restore the selection in the adapter without notifying the listener
     *
     * @param positions The new items to select
     */
    fun restoreSelection(positions: List<Int>) {
        (0 until itemCount).filter {
            // Bypasses select, so selectability and listener rules are not applied during restore.
            if (positions.contains(it)) _select(
                it,
                adapterUpdateOnly = true
            ) else deselect(
                it,
                adapterUpdateOnly = true
            )
        }.also { notifySelectionChanged(it, adapterUpdateOnly = true) }
    }

    /**
     * Save the selection of the adapter to a bundle that can be added to the savedInstanceState.
     */
    open fun save(): Bundle {
        return Bundle().apply {
            // Stored as a serializable HashSet; restore casts it back to the same type.
            putSerializable("selected", selected)
        }
    }

    /**
     * Restore the selection. You can keep the selection in the savedInstanceState.
     */
    open fun restore(inState: Bundle?) {
        inState?.let {
            // Positions past the current itemCount are dropped, since only 0 until itemCount is
            // scanned.
            restoreSelection((it.getSerializable("selected") as HashSet<Int>).toList())
        }
    }

    open fun isPositionSelectable(position: Int) = true

    open fun viewToSelect(holder: ItemType?): View? = holder?.itemView

    private fun findViewHolderForPosition(position: Int): ItemType? {
        val recyclerView = recyclerView ?: return null

        // With stable ids the holder is looked up by id, which avoids translating the position.
        if (hasStableIds()) {
            val result = recyclerView.findViewHolderForItemId(getItemId(position))
            return result as ItemType?
        }

        val linkedAdapter = recyclerView.adapter
        val viewHolder: RecyclerView.ViewHolder?
        when (linkedAdapter) {
            is ConcatAdapter -> {
                // Inside a ConcatAdapter the local position has to be mapped to the global adapter
                // position first.
                viewHolder = recyclerView.findViewHolderForAdapterPosition(
                    linkedAdapter.getPosition(
                        adapter = this,
                        innerPosition = position
                    )
                ) ?: return null
            }
            this -> {
                viewHolder = recyclerView.findViewHolderForAdapterPosition(position) ?: return null
            }
            null -> {
                return null
            }
            else -> {
                LoggerFactory.getLogger(this::class.java)
                    .debug("Failed to find correct ViewHolder position provider for adapter with position $position")
                return null
            }
        }
        @Suppress("UNCHECKED_CAST")
        return viewHolder as ItemType?
    }

    /**
     * Call this to update the items with given positions and notify the listener if needed.
     * This method will send the change to the *selected* and *deselected* functions of the listener.
     *
     * @param changedPositions  All positions that changed
     * @param adapterUpdateOnly Set true if you want the adapter to update only without calling any listeners
     */
    private fun notifySelectionChanged(changedPositions: List<Int>, adapterUpdateOnly: Boolean = false) {
        // Splits changed positions by their current state, e.g. [2, 5] with only 5 selected gives
        // selected([5]) and deselected([2]).
        val updated = mapOf(
            true to arrayListOf<Int>(),
            false to arrayListOf(),
        )

        changedPositions.forEach {
            val isSelected = isPositionSelected(it)
            updated[isSelected]?.add(it)
            // Visible holders get isSelected set directly; otherwise the item is rebound through
            // notifyItemChanged.
            findViewHolderForPosition(it).also { holder ->
                viewToSelect(holder)?.let { view -> view.isSelected = isSelected } ?: notifyItemChanged(it)
            }
        }

        // The adapter views are refreshed either way; only the listener calls are skipped.
        if (adapterUpdateOnly) return

        // Empty lists are not reported, so listeners never get a call without positions.
        updated[true]?.takeIf { it.isNotEmpty() }?.let { onSelectionListener?.selected(it) }
        updated[false]?.takeIf { it.isNotEmpty() }?.let { onSelectionListener?.deselected(it) }
    }

    private fun notifySelectionChanged(position: Int, adapterUpdateOnly: Boolean = false) =
        notifySelectionChanged(listOf(position), adapterUpdateOnly = adapterUpdateOnly)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Stored so holders can be found for in-place selection updates; cleared on detach, after
        // which changes fall back to notifyItemChanged.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }
}
