/*
 * Supplies card-specific labels for the project check's page list. Front and back pages get fixed
 * strings. The two interior pages get strings that depend on whether the editor reports the page's
 * group as horizontal. Every other group type gets null.
 */
package de.brilaro.cewe.applib.card.ui.task.prjcheck.view

import android.content.Context

import de.brilaro.cewe.applib.card.R
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PageModelAdapter
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageGroupType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.card.CardEditor
import de.brilaro.cewe.project.CWProject

class PageModelAdapterCard(context: Context, project: CWProject<*>, pages: MutableList<PageModel>, private val editor: CardEditor) : PageModelAdapter(context, project, pages) {
    override fun getPageText(page: PageModel): String? {
        when (page.groupPageType) {
            PageGroupType.CARD_FRONT -> {
                return context.getString(R.string.editor_front)
            }
            PageGroupType.CARD_INTERIOR_FIRST -> {
                // For interior pages groupId must be non-null, or the !! throws. A horizontal
                // group labels its first page left and its second right; otherwise they are top
                // and bottom.
                if (editor.isOrientationHorizontal(page.groupId!!)) {
                    return context.getString(R.string.editor_inside_left)
                } else {
                    return context.getString(R.string.editor_inside_top)
                }
            }
            PageGroupType.CARD_INTERIOR_SECOND -> {
                if (editor.isOrientationHorizontal(page.groupId!!)) {
                    return context.getString(R.string.editor_inside_right)
                } else {
                    return context.getString(R.string.editor_inside_bottom)
                }
            }
            PageGroupType.CARD_BACK -> {
                return context.getString(R.string.editor_flipside)
            }
            else -> {
            }
        }
        // Reached for any group type other than the four card types.
        return null
    }
}
