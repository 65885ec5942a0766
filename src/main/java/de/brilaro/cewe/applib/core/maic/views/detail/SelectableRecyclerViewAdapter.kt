package de.brilaro.cewe.applib.core.maic.views.detail

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.core.utils.recyclerView.ConcatAdapter

import org.slf4j.LoggerFactory

/**
 * An [Adapter] that allows selected of some items.
 *
 * Be aware: Selection binds to the position of the item, so if items are added or removed, the selection has to be adapted.
 *
 * @param ItemType The [RecyclerView.ViewHolder] type.
 */
abstract class SelectableRecyclerViewAdapter<ItemType : RecyclerView.ViewHolder> : RecyclerView.Adapter<ItemType>() {
    /**
     * Positions, not item identities, are stored, so inserting or removing items shifts what a
     * stored index refers to unless the caller adjusts this set.
     */
    val selected = HashSet<Int>() // the selected positions
    val selectedCount get() = selected.size

    var onSelectionListener: SelectionListener? = null

    private var recyclerView: RecyclerView? = null

    /**
     * The item count which can be selected and is displayed to the user.
     * Maybe this is different than the total item count.
     */
    open val selectableItemCount: Int get() = itemCount

    /**
     * Pure lookup with no bounds check, so a position past itemCount simply reports false.
     */
    fun isPositionSelected(position: Int): Boolean = selected.contains(position)

    /**
     * Indicates if the item of the ViewTyoe is selectable. Always true by default.
     */
    open fun isPositionSelectable(position: Int): Boolean = true

    /**
     * Selects the item at [position] by not deselect the old selection.
     *
     * Only if the selection state of the position has changed, the new selection state is propagated to the view and
     * the listener.
     *
     * @param batchMode used for optimization.
     * @return true, if item that was at position has been selected.
     */
    open fun select(position: Int, batchMode: Boolean = false): Boolean {
        if (!isPositionSelectable(position)) return false

        // With no listener installed there is no limit, and every selectable position can be
        // selected.
        onSelectionListener?.let {
            // In "last" mode every other position is deselected before selecting, so at most one
            // stays selected; the deselects honour batchMode, so in batch they are not reported to
            // the listener.
            if (it.allowedSelectionCount() == SelectionListener.SelectionCount.last) {
                // We can only have one selection at this point, so deselect all other items.
                val size = itemCount
                var i = 0
                if (size > 0) {
                    do {
                        val index = i++
                        if (position != index) {
                            deselect(index, batchMode)
                        }
                    } while (i < size)
                }
            } else if (it.allowedSelectionCount() != SelectionListener.SelectionCount.unlimited) {
                // A positive limit blocks new selections once reached; for example with a limit of
                // 3 and 3 selected, select returns false even for a fourth distinct position.
                if (it.allowedSelectionCount() == SelectionListener.SelectionCount.disabled || it.allowedSelectionCount() <= selected.size) {
                    return false
                }
            }
        }
        // Reached only after the limit checks, so _select is the raw insert that callers like
        // restoreSelection use to bypass the listener limits.
        return _select(position, batchMode)
    }

    /**
     * Selects the item at position by not deselect the old selection.
     *
     * Only if the selection state of the position has changed, the new selection state is propagated to the view and
     * the listener.
     *
     * @param batchMode used for optimization.
     * @return true, if item that was at position has been selected.
     */
    fun _select(position: Int, batchMode: Boolean = false): Boolean {
        // Negative positions are rejected; positions at or above itemCount are not and would be
        // stored.
        if (position <= -1) return false
        if (!isPositionSelected(position)) {
            selected.add(position)
            if (!batchMode) {
                notifySelectionChanged(position)
            }
            return true
        }
        return false
    }

    /**
     * Deselects the item at [position]
     *
     * @param batchMode used for optimization. If batchMode the selection will not be propagated to the listeners.
     * @return true, if item that was at position has been removed from selection.
     */
    fun deselect(position: Int, batchMode: Boolean = false): Boolean {
        // HashSet.remove returns false when the position was not selected, so deselecting twice
        // notifies only once.
        val remove = selected.remove(position)
        if (remove && !batchMode) {
            notifySelectionChanged(position)
        }
        return remove
    }

    /**
     * Deletes the selection and adds all [positions].
     */
    fun changeSelection(positions: List<Int>) {
        val list = mutableListOf<Int>()
        // Deselect first so that old selections do not count against the limit of new ones.
        for (it in 0 until itemCount) {
            if (!positions.contains(it) && deselect(it, true)) {
                list.add(it)
            }
        }
        // Only positions below itemCount are visited, so entries in positions outside that range
        // are ignored and stale selections beyond it are left untouched.
        for (it in 0 until itemCount) {
            // Change selection by select all positions to select and otherwise deselect.
            val selectionChanged = if (positions.contains(it)) {
                // Goes through select, so selection limits still apply and a limited listener may
                // leave some requested positions unselected.
                select(it, true)
            } else {
                deselect(it, true)
            }

            if (selectionChanged) {
                list.add(it)
            }
        }
        // All changes are reported together once; an empty list still calls the listener with
        // empty lists.
        notifySelectionChanged(list)
    }

    // Selects the positions that not selected and deselects that selected.
    fun toggle(position: Int): Boolean {
        val selected = isPositionSelected(position)
        return if (selected) {
            deselect(position)
        } else {
            // May return false without changing anything when the position is not selectable or
            // the limit is reached.
            select(position)
        }
    }

    fun selectAll() {
        val list = mutableListOf<Int>()
        for (it in 0 until itemCount) {
            // In "last" mode each call deselects the others, so only the final position stays
            // selected, yet earlier positions are still collected here and reported with their
            // current, deselected state.
            if (select(it, true)) {
                list.add(it)
            }
        }
        notifySelectionChanged(list)
    }

    fun deselectAll() {
        val list = mutableListOf<Int>()
        for (it in 0 until itemCount) {
            val deselect = deselect(it, true)
            if (deselect) {
                list.add(it)
            }
        }
        notifySelectionChanged(list)
    }

    /**
     * View that should be notified to be selected or not.
     */
    open fun viewToSelect(holder: ItemType?): View? {
        return holder?.itemView
    }

    private fun findViewHolderForPosition(position: Int): ItemType? {
        val rv = recyclerView ?: return null
        // With stable ids the ViewHolder is looked up by item id, which works whether or not this
        // adapter is wrapped in a ConcatAdapter.
        if (hasStableIds()) {
            @Suppress("UNCHECKED_CAST")
            return rv.findViewHolderForItemId(getItemId(position)) as ItemType?
        }
        when (val adapter = rv.adapter) {
            is ConcatAdapter -> {
                // Inside a ConcatAdapter the local position must be translated to the global
                // adapter position before asking the RecyclerView.
                val adPos = adapter.getPosition(this, position)
                @Suppress("UNCHECKED_CAST")
                return rv.findViewHolderForAdapterPosition(adPos) as ItemType?
            }
            this -> {
                @Suppress("UNCHECKED_CAST")
                return rv.findViewHolderForAdapterPosition(position) as ItemType?
            }
            null -> {
                // do nothing
            }
            else -> {
                LoggerFactory.getLogger(javaClass)
                    .debug("Failed to find correct ViewHolder position provider for adapter with position $position")
            }
        }
        return null
    }

    /**
     * Notifies the listeners that the items are now selected.
     */
    private fun notifySelectionChanged(changedPositions: List<Int>) {
        // Positions are split by their current selection state so the listener gets one selected
        // and one deselected call.
        val m = mapOf(true to ArrayList<Int>(), false to ArrayList<Int>())

        changedPositions.forEach {
            val selected = isPositionSelected(it)
            m[selected]?.add(it)

            // If the ViewHolder is visible, select the view. Otherwise notify the adapter.
            val viewHolder = findViewHolderForPosition(it)
            val v = viewToSelect(viewHolder)
            if (v != null) {
                // A visible holder is updated directly to avoid a rebind; otherwise
                // notifyItemChanged makes the next bind pick up the state.
                v.isSelected = selected
            } else {
                notifyItemChanged(it)
            }
        }

        // Both callbacks always fire, possibly with empty lists.
        m[true]?.let { onSelectionListener?.selected(it) }
        m[false]?.let { onSelectionListener?.deselected(it) }
    }

    private fun notifySelectionChanged(position: Int) {
        notifySelectionChanged(listOf(position))
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept only while attached so ViewHolders can be found; null afterwards makes every change
        // fall back to notifyItemChanged.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Adds [positions] to the selection. This method should be used to restore a selection, e.g. after screen rotation.
     */
    fun restoreSelection(positions: List<Int>) {
        val list = mutableListOf<Int>()
        for (it in 0 until itemCount) {
            val selectionChanged = if (positions.contains(it)) {
                // Uses _select so restoring ignores the listener's selectability and count limits,
                // and each change is reported immediately as well as in the final batch.
                _select(it)
            } else {
                deselect(it)
            }

            if (selectionChanged) {
                list.add(it)
            }
        }
        notifySelectionChanged(list)
    }


    /**
     * Saves the selection of this adapter for restoring.
     */
    open fun save(): Bundle {
        val b = Bundle()
        // The live set is stored under the key that restore reads back.
        b.putSerializable("selected", selected)
        return b
    }

    /**
     * Restores the selection from the Bundle.
     *
     * Both [save] and [restore] have to be overriden if you overwrite one.
     */
    open fun restore(inState: Bundle?) {
        inState?.let {
            // Throws if the bundle lacks the key or holds another type, because the cast is not
            // nullable.
            @Suppress("UNCHECKED_CAST") val serializable = (it.getSerializable("selected") as HashSet<Int>)
            restoreSelection(serializable.toList())
        }
    }

    interface SelectionListener {
        /**
         * The items at [positions] got (de)selected.
         */
        fun selected(positions: List<Int>)
        fun deselected(positions: List<Int>)

        /**
         * Defines how much items can be selected simultaneously.
         */
        fun allowedSelectionCount(): Int

        /**
         * Values of allowedSelectionCount: positive numbers are a limit, the constants below are
         * special modes.
         */
        companion object SelectionCount {
            /** disabled is the same as 0. Indicates that no selection is allowed. */
            const val disabled = 0

            /** Indicates that an unlimited number of items could be selected.*/
            const val unlimited = -1

            /** If the user selects one item, all others will be deselected. */
            const val last = -2
        }
    }
}
