/*
 * Anchors a weekday search on a fixed month in the year of the given date. It starts on the first
 * of that month, or on the first of the following month for a negative count.
 */
package de.torviria.xsvg.calendar.holiday;

import java.util.Calendar;

public class WeekdayInMonthTemplate extends AbstractWeekdayBasedTemplate implements DayTemplate {
	private int month;
	WeekdayInMonthTemplate(final int weekCount, final int month, final int weekday) {
		super(weekCount, weekday);
		this.month = month;
	}

	@Override
	protected Calendar getBaseInstance(final Calendar today) {
		Calendar cal = (Calendar) today.clone();
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		if (getWeekCount() < 0) {
			cal.add(Calendar.MONTH, 1);
		}

		goToWantedDay(cal);
		return cal;
	}
}
