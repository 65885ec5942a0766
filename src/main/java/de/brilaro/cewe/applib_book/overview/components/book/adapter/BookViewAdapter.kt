/*
 * Builds the list of rows that a RecyclerView shows for a photo book overview and keeps it in step
 * with the project. The rows are page cards built from the document's preview elements, an
 * add-or-remove-pages row, and, when undo snapshots exist, an undo bar and a warning banner. When
 * the project provider signals an update, the new document is handed to the render executor and
 * the list is rebuilt and diffed. After every rebuild, the render keys of all page cards are
 * prefetched on a forked thread.
 */
package de.brilaro.cewe.applib_book.overview.components.book.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib.core.utils.recyclerView.DiffableItemCallback
import de.brilaro.cewe.applib.core.utils.renderExecutor.LRURenderExecutor
import de.brilaro.cewe.applib_book.overview.PhotobookOverviewEditor
import de.brilaro.cewe.applib_book.overview.components.book.RenderExecutorPhotobook
import de.brilaro.cewe.applib_book.overview.components.book.RenderExecutorPhotobook.RenderKey
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.grendelppm.PreviewWidget.RenderResult
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.previews.PreviewElement
import de.brilaro.core.concurrent.Forked
import std.datasource.DataSourcePool
import std.datasource.VFS
import java.io.Closeable
import java.lang.ref.WeakReference

/**
 * Acts as the RecyclerView adapter, and closing it closes the render executor that all page view
 * holders share.
 */
class BookViewAdapter(
    val context: Context,
    private var projectProvider: ProjectProvider,
    val maxWidth: Int
) : RecyclerView.Adapter<BookViewAdapterModelBase.ViewHolder>(),
    Closeable {

    /**
     * Scroll and open requests go out through this event proxy, which is also handed to every view
     * holder.
     */
    val signals: Signals = SimpleEvent.create(Signals::class.java)
    private lateinit var renderExecutor: LRURenderExecutor<RenderKey, RenderResult>
    private var items: List<BookViewAdapterModelBase> = ArrayList()

    /**
     * Kept in a field because only a WeakReference to it is registered, so it stays alive exactly
     * as long as the adapter does.
     */
    private val projectProviderSignals = object : ProjectProvider.Signals {
        override fun didUpdate(provider: ProjectProvider) {
            main.runLater {
                synchronized(this) {
                    // Gives the bindings the fresh document copy before the rebuild, so that
                    // renders started for the new keys use the updated content.
                    val bindings = renderExecutor.bindings as RenderExecutorPhotobook.BindingPhotobook
                    bindings.updateDocument(provider.documentCopy)

                    updateAdapter(true)
                }
            }
        }
    }

    init {
        // Merges the global data source pool with the project's own pool so that the renderer can
        // resolve resources from both.
        val dataSourcePool = DataSourcePool.merge(
            SM.getDSP(),
            projectProvider.project.dsPool
        ).also {
            it.setCache(VFS.getCache())
        }
        synchronized(this) {
            renderExecutor = RenderExecutorPhotobook.create(
                context, dataSourcePool, projectProvider.documentCopy
            )
            SimpleEvent.register(projectProvider.signals, WeakReference(projectProviderSignals))
            // The first build runs without diffs because no earlier list exists to compare
            // against.
            updateAdapter()
        }
    }

    private fun updateAdapter(executeDiffs: Boolean = false) {
        val document = projectProvider.documentCopy

        val newList = mutableListOf<BookViewAdapterModelBase>()

        // The key holds the group content hash, so an edited group gets a new key and misses the
        // LRU cache, while unchanged pages reuse their renders.
        fun createRenderKey(document: ProjectDocumentBook, previewElement: PreviewElement): RenderKey {
            val group = document.getGroup(previewElement.group)
            return RenderKey(
                previewElement.group,
                previewElement.plane == PlaneType.RightPageCut,
                group.contentHashCode()
            )
        }

        var index = 0
        // Pairs pages into spreads. With six elements, index 0 gives a single cover card, indices
        // 1 and 2 form one card, indices 3 and 4 form another, and index 5 is a single last card.
        while (index < document.productPreviewElements.size) {
            val lastPageIndex = index + 1
            when {
                // the first element (the cover) and the last page are shown alone
                index == 0 || index == document.productPreviewElements.size - 1 -> {
                    val renderKey = createRenderKey(document, document.productPreviewElements[index])

                    val cardViewModel = BookPageModel(
                        firstKey = renderKey,
                        secondKey = null
                    )
                    newList.add(cardViewModel)

                    index++
                }
                // every other case contains 2 pages to render
                else -> {
                    val nextGroup = document.productPreviewElements[index + 2]
                    // Marks the spread as the last double page when the element two positions
                    // ahead belongs to the cover group.
                    val isSingleCard = nextGroup?.group == GroupId.Cover
                    val firstKey =  createRenderKey(document, document.productPreviewElements[index])
                    val secondKey = createRenderKey(document, document.productPreviewElements[lastPageIndex])

                    val cardViewModel = BookPageModel(
                        lastDoublePage = isSingleCard,
                        firstKey = firstKey,
                        secondKey = secondKey
                    )
                    newList.add(cardViewModel)

                    index += 2
                }
            }
        }

        val canAddPages: Boolean = projectProvider.bookInfo.canAddPages
        val canRemovePages: Boolean = projectProvider.bookInfo.canRemovePages
        val addOrRemovePagesModel = AddOrRemovePagesModel(
            canAddPages = canAddPages, canRemovePages = canRemovePages
        )
        // Inserts the add-or-remove row before the last card, so it sits just above the final
        // single page.
        newList.add(newList.size -1, addOrRemovePagesModel)

        val hasUndoSnapshots =
            projectProvider.bookInfo.let { !it.hasUserModifications && it.hasUndoSnapshots }
        // Both inserts go at position 0, so the banner ends up first and the undo bar second.
        if (hasUndoSnapshots) {
            newList.add(0, UndoBarModel())
            newList.add(0, WarningBannerModel(WarningBannerModel.Content(null, R.string.photobook_overview_warning_check_book)))
        }
        var diff: DiffUtil.DiffResult? = null
        // Diffs are computed against the old list before it is replaced, because DiffUtil needs
        // both versions.
        if (executeDiffs) {
            diff = DiffableItemCallback.diff(items, newList)
        }
        items = newList
        if (diff != null) {
            diff.dispatchUpdatesTo(this@BookViewAdapter)
            // After an update, the view scrolls to the banner, or to the undo bar if there is no
            // banner, so the user sees the chance to undo.
            val index = if (hasUndoSnapshots) {
                newList.indexOfFirst { it is WarningBannerModel }.takeIf { it >= 0 }
                    ?: newList.indexOfFirst { it is UndoBarModel }.takeIf { it >= 0 }
            } else {
                null
            }
            if (index != null) {
                signals.scrollTo(index)
            }
        }

        prefetchRenderKeys()
    }

    private fun prefetchRenderKeys() {
        // Only the copying of keys happens under the lock; the prefetch itself runs outside it so
        // that it does not block binding on the main thread.
        Forked.forkRunIgnoreInterrupt {
            val renderKeys = mutableListOf<RenderKey>()
            synchronized(this@BookViewAdapter) {
                items.forEach {
                    if (it is BookPageModel) {
                        renderKeys.add(it.firstKey)
                        if (it.secondKey != null) {
                            renderKeys.add(it.secondKey)
                        }
                    }
                }
            }
            renderExecutor.prefetch(renderKeys)
        }
    }

    override fun getItemCount(): Int = items.size
    override fun getItemViewType(position: Int): Int {
        // The enum ordinal serves as the view type, and ViewHolderCreator turns it back into the
        // matching factory.
        return items[position].viewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewAdapterModelBase.ViewHolder {
        return BookViewAdapterModelBase.ViewHolderCreator.onCreateViewHolder(
            viewType,
            BookViewAdapterModelBase.CreateViewHolder.AdapterData(
                parent,
                projectProvider,
                renderExecutor,
                maxWidth,
                signals
            )
        )
    }

    override fun onBindViewHolder(holder: BookViewAdapterModelBase.ViewHolder, position: Int) {
        // Locks on the adapter, as prefetchRenderKeys does, while it reads items.
        synchronized(this@BookViewAdapter) {
            val item = items[position]
            item.onBindViewHolder(holder)
            if (item.adjustVerticalMargin) {
                adjustVerticalMargin(position, this@BookViewAdapter, holder.itemView)
            }
        }
    }

    /**
     * Returns the group's logical page number, or 0 for a null id.
     */
    fun positionFor(id: GroupId?): Int {
        return id?.logicalPageNumber ?: 0
    }

    fun getGroupId(adapterPosition: Int): GroupId? {
        // Returns null for rows that are not page cards; for a spread, it returns the group of its
        // left page.
        return (items[adapterPosition] as? BookPageModel)?.firstKey?.groupId
    }

    fun isMoveable(position: Int): Boolean {
        return items[position].isMovable
    }

    fun moveGroups(from: GroupId, to: GroupId) {
        // Only starts the move in the editor; the list changes later, when the provider signals
        // didUpdate.
        PhotobookOverviewEditor.runMovePages(context, projectProvider, from, to)
    }

    interface Signals {
        fun scrollTo(position: Int)
        fun open(groupId: GroupId)
    }

    override fun close() {
        renderExecutor.close()
    }

    private fun adjustVerticalMargin(i: Int, adapter: BookViewAdapter, view: View) {
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        val marginLarge = view.context.resources.getDimensionPixelSize(R.dimen.marginLarge)
        // Adjacent rows each get half a margin, so with marginLarge at 32 px the gap between rows
        // is 16 + 16 = 32 px, and the list ends get a full 32 px.
        layoutParams.topMargin = if (i == 0) marginLarge else marginLarge / 2
        layoutParams.bottomMargin =
            if (i == adapter.itemCount - 1) marginLarge else marginLarge / 2
    }


}
