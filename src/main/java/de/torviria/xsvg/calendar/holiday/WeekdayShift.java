package de.torviria.xsvg.calendar.holiday;

import java.util.Calendar;

public class WeekdayShift extends WeekdayBasedTemplate implements DayTemplate {
	private int shiftIfWeekday = -1;
	
	/**
	 * @param baseTemplate date to be shifted
	 * @param weekCount direction of the shift
	 * @param weekday day of week on which the date is shifted
	 */
	WeekdayShift(final DayTemplate baseTemplate, final int weekCount, final int weekday) {
		// The weekday passed to the superclass is 0; shiftIfWeekday holds the weekday that
		// triggers the shift.
		super(weekCount, 0, baseTemplate);
		shiftIfWeekday = weekday;
	}

	@Override
	protected Calendar getBaseInstance(final Calendar today) {
		Calendar cal = getBaseDayTemplate().getInstance(today);
		// The date moves only when it falls on shiftIfWeekday; any other day is returned
		// unchanged.
		if (cal.get(Calendar.DAY_OF_WEEK) == shiftIfWeekday) {
			goToWantedDay(cal);
		}
		return cal;
	}
}
