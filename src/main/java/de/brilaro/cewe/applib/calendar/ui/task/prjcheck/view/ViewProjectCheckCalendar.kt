/*
 * A project-check view for calendars that keeps the legacy renderer's behaviour and only swaps in
 * the calendar page adapter, so cover and month pages get captions.
 */
package de.brilaro.cewe.applib.calendar.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet

import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PageModelAdapter
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewProjectCheckWithLegacyRenderer
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.project.CWProject

/**
 * JvmOverloads generates the constructor overloads that layout inflation needs.
 */
class ViewProjectCheckCalendar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewProjectCheckWithLegacyRenderer(context, attrs, defStyleAttr) {

    /**
     * Called by the base view with the page list, which is handed on to the adapter.
     */
    override fun createPageModelAdapter(project: CWProject<*>, pages: MutableList<PageModel>): PageModelAdapter {
        return PageModelAdapterCalendar(context, project, pages)
    }
}
