/*
 * Turns a month given as text, an int or a Month into its full month name in the default locale,
 * each overload passing on to the next. Text that is not a number is logged and gives null, as
 * does an id with no matching Month.
 */
package de.brilaro.cewe.applib.calendar.ui.task.util

import de.brilaro.cewe.calendar.CalendariumSettings.Month
import de.brilaro.core.log.Log
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class UtilCalendariumSettings {
    companion object {
        /**
         * The locale is read once, when this formatter is created, so a later change of the
         * default locale does not reach it.
         */
        @JvmField
        val fullMonthNameFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM", Locale.getDefault())

        @JvmStatic
        fun localizedNameFor(monthId: String): String? {
            return try {
                localizedNameFor(monthId.toInt())
            } catch (ex: Throwable) {
                Log.e(UtilCalendariumSettings::class.java, ex)
                null
            }
        }

        @JvmStatic
        fun localizedNameFor(monthId: Int): String? {
            return localizedNameFor(Month.getById(monthId) ?: return null)
        }

        @JvmStatic
        fun localizedNameFor(month: Month): String {
            // Month ids start at 0, hence the + 1. Only the month of this fixed date is formatted.
            val monthString = LocalDate.of(2000, month.id + 1, 15).format(fullMonthNameFormatter)
            return monthString
        }
    }
}
