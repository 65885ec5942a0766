/*
 * Shows a book's pages in a RecyclerView with a divider between items, centred horizontally by
 * padding sized from a configured fraction of the width. display waits for the first layout, then
 * builds a BookViewAdapter, optionally scrolls to an active group, and forwards the adapter's open
 * signal to listeners on signals. The DnDAbleOverview methods let TouchHelperCallbackMove query
 * and reorder groups through the adapter. Detaching closes the adapter after a delay unless the
 * view is attached again.
 */
package de.brilaro.cewe.applib_book.overview.components.book

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewBookviewBinding
import de.brilaro.cewe.applib.core.ui.task.overview.DnDAbleOverview
import de.brilaro.cewe.applib.core.ui.task.overview.TouchHelperCallbackMove
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib_book.overview.components.book.adapter.BookViewAdapter
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.concurrent.TriggerCondition

import java.lang.ref.WeakReference

/**
 * A book view displays all pages of a book.
 */
class BookView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DnDAbleOverview {
    interface Signals {
        fun open(groupId: GroupId)
    }

    val signals: Signals = SimpleEvent.create(Signals::class.java)
    /**
     * Holds the centered_content_width resource value, read on creation and again on each
     * configuration change; onMeasure uses its float value.
     */
    private val centeredContentWidth = TypedValue()

    private var binding: PhotobookOverviewBookviewBinding = PhotobookOverviewBookviewBinding
        .inflate(LayoutInflater.from(context), this)

    private var recyclerView: RecyclerView = binding.photobookOverviewRecyclerView

    /**
     * Gates display's work: it is reset in init, signalled after every layout, and its
     * then-callbacks run through main.runNow, so recyclerView.width is known when the adapter is
     * built.
     */
    private val isLaidOut = TriggerCondition { main.runNow(it) }

    init {
        isLaidOut.reset()
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(context.resources.getDrawable(R.drawable.linear_layout_manager_divider, context.theme))
        recyclerView.addItemDecoration(dividerItemDecoration)

        TouchHelperCallbackMove.attach(this)
        updateContentWidth()

    }

    private fun updateContentWidth() {
        val resolveRefs = true
        context.resources.getValue(R.integer.centered_content_width, centeredContentWidth, resolveRefs)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateContentWidth()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Pads both sides equally so the list keeps only the configured fraction of the width; for
        // example, a fraction of 0.8 and a measured width of 1000 give 800 of content and 100 of
        // padding per side.
        val maxContentWidth = centeredContentWidth.float * measuredWidth
        val delta = (measuredWidth - maxContentWidth) / 2
        recyclerView.setPadding(delta.toInt(), 0, delta.toInt(), 0)
    }

    /**
     * Kept in a field because the adapter holds it only through a WeakReference; an inline object
     * could be collected, and open and scrollTo would then no longer be forwarded.
     */
    private val adapterSignals = object : BookViewAdapter.Signals {
        override fun open(groupId: GroupId) {
            signals.open(groupId)
        }

        override fun scrollTo(position: Int) {
            main.runNow {
                recyclerView.scrollToPosition(position)
            }
        }

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        isLaidOut.signal()
    }

    @Synchronized
    fun display(projectProvider: ProjectProvider, activeGroupId: GroupId?) {

        isLaidOut.then {
            // Uses the recycler's inner width, so the padding set in onMeasure is already
            // subtracted; a width of 1000 with 100 padding per side gives 800 * 3 / 8 = 300.
            val numSpreadsPerLine = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                (recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight) * 3 / 8
            } else {
                (recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight) * 3 / 8
            }
            val adapter = BookViewAdapter(context, projectProvider, numSpreadsPerLine)
            SimpleEvent.register(adapter.signals, WeakReference(adapterSignals))
            recyclerView.adapter = adapter

            if (activeGroupId != null) {
                // Only a LinearLayoutManager is scrolled, with the active group's position placed
                // at the top edge (offset 0); any other layout manager is left as it is.
                val position = adapter.positionFor(activeGroupId)
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                }
            }

        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A detach followed by a quick reattach within one second keeps the adapter and its
        // resources open.
        main.runDelayed(1000) {
            // the view may have been attached again within the delay
            if (!isAttachedToWindow) {
                (recyclerView.adapter as? BookViewAdapter)?.close()
            }
        }
    }


    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    override fun isMoveable(adapterPosition: Int): Boolean {
        return (recyclerView.adapter as? BookViewAdapter)?.isMoveable(adapterPosition) ?: false
    }

    override fun getGroupForPosition(adapterPosition: Int): GroupId? {
        // Casts directly, so display must already have installed a BookViewAdapter.
        return (recyclerView.adapter as BookViewAdapter).getGroupId(adapterPosition)
    }

    override fun moveGroups(oldGroupId: GroupId, newGroupid: GroupId) {
        (recyclerView.adapter as? BookViewAdapter)?.moveGroups(oldGroupId, newGroupid)
    }
}
