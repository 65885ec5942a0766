/*
 * Shows a list of MAIC media in a RecyclerView, sorted by timestamp, and keeps the list's
 * selection in step with the fileSelection of an attached IFileSelectionFrame. display resets
 * initCondition, builds a new adapter, wires its click, long-click and selection callbacks, and
 * signals initCondition once everything is in place. Work that needs the adapter is passed to
 * initCondition.then, and the selection methods return early while it is not signaled. Changes
 * made in the list are pushed into fileSelection and reported through selectionChangedByUser.
 * Setting fileSelectionFrame pulls that frame's selected ids into the adapter and reports through
 * selectionChangedByFileSelectionFrame.
 */
package de.brilaro.cewe.applib.core.maic.views.detail

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.databinding.MaicEventDetailViewBinding
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia
import de.brilaro.cewe.applib.core.ui.views.filepicker.ExpandImageOverlay
import de.brilaro.cewe.applib.core.ui.views.filepicker.IFileSelectionFrame
import de.brilaro.core.concurrent.TriggerCondition

import std.datasource.abstractions.dao.Id

/**
 * Provides a generic MAIC image list. Delegates certain events back to owner by callbacks. Use
 * with IFileSelectionFrame.
 *
 * The tricky part:
 * Use the IFileSelection Interface to exchange the current selection.
 * */
class MaicEventDetailView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigning a frame hands updateSelection to initCondition, so the frame's current selection
     * is copied into the adapter once display has signaled.
     */
    var fileSelectionFrame: IFileSelectionFrame? = null
        set(value) {
            field = value
            initCondition.then {
                updateSelection()
            }
        }

    var selectionChangedByUser: SelectionChangedByUser? = null

    var selectionChangedByFileSelectionFrame: SelectionChangedByFileSelectionFrame? = null

    private val binding = MaicEventDetailViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Built with main::runLater, which is the scheduler for the blocks given to then().
     */
    private val initCondition = TriggerCondition(main::runLater)

    fun display(data: List<MaicMedia>) {
        // Reset first, so the isSignaled checks in the select and deselect methods ignore calls
        // while the adapter is being replaced.
        initCondition.reset()
        // sortedBy is stable, so items with equal timestamps keep their input order.
        val sortedData = data.sortedBy {
            it.timestamp
        }


        val mediaAdapter = MaicEventDetailAdapter(sortedData)

        binding.recyclerView.adapter = mediaAdapter

        binding.fastScrollView.build(binding.recyclerView, mediaAdapter, true)

        // A tap flips the item at its adapter position, and the selection listener below forwards
        // the change to fileSelection before the user callback fires.
        mediaAdapter.setOnClickListener { viewHolder ->
            mediaAdapter.toggle(viewHolder.adapterPosition)
            selectionChangedByUser?.selectionChanged()
        }

        // If no media exists at the position, no overlay is shown, but the long click is still
        // reported as handled.
        mediaAdapter.setOnLongClickerListener { viewHolder, position ->
            mediaAdapter.media(position)?.let { media ->

                ExpandImageOverlay(context).apply {

                    show(viewHolder.cell, media.id, -1)
                }
            }
            true
        }

        mediaAdapter.setOnSelectionListener(object :
            SelectableRecyclerViewAdapter.SelectionListener {
            // -1: unlimited, -2: single selection, 0: no further selection
            override fun allowedSelectionCount(): Int {
                // maxFilesAllowed 0 maps to -1 (unlimited) and 1 maps to -2 (single). Any other
                // limit gives 0 once fileSelection refuses more files, otherwise -1. For example,
                // a limit of 5 with room left gives -1. With no frame the result is 0.
                return fileSelectionFrame?.run {
                    val maxFiles = maxFilesAllowed
                    if (maxFiles == 0) return -1
                    if (maxFiles == 1) return -2
                    if (!fileSelection.isFurtherSelectionAllowed) return 0
                    -1
                } ?: 0
            }

            override fun selected(positions: List<Int>) {
                // In single-selection mode, a new pick first clears the frame's whole selection,
                // so only the new id remains selected.
                if (positions.isNotEmpty() && allowedSelectionCount() == -2) {
                    fileSelectionFrame?.run { fileSelection?.deselectAll() }
                }

                fileSelectionFrame?.run {
                    // Positions are turned into media ids, and positions without media are
                    // dropped.
                    fileSelection?.select(positions.mapNotNull { mediaAdapter.media(it)?.id })
                }
            }

            override fun deselected(positions: List<Int>) {
                positions.forEach {
                    // Each deselected position is removed from fileSelection one id at a time.
                    mediaAdapter.media(it)?.let {
                        fileSelectionFrame?.run {
                            fileSelection?.deselect(it.id)
                        }
                    }
                }
            }
        })
        binding.recyclerView.run {
            // The recycler view must already have a layout manager, because the !! throws
            // otherwise.
            layoutManager!!.setItemPrefetchEnabled(true)
            setItemViewCacheSize(50)
            setHasFixedSize(true)
        }

        // Signaled last, so queued work sees the new adapter with its listeners already set.
        initCondition.signal()
    }


    /**
     * Scrolling waits for initCondition and does nothing if the id is not in the current adapter.
     */
    fun scrollTo(mediaId: Id) {
        initCondition.then {
            binding.recyclerView.run {
                when (val ad = adapter) {
                    is MaicEventDetailAdapter -> {
                        ad.position(mediaId)?.let {
                            layoutManager?.scrollToPosition(it)
                        }
                    }

                    else -> {}
                }
            }
        }

    }

    private fun updateSelection() {
        // Called from the setter inside then(), but it still checks the condition, because display
        // may have reset it again in the meantime.
        if (!initCondition.isSignaled()) {
            return
        }
        binding.recyclerView.run {
            if (adapter is MaicEventDetailAdapter) {
                (adapter as MaicEventDetailAdapter).restoreSelectionFrom(
                    fileSelectionFrame?.fileSelection?.selectedFiles?.let {
                        // The HashSet drops duplicate ids. A null selection returns early,
                        // skipping both the restore and the callback.
                        HashSet<Id>(it).toList()
                    } ?: return
                )
            }
        }
        selectionChangedByFileSelectionFrame?.selectionChanged()
    }

    /**
     * Replaces the adapter's selection with the given media without firing either callback.
     */
    fun select(data: List<MaicMedia>) {
        if (!initCondition.isSignaled()) {
            return
        }
        binding.recyclerView.run {
            if (this.adapter is MaicEventDetailAdapter) {
                (this.adapter as MaicEventDetailAdapter).changeSelectedMedias(data)
            }
        }
    }

    fun selectAll() {
        if (!initCondition.isSignaled()) {
            return
        }
        binding.recyclerView.run {

            if (this.adapter is SelectableRecyclerViewAdapter) {
                (adapter as SelectableRecyclerViewAdapter).selectAll()
            }
        }
        // Reported as a user change even when the call comes from code.
        selectionChangedByUser?.selectionChanged()
    }

    fun deselectAll() {
        if (!initCondition.isSignaled()) {
            return
        }
        binding.recyclerView.adapter?.run {

            if (this is SelectableRecyclerViewAdapter) {
                (this as SelectableRecyclerViewAdapter).deselectAll()
            }
        }
        selectionChangedByUser?.selectionChanged()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        // State is applied at once and again after display, so it can reach the adapter once it
        // exists.
        initCondition.then {
            super.onRestoreInstanceState(state)
        }

    }

    /**
     * True only when the list holds at least two items.
     */
    fun getCanReduceImages(): Boolean {
        binding.recyclerView.run {
            if (adapter is SelectableRecyclerViewAdapter) {
                (adapter as SelectableRecyclerViewAdapter).run {
                    return itemCount > 1
                }
            }
        }
        return false
    }

    fun getHasPhotos(): Boolean {
        binding.recyclerView.run {
            if (adapter is SelectableRecyclerViewAdapter) {
                (adapter as SelectableRecyclerViewAdapter).run {
                    return itemCount > 0
                }
            }
        }
        return false
    }

    fun getHasPhotosSelected(): Boolean {
        binding.recyclerView.run {
            if (adapter is SelectableRecyclerViewAdapter) {
                (adapter as SelectableRecyclerViewAdapter).run {
                    return selectedCount > 0
                }
            }
        }
        return false
    }

    fun getAllPhotosSelected(): Boolean {
        binding.recyclerView.run {
            if (adapter is SelectableRecyclerViewAdapter) {
                (adapter as SelectableRecyclerViewAdapter).run {
                    // An empty list never counts as fully selected.
                    if (itemCount > 0 && itemCount == selectedCount) return true
                }
            }
        }
        return false
    }

    fun getNumberOfSelectedPhotos(): Int {
        binding.recyclerView.run {
            if (adapter is SelectableRecyclerViewAdapter) {
                (adapter as SelectableRecyclerViewAdapter).run {
                    return selectedCount
                }
            }
        }
        return 0
    }

    fun getNumberOfPhotos(): Int {
        binding.recyclerView.run {
            if (adapter is SelectableRecyclerViewAdapter) {
                (adapter as SelectableRecyclerViewAdapter).run {
                    return itemCount
                }
            }
        }
        return 0
    }

    /**
     * Fired after taps, selectAll and deselectAll.
     */
    interface SelectionChangedByUser {
        fun selectionChanged()
    }

    /**
     * Fired after the frame's selection has been copied into the adapter.
     */
    interface SelectionChangedByFileSelectionFrame {
        fun selectionChanged()
    }
}
