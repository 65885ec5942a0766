/*
 * Produces a calendar page's title. The cover group gets the cover string. Any other page gets the
 * localized name of the month it shows, counted on from the document's starting month.
 */
package de.brilaro.cewe.applib.calendar.ui.task.util

import android.content.Context
import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.wdyppm.v1.GroupId

object UtilCalendarPageText {
    
    private fun getMonthText(context: Context, document: ProjectDocumentCalendar, monthGroupId: GroupId): String {
        // With start month id 9 and logical page 5, (9 + 4) % 12 = 1, which picks calendar_month_2
        // from the list below.
        val monthIndex = (document.settings.startMonth.id + (monthGroupId.logicalPageNumber - 1)) % 12 // (startMonth + monthPages) % 12
        val monthNames = listOf(R.string.calendar_month_1, R.string.calendar_month_2, R.string.calendar_month_3, R.string.calendar_month_4, R.string.calendar_month_5,
            R.string.calendar_month_6, R.string.calendar_month_7, R.string.calendar_month_8, R.string.calendar_month_9, R.string.calendar_month_10, R.string.calendar_month_11,
            R.string.calendar_month_12)
        return context.getString(monthNames[monthIndex])
    }
    
    fun getPageText(context: Context, document: ProjectDocumentCalendar, groupId: GroupId): String {
        return if (groupId == GroupId.Cover)
            context.getString(R.string.calendar_cover)
        else
            getMonthText(context, document, groupId)
    }
    
}
