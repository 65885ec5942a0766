package de.torviria.xsvg.calendar.holiday;

import java.util.Calendar;

/**
 * The rule of a date that recurs every year.
 */
public interface DayTemplate {
	/**
	 * The date in the year of the given day (which is not changed).
	 */
	Calendar getInstance(Calendar today);
}
