/*
 * Shows a project check result: a list of pages with issues, a preview of the selected page, a
 * footer summary and a next button. setIssues builds and stores a ProjectCheckState and picks a
 * footer mode: empty project, errors that block the next button, or warnings that let onNext run.
 * Selecting a page sets the state's currentPage and queues its preview, which waits on a
 * TriggerValue that onLayout signals with the preview image's size. Subclasses draw the preview in
 * showPreview.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.brilaro.wdg.Dimension

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.ProjectCheckBinding
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.ProjectCheckState
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.project.CWProject
import de.brilaro.core.concurrent.TriggerValue

abstract class AbsViewProjectCheck : FrameLayout {

    private val content: ProjectCheckBinding
    private val viewPagesList: ListView
    private val viewButtonNext: Button
    private val viewFooterDescription: TextView
    private val viewButtonEditPage: TextView

    /**
     * Set by setIssues; while null, invalidatePreview does nothing and selectedIssues is empty.
     */
    private var mCurrentState: ProjectCheckState? = null

    val viewPreview: ImageView

    // signaled on the main thread once the preview has a usable size
    private var imageLayoutDimensionAvailable: TriggerValue<Dimension> = TriggerValue { runnable -> viewThreads.main(runnable) }
    var onNext : Runnable? = null

    protected abstract fun showPreview(state: ProjectCheckState, fallbackWidth: Int, fallbackHeight: Int)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        content = ProjectCheckBinding.inflate(LayoutInflater.from(context), this, true)
        viewPagesList = content.pagesList
        viewButtonNext = content.nextButton
        viewFooterDescription = content.footerDescription
        viewButtonEditPage = content.previewLayout.previewEditText
        viewPreview = content.previewLayout.previewImage
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // there may occur multiple onLayout calls when the layout changes, especially when
        // switching to another tab. However, this is normally all reset and the previously calculated
        // layout dimensions shall be ignored.
        if (!imageLayoutDimensionAvailable.isSignaled &&
                viewPreview.height > 0 &&
                viewPreview.width > 0) {
            // Only the first positive size after a reset is kept; later layout passes leave it
            // until invalidatePreview resets the trigger.
            imageLayoutDimensionAvailable.set(Dimension(viewPreview.width, viewPreview.height))
        }
    }

    /**
     * Does nothing without a state or before a first size was signaled.
     */
    protected fun invalidatePreview() {
        val state = mCurrentState ?: return
        if (!imageLayoutDimensionAvailable.isSignaled) {
            return
        }
        // Clearing the old size lets the requestLayout below make onLayout signal a fresh one,
        // e.g. after the edit button's visibility changed.
        imageLayoutDimensionAvailable.reset()
        // always re-layout, so that we won't have coalescing issues: invalidate in the next
        // loop, then invalidate again and again some rendering loops afterwards,
        // we thus trigger the layout calculation in android and that is the contract to
        // calculate the view dimension in layout dependent on the full layout event-stack

        requestLayout()
        performShowPreviewWhenLayoutDone(state)
    }

    /**
     * Each call hands the trigger another callback holding this state; the fallback size passed to
     * showPreview is the one onLayout set.
     */
    private fun performShowPreviewWhenLayoutDone(state: ProjectCheckState) {
        imageLayoutDimensionAvailable.then { dim ->
            showPreview(state, dim.width, dim.height)
        }
    }

    /**
     * Null hides the edit text and anything else shows it; since that can change the preview's
     * size, the preview is laid out and drawn again.
     */
    var onEditPage: Runnable? = null
        set(value) {
            field = value
            viewButtonEditPage.visibility = if (value == null) View.GONE else View.VISIBLE
            invalidatePreview()
        }

    /**
     * Zero counts are left out and the rest joined with ", ": 2 errors and no warnings give only
     * the errors text, and both zero give an empty string.
     */
    private fun getErrorWarningsText(state: ProjectCheckState): String {
        val strs = mutableListOf<String>()
        if (state.errorsCount > 0) {
            strs += resources.getQuantityString(R.plurals.project_issues_description_errors, state.errorsCount, state.errorsCount)
        }
        if (state.warningsCount > 0) {
            strs += resources.getQuantityString(R.plurals.project_issues_description_warnings, state.warningsCount, state.warningsCount)
        }
        return strs.joinToString()
    }

    private fun showProjectEmptyState() {
        viewFooterDescription.text = context.getString(R.string.project_issues_description_product_empty)
        // The dimmed button stays clickable but only shows a hint.
        viewButtonNext.alpha = 0.1F
        viewButtonNext.setOnClickListener { Toast.makeText(context, R.string.project_issues_hint_product_empty, Toast.LENGTH_SHORT).show() }
    }

    private fun showErrorsState(state: ProjectCheckState) {
        viewFooterDescription.text = getErrorWarningsText(state)
        viewButtonNext.alpha = 0.1F
        viewButtonNext.setOnClickListener {
            Toast.makeText(context, R.string.project_issues_hint_errors, Toast.LENGTH_SHORT).show()
            // Selects the first critical page in the list, scrolls to it and queues its preview.
            val pageIdx = state.pages.indexOfFirst { it.isCritical }
            state.currentPage = state.pages[pageIdx]
            viewPagesList.setItemChecked(pageIdx, true)
            viewPagesList.smoothScrollToPosition(pageIdx)
            performShowPreviewWhenLayoutDone(state)
        }
    }

    private fun showWarningsState(state: ProjectCheckState) {
        viewFooterDescription.text = getErrorWarningsText(state)
        // Full opacity undoes the dimming of the other two modes.
        viewButtonNext.alpha = 1.0F
        viewButtonNext.setOnClickListener { onNext?.run() }

    }

    /**
     * Subclasses may return their own adapter; pages is the same list object as state.pages, cast
     * to mutable.
     */
    protected open fun createPageModelAdapter(project: CWProject<*>, pages: MutableList<PageModel>): PageModelAdapter {
        return PageModelAdapter(context, project, pages)
    }

    /**
     * Replaces any earlier state. An empty project wins over errors and errors win over warnings,
     * so errors plus warnings give the errors mode.
     */
    fun setIssues(project: CWProject<*>, issues: List<Issue>) {
        val state = ProjectCheckState(project, issues).also { mCurrentState = it }
        if (state.projectIsEmpty) {
            showProjectEmptyState()
        } else if (state.errorsCount > 0) {
            showErrorsState(state)
        } else {
            showWarningsState(state)
        }

        viewPagesList.adapter = createPageModelAdapter(state.project, state.pages as MutableList<PageModel>)
        viewPagesList.setOnItemClickListener { _, _, position, _ ->
            if (position >= 0) {
                state.currentPage = state.pages[position]
                performShowPreviewWhenLayoutDone(state)
            }
        }
        viewButtonEditPage.setOnClickListener {
            onEditPage?.run()
        }

        // Preselects the first page so a preview shows without a click; with no pages, currentPage
        // is not set here.
        if (state.pages.isNotEmpty()) {
            viewPagesList.setItemChecked(0, true)
            state.currentPage = state.pages.first()
            performShowPreviewWhenLayoutDone(state)
        }
    }

    /**
     * Issues of the current page; empty before setIssues or when no page is current.
     */
    val selectedIssues: List<Issue>
        get() {
            return mCurrentState?.currentPage?.issues
                    ?: emptyList()
        }
}
