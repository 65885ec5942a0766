package de.brilaro.cewe.applib.core.utils.recyclerView

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter that concatenates the items of several child adapters into one list.
 */
class ConcatAdapter(vararg adapters: RecyclerView.Adapter<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Child order defines the global positions: each child's items follow the total item count of
     * all children before it.
     */
    val adapters = adapters

    init {
        // Each child's change events are forwarded with positions shifted by that child's offset.
        // A full change in any child invalidates the whole list.
        adapters.forEach { adapter ->
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    notifyDataSetChanged()
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    notifyItemRangeChanged(getPosition(adapter, positionStart), itemCount)
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                    notifyItemRangeChanged(
                        getPosition(adapter, positionStart),
                        itemCount,
                        payload
                    )
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    notifyItemRangeInserted(getPosition(adapter, positionStart), itemCount)
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    notifyItemMoved(
                        getPosition(adapter, fromPosition),
                        getPosition(adapter, toPosition)
                    )
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    notifyItemRangeRemoved(getPosition(adapter, positionStart), itemCount)
                }
            })
        }
    }

    /**
     * Get a viewPosition of a childAdapter relative to all childAdapter items
     * @param adapter childAdapter of this ConcatAdapter
     * @param innerPosition childAdapter specific viewPosition
     * @return ConcatAdapters’ specific viewPosition
     */
    fun getPosition(adapter: RecyclerView.Adapter<*>, innerPosition: Int): Int {
        // For example, with child sizes 3 and 5, inner position 2 of the second child maps to 3 +
        // 2 = 5. An adapter that is not a child gets the total of all counts as its offset.
        var adapterStartingPosition = 0
        for (it in adapters) {
            if(it == adapter)
                break
            adapterStartingPosition += it.itemCount
        }
        return adapterStartingPosition + innerPosition
    }

    private data class ChildAdapterPosition(
        val adapter: RecyclerView.Adapter<*>,
        val innerPosition: Int
    )

    /**
     * This walks the children in order until the position falls before a child's end. With sizes 3
     * and 5, position 4 gives the second child and inner position 1. Positions at or past the
     * total count return null.
     */
    private fun getChildAdapterPosition(position: Int): ChildAdapterPosition? {
        var adapterStartingPosition = 0
        adapters.forEach { adapter ->
            val adapterEndingPosition = adapterStartingPosition + adapter.itemCount
            if (adapterEndingPosition > position)
                return ChildAdapterPosition(adapter, position - adapterStartingPosition)
            adapterStartingPosition = adapterEndingPosition
        }
        return null
    }

    /**
     * Get the child adapter at a certain position.
     * @return adapter instance or null if not in range
     */
    fun getChildAdapter(position: Int) =
        getChildAdapterPosition(position)?.adapter

    /** The owning child and its own view type of each view type given out, at that index. */
    private val viewTypes = mutableListOf<Pair<RecyclerView.Adapter<*>, Int>>()

    /**
     * The view type is the index in viewTypes of the owning child with the child's own view type
     * for that position, or -1 if the position is out of range. onCreateViewHolder relies on this
     * index.
     */
    override fun getItemViewType(position: Int): Int {
        val (adapter, innerPosition) = getChildAdapterPosition(position) ?: return -1
        val viewType = Pair(adapter, adapter.getItemViewType(innerPosition))
        if (viewType !in viewTypes)
            viewTypes.add(viewType)
        return viewTypes.indexOf(viewType)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is an index produced by getItemViewType, so the holder always comes from the
        // same child that binds it, made for the child's own view type.
        val (adapter, innerViewType) = viewTypes[viewType]
        return adapter.onCreateViewHolder(parent, innerViewType)
    }

    companion object {
        /**
         * The children have unknown holder types. The cast is sound only because each holder is
         * created by the same child that binds it.
         */
        @Suppress("UNCHECKED_CAST")
        private fun unsafeOnBindViewHolder(
            adapter: RecyclerView.Adapter<*>,
            holder: RecyclerView.ViewHolder,
            position: Int
        ) = (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
            .onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Out-of-range positions bind nothing.
        val (adapter, innerPosition) = getChildAdapterPosition(position)
            ?: return

        unsafeOnBindViewHolder(adapter, holder, innerPosition)
    }

    override fun getItemCount(): Int {
        return adapters.fold(0) { count, adapter ->
            count + adapter.itemCount
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        adapters.forEach {
            it.onAttachedToRecyclerView(recyclerView)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        adapters.forEach {
            it.onDetachedFromRecyclerView(recyclerView)
        }
    }
}
