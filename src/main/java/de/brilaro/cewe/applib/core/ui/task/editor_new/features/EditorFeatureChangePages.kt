/*
 * Lets the user step between the document's page groups with previous and next arrows and shows a
 * label naming the current group. init reads the theme's disabled alpha and builds both click
 * listeners, so it must run before bind, which attaches them to the arrow views. Each click moves
 * the project model one page, moves the selection to the new page's default area, reloads the
 * engine and then refreshes the arrows and label. activate and every page change run the same
 * refresh, which reads the project model held by the engine.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new.features

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorEngine
import de.brilaro.cewe.wdyppm.v1.GroupId
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This feature allows to switch between pages like outer and inner cover. It shows a previous and
 * next button arrow, to flip the pages.
 * If the document has only a single group, the page switch buttons won't be visible.
 */
internal class EditorFeatureChangePages : IEditorFeature {
    private lateinit var mEngine: EditorEngine
    private var buttonNext: View? = null
    private var buttonPrevious: View? = null
    private var mPageInfo: AppCompatTextView? = null
    private val mIsActive = AtomicBoolean(false)
    /**
     * Alpha given to an arrow that cannot move further, on the first or last page; the arrow still
     * stays clickable.
     */
    private var mDisabledAlpha = 0f

    private lateinit var listenerNext: View.OnClickListener
    private lateinit var listenerPrevious: View.OnClickListener

    override fun init(
        editingEngine: EditorEngine,
        context: Context
    ) {
        mEngine = editingEngine

        // retrieve disabled alpha
        val typedValue = context.obtainStyledAttributes(intArrayOf(android.R.attr.disabledAlpha))
        // Falls back to 0.7 when the theme does not define android:disabledAlpha.
        mDisabledAlpha = typedValue.getFloat(0, 0.7f)
        // The styled attribute array has to be recycled once the value has been read.
        typedValue.recycle()

        listenerNext = View.OnClickListener {
            // get project model, switch to next page and select its default area
            val model = editingEngine.mProjectModel ?: return@OnClickListener
            model.nextPage()
            // The selected area belongs to the page just left, so it is cleared before the new
            // page's default area is selected; a page without a default area is left with nothing
            // selected.
            editingEngine.deselectArea(false)
            model.defaultArea?.let { editingEngine.selectArea(it.id) }
            editingEngine.reloadCurrentState()
            // Runs after the page change so the arrow alpha and the label match the page now
            // shown.
            updateButtonVisibilityAccordingToProjectStatus()
        }

        listenerPrevious = View.OnClickListener {
            // get project model, switch to previous page and select its default area
            val model = editingEngine.mProjectModel ?: return@OnClickListener
            model.previousPage()
            editingEngine.deselectArea(false)
            model.defaultArea?.let { editingEngine.selectArea(it.id) }
            editingEngine.reloadCurrentState()
            updateButtonVisibilityAccordingToProjectStatus()
        }
    }

    override fun bind(layout: View) {
        buttonNext = layout.findViewById(R.id.case_editor_page_next)
        buttonPrevious = layout.findViewById(R.id.case_editor_page_prev)
        mPageInfo = layout.findViewById(R.id.case_editor_text_pageinfo)

        // The listeners are lateinit, so calling bind before init throws
        // UninitializedPropertyAccessException.
        buttonNext?.setOnClickListener(listenerNext)
        buttonPrevious?.setOnClickListener(listenerPrevious)
    }

    /**
     * Only the view references are dropped; the click listeners stay attached to the views.
     */
    override fun unbind() {
        buttonNext = null
        buttonPrevious = null
        mPageInfo = null
    }

    override fun activate() {
        mIsActive.set(true)
        updateButtonVisibilityAccordingToProjectStatus()
    }

    private fun updateButtonVisibilityAccordingToProjectStatus() {
        val projectModel = mEngine.mProjectModel ?: return

        // check group size
        val containsNoGroups = projectModel.document.groups.size == 1
        buttonPrevious?.run {
            visibility = if (containsNoGroups) View.INVISIBLE else View.VISIBLE
            // For example, on the first of three pages the previous arrow is drawn at the disabled
            // alpha and the next arrow at full alpha.
            alpha = if (!projectModel.isFirstPage) 1f else mDisabledAlpha
        }

        buttonNext?.run {
            visibility = if (containsNoGroups) View.INVISIBLE else View.VISIBLE
            alpha = if (!projectModel.isLastPage) 1f else mDisabledAlpha
        }

        // text
        val pageNameResource = getPageNameResource(projectModel.currentPage.group)
        // The page label is hidden on unnamed groups and shown again on named ones.
        mPageInfo?.run {
            if (pageNameResource != null) {
                setText(pageNameResource)
                visibility = View.VISIBLE
                // The new label text can differ in width, so the layout is measured again.
                requestLayout()
            } else {
                visibility = View.INVISIBLE
            }
        }
    }

    override fun deactivate() {
        // Only the arrows are hidden here; the page label keeps its current visibility.
        mIsActive.getAndSet(false)
        buttonNext?.visibility = View.INVISIBLE
        buttonPrevious?.visibility = View.INVISIBLE
    }

    /**
     * The page label is not listed, which is why it is looked up as nullable and only updated when
     * it is present.
     */
    override fun requiredViews(): List<Int> {
        return listOf(
            R.id.case_editor_page_next,
            R.id.case_editor_page_prev
        )
    }

    /**
     * Only the outer and inner cover have a label; every other group gets null, which hides the
     * label.
     */
    @StringRes
    private fun getPageNameResource(groupId: GroupId): Int? {
        return when (groupId) {
            GroupId.OuterCover -> R.string.editor_front
            GroupId.InnerCover -> R.string.inside
            else -> null
        }
    }
}
