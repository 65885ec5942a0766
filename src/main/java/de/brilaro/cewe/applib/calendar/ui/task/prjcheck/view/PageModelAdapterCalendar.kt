/*
 * Supplies page captions for the project-check page list. Cover and month pages get a text built
 * from the calendar document, and every other page gets none.
 */
package de.brilaro.cewe.applib.calendar.ui.task.prjcheck.view

import android.content.Context

import de.brilaro.cewe.applib.calendar.ui.task.util.UtilCalendarPageText
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PageModelAdapter
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageGroupType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.project.CWProject

class PageModelAdapterCalendar(context: Context, project: CWProject<*>, pages: MutableList<PageModel>) :
    PageModelAdapter(context, project, pages) {

    override fun getPageText(page: PageModel): String? {
        return when (page.groupPageType) {
            PageGroupType.COVER, PageGroupType.CALENDAR_MONTH -> {
                // Assumes the project model is a ProjectDocumentCalendar and that cover and month
                // pages carry a groupId. If either fails, the cast or the !! throws.
                UtilCalendarPageText.getPageText(context, project.model.get() as ProjectDocumentCalendar, page.groupId!!)
            }
            else -> null
        }
    }
}
