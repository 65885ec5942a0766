package de.brilaro.cewe.applib.core.utils.recyclerView

import androidx.recyclerview.widget.DiffUtil

/**
 * Used to compare the display state of RecyclerView ViewGroups
 */
class DiffableItemCallback(val old: List<DiffableItem>, val new: List<DiffableItem>) :
    DiffUtil.Callback() {
    /**
     * Items in a diffed list implement this interface. The default equals() makes an item with
     * changed content count as a different item.
     */
    interface DiffableItem {

        /**
         * Defaults to normal equals check of the object.
         * Can be overriden in order to provide better diffability (e.g. comparison by ID)
         */
        fun isSameItem(other: DiffableItem): Boolean {
            // Override this with an identity check such as an id so DiffUtil can report changes
            // and moves instead of remove plus insert.
            return equals(other)
        }

        /**
         * Defaults to normal equals check of the object.
         * Can be overriden in order to provide better diffability (e.g. only by display values or ID)
         */
        fun isSameContent(other: DiffableItem): Boolean {
            // This is consulted only when isSameItem is true. A false result makes DiffUtil report
            // the item as changed.
            return equals(other)
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return old[oldItemPosition].isSameItem(new[newItemPosition])
    }

    override fun getOldListSize(): Int {
        return old.size
    }

    override fun getNewListSize(): Int {
        return new.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return old[oldItemPosition].isSameContent(new[newItemPosition])
    }

    companion object {
        /**
         * calculateDiff runs synchronously and detects moves by default. Large lists cost time on
         * the calling thread.
         */
        fun diff(old: List<DiffableItem>, new: List<DiffableItem>): DiffUtil.DiffResult {
            return DiffUtil.calculateDiff(DiffableItemCallback(old, new))
        }
    }

}
