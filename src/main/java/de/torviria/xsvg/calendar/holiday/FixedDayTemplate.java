/*
 * Returns a copy of the given calendar moved to the stored month and day of its own year; the
 * month counts from 0, as Holidays.parseDate stores it.
 */
package de.torviria.xsvg.calendar.holiday;

import java.util.Calendar;

/**
 * The same day of the same month every year.
 */
class FixedDayTemplate implements DayTemplate {
	private final int month;
	private final int day;

	FixedDayTemplate(final int month, final int day) {
		this.month = month;
		this.day = day;
	}

	@Override
	public Calendar getInstance(final Calendar today) {
		Calendar cal = (Calendar) today.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}
}
