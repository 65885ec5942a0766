/*
 * Creates and fills the view holders of DSListRecyclerViewAdapter: onCreateViewHolder inflates a
 * section header, folder or file binding by view type ordinal and gives folders and files click
 * handlers, and onBindViewHolder records the holder's position and id before calling the matching
 * bind extension. Folder binding shows a cover at once where it can, then counts selected files
 * and may look up a fallback cover on a view thread. The results are posted back only while the
 * holder still shows the same id. Click handlers read holder.currentPos, so they rely on
 * onBindViewHolder having set it.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.PhotoSelectionFileBinding
import de.brilaro.cewe.applib.core.databinding.PhotoSelectionFolderBinding
import de.brilaro.cewe.applib.core.databinding.PhotoSelectionSectionHeaderBinding
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView
import de.brilaro.cewe.applib.core.utils.resourceId
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.xperience_layout.XperienceParams
import org.slf4j.LoggerFactory
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTRepresentatives
import std.datasource.abstractions.dao.Id

internal object DSListRecyclerViewAdapterBinder {

    fun onCreateViewHolder(
        adapter: DSListRecyclerViewAdapter,
        parent: ViewGroup,
        viewType: Int
    ): DSListRecyclerViewAdapter.ViewHolder {
        // View types are compared by enum ordinal, so getItemViewType must return ViewType
        // ordinals; any other value reaches the NotImplementedError.
        return if (viewType == DSListRecyclerViewAdapter.ViewType.SectionHeader.ordinal) {
            PhotoSelectionSectionHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).run {
                // Section headers get no click listener, so clicks on them do nothing.
                DSListRecyclerViewAdapter.ViewHolder(root, sectionHeader = this)
            }
        } else if (viewType == DSListRecyclerViewAdapter.ViewType.Folder.ordinal) {
            PhotoSelectionFolderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).run {
                val holder = DSListRecyclerViewAdapter.ViewHolder(root, folder = this)
                createClickListener(adapter, holder.itemView, holder)
                return holder
            }
        } else if (viewType == DSListRecyclerViewAdapter.ViewType.File.ordinal) {
            PhotoSelectionFileBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).run {
                val holder = DSListRecyclerViewAdapter.ViewHolder(root, file = this)
                createClickListener(adapter, holder.itemView, holder)
                return holder
            }
        } else {
            throw NotImplementedError("unhandled viewtype")
        }
    }

    private fun createClickListener(
        adapter: DSListRecyclerViewAdapter,
        v: View,
        holder: DSListRecyclerViewAdapter.ViewHolder
    ) {
        // The position is read from the holder when the click happens, not when the listener is
        // created, because a holder is rebound to other positions; nothing happens if the grouping
        // has no item there.
        v.setOnClickListener {
            adapter.grouping.item(holder.currentPos)?.item?.apply {
                // Selection is toggled before signals are told, so the listener is called after
                // the toggle.
                adapter.toggle(holder.currentPos)
                // If signals or its get() result is null, the click only toggles.
                adapter.signals?.get()
                    ?.clicked(
                        holder.currentPos,
                        DSListRecyclerViewAdapter.ViewType.values()[adapter.getItemViewType(holder.currentPos)],
                        this
                    )
            }
        }
        // The listener's result tells whether the long press was consumed; with no item or no
        // listener it returns false, and a long press never toggles selection.
        v.setOnLongClickListener {
            adapter.grouping.item(holder.currentPos)?.item?.run {
                adapter.signals?.get()
                    ?.longPress(
                        holder.currentPos,
                        DSListRecyclerViewAdapter.ViewType.values()[adapter.getItemViewType(holder.currentPos)],
                        this
                    )
            } ?: false
        }
    }

    fun onBindViewHolder(
        adapter: DSListRecyclerViewAdapter,
        holder: DSListRecyclerViewAdapter.ViewHolder,
        position: Int
    ) {
        // currentPos and currentId are set first because the click handlers and the asynchronous
        // folder updates compare against them to tell whether the holder was rebound.
        holder.currentPos = position
        holder.currentId = adapter.grouping.item(position)?.item?.get(DTId::class.java)?.orNull

        val itemViewLayoutParams = holder.itemView.layoutParams
        // Only XperienceParams layouts are told whether this item starts a new row.
        if (itemViewLayoutParams is XperienceParams) {
            val beforePosition = adapter.isStartOfNewRow(position)
            itemViewLayoutParams.setStartsNewLine(beforePosition)
        }

        // When viewToSelect returns null, no view shows the selection state.
        adapter.viewToSelect(holder)?.isSelected = adapter.isPositionSelected(position)

        // Each holder is created with a single binding, so these null-safe calls run just the
        // matching bind.
        holder.sectionHeader?.bind(adapter, holder, position)
        holder.folder?.bind(adapter, holder, position)
        holder.file?.bind(adapter, holder, position)
    }

    private fun PhotoSelectionSectionHeaderBinding.bind(
        adapter: DSListRecyclerViewAdapter,
        holder: DSListRecyclerViewAdapter.ViewHolder,
        position: Int
    ) {
        adapter.grouping.item(position)?.section?.apply {
            sectionTitle.text = title

            // A section with no known content counts as 0; the count both chooses the plural form
            // and fills the format argument.
            val sectionContentCount = adapter.grouping.sectionContent(this)?.size ?: 0

            this@bind.sectionContent.apply {
                text = this.context.resources.getQuantityString(
                    R.plurals.layout_filter_image_count_x,
                    sectionContentCount,
                    sectionContentCount
                )
            }
        }
    }

    private fun PhotoSelectionFolderBinding.bind(
        adapter: DSListRecyclerViewAdapter,
        holder: DSListRecyclerViewAdapter.ViewHolder,
        position: Int
    ) {
        // A position without an item leaves the recycled view as it was.
        val folder = adapter.grouping.item(position)?.item ?: return
        val folderId = folder[DTId::class.java].get()
        title.text = folder[DTDisplayName::class.java].getOrDefault("")
        selectedCount.visibility = View.GONE
        // Load errors are handled on the main thread and clear the image only if the holder still
        // shows this folder, so a late error from an earlier binding does not blank a reused view.
        imageView.setOnErrorListener {
            main.runLater {
                if (holder.currentId == folderId) {
                    // only if we are still valid, clear cover
                    this.imageView.setImageURI(
                        null,
                        null
                    )
                }
            }
        }

        //prepare
        var directlySet: Boolean? = null
        // The first representative, if there is one, is the folder's cover.
        val cover = folder[DTRepresentatives::class.java].orNull?.firstOrNull()
        if (cover != null) {
            // A cover that maps to a resource id is shown from resources, after any URI image is
            // cleared.
            cover.resourceId()?.let {
                this.imageView.setImageURI(null, null)
                this.imageView.setImageResource(it)
                directlySet = true
            }

            // Otherwise the cover is loaded by URI, and directlySet takes that call's result.
            if (directlySet != true) {
                //there is a cover
                directlySet = this.imageView.setImageURI(cover.toString())
            }
        }
        // directlySet stays null when there is no cover or the URI call returned null; the loading
        // state then stays until the background result is posted.
        if (directlySet == null) {
            this.imageView.setLoading()
        }

        // Counting selected files and querying for a fallback cover run off the main thread;
        // root.post applies their results.
        root.viewThreads.switchThreadIgnoreInterrupt {
            //we do selection stuff on another thread
            val selectedFiles = adapter
                .fileSelectionProvider
                ?.selectedFilesIn(folderId)
                ?.size ?: 0

            // A fallback is looked for only when the folder has no representative cover.
            val foundCover =
                if (cover == null) tryToFindFallbackCover(adapter, folderId) else null

            root.post {
                //but we do not set anything, if we are invalid anymore
                if (holder.currentId == folderId) {

                    if (cover == null) {
                        //only overwrite old image, if the folder has no current cover
                        if (foundCover?.let {
                                this.imageView.setImageURI(
                                    it.toString()
                                )
                            } == null) {
                            // Reached when no fallback was found or setting it returned null; this
                            // replaces the loading state.
                            this.imageView.setImageURI(null, null)
                        }
                    }

                    // The displayed count is capped: 1000 shows as ">999", 999 as "999".
                    this.selectedCount.text =
                        if (selectedFiles > 999) ">999" else selectedFiles.toString()
                    // A count of 0 keeps the badge hidden, as set at the start of bind.
                    this.selectedCount.visibility =
                        if (selectedFiles > 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    private fun tryToFindFallbackCover(adapter: DSListRecyclerViewAdapter, folderId: Id): Id? {
        // Folders listed by skipFolderQuery are never queried and get no fallback.
        return if (!DSListRecyclerViewAdapterConstants.skipFolderQuery().contains(folderId)) {
            try {
                // Children go into a HashSet before the pick, so the cover is the first Regular
                // entry in hash-set iteration order, not in query order.
                adapter
                    .query(folderId)
                    .toHashSet()
                    .firstOrNull {
                        it[DTEntryType::class.java].orNull == DTEntryType.EntryType.Regular
                    }?.get(DTId::class.java)?.get()
            } catch (t: Throwable) {
                // Any failure of the query is logged and treated as having no fallback.
                LoggerFactory.getLogger(DSListRecyclerViewAdapter::class.java)
                    .error("Query Childs for cover", t)
                null
            }
        } else {
            null
        }
    }

    private fun PhotoSelectionFileBinding.bind(
        adapter: DSListRecyclerViewAdapter,
        holder: DSListRecyclerViewAdapter.ViewHolder,
        position: Int
    ) {
        val file = adapter.grouping.item(position)?.item ?: return
        val fileId = file[DTId::class.java].get()
        // The file's id string is used directly as its image URI.
        imageView.setImageURI(fileId.toString())
        // The text is computed each time it is read: the short title of the key under which this
        // file is selected, else the short title of the provider's current key.
        selectionIcon.textProvider = object : SelectionIconView.TextProvider { override val selectedText: String? get() = run {
            val selectedFile =
                adapter
                    .fileSelectionProvider
                    ?.getSelectedFiles()
                    ?.firstOrNull {
                        it.id == fileId
                    }

            selectedFile?.key?.shortTitle
                ?: adapter
                    .fileSelectionProvider
                    ?.currentKey
                    ?.shortTitle
        } }

        // With showPositions on, the adapter position is shown in cheatCodeTV.
        if (adapter.config.showPositions) {
            cheatCodeTV.visibility = View.VISIBLE
            cheatCodeTV.text = position.toString()
        }
    }
}
