/*
 * Lists one calendar page per product preview element of the document in a RecyclerView. Each page
 * view draws through one shared render executor, which the adapter creates at construction and
 * starts prefetching on a forked thread. Mask, artwork, executor and aspect ratio are set once per
 * view holder. Binding swaps only the render key, the text and the click target. invalidateGroup
 * drops cached renders and rebinds the affected rows. close shuts the executor and is left to the
 * adapter's owner.
 */
package de.brilaro.cewe.applib.calendar.ui.task.overview

import android.graphics.drawable.Drawable
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.calendar.ui.task.util.UtilCalendarPageText
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.concurrent.Forked

import java.io.Closeable
import java.io.IOException

import std.datasource.DataSourcePool

class CalendarOverviewRecyclerViewAdapter(
        val parent: RecyclerView,
        dsp: DataSourcePool,
        val doc: ProjectDocumentCalendar,
        val productAspectRatio: Float,
        val projectActions: ProjectActions,
        val mask: Drawable,
        val artwork: Drawable) : RecyclerView.Adapter<CalendarOverviewRecyclerViewAdapter.ViewHolder>(), Closeable {

    private val renderExecutor = RenderExecutorCalendar.create(parent.context, dsp, doc)
    /**
     * The list is fixed at construction, so list positions are indices into it and pages added to
     * the document later never appear.
     */
    private val modelPages = doc.productPreviewElements.map { RenderExecutorCalendar.RenderKey(it.group) }

    init {
        // Prefetching runs off the constructing thread, and interrupts are ignored so it isn't cut
        // short.
        Forked.forkRunIgnoreInterrupt { renderExecutor.prefetch(modelPages) }
    }

    fun invalidateGroup(groupId: GroupId) {
        modelPages.filter { it.groupId == groupId }
                .forEach {
                    // The render is invalidated before notifying, so the rebind triggered by
                    // notifyItemChanged draws fresh output.
                    renderExecutor.invalidate(it)
                    notifyItemChanged(modelPages.indexOf(it))
                }
    }

    class ViewHolder(val page: ViewCalendarPage) : RecyclerView.ViewHolder(page)

    fun interface ProjectActions {
        fun openEditor(group: GroupId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val page = ViewCalendarPage(parent.context).apply {
            setCalendarMask(this@CalendarOverviewRecyclerViewAdapter.mask) // the adapter's: the page's own mask (a MaskedFrameLayout's) is none yet
            setCalendarArtwork(artwork)
            setExecutor(renderExecutor)
            setProductAspectRatio(parent, productAspectRatio)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return ViewHolder(page)
    }

    override fun getItemCount() = modelPages.size

    /**
     * Returns -1 when no page has that group id.
     */
    fun positionFor(id: GroupId): Int = modelPages.indexOfFirst { it.groupId == id }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val page = modelPages[position]
        holder.page.apply {
            setPage(page)
            setText(UtilCalendarPageText.getPageText(context, doc, page.groupId))
            // The listener is replaced on every bind, so a recycled view opens the editor for its
            // current page.
            setOnClickListener { projectActions.openEditor(page.groupId) }
        }
    }

    @Throws(IOException::class)
    override fun close() {
        // Nothing in the adapter calls close, so its owner must call it to release the executor.
        renderExecutor.close()
    }
}
