/*
 * Anchors a weekday search on the date that another day template produces, then hands that date to
 * the inherited goToWantedDay.
 */
package de.torviria.xsvg.calendar.holiday;

import java.util.Calendar;

public class WeekdayBasedTemplate extends AbstractWeekdayBasedTemplate implements DayTemplate {
	private DayTemplate baseDayTemplate;
	public WeekdayBasedTemplate(final int weekCount, final int weekday, final DayTemplate baseDayTemplate) {
		super(weekCount, weekday);
		this.baseDayTemplate = baseDayTemplate;
	}

	@Override
	protected Calendar getBaseInstance(final Calendar today) {
		Calendar cal = baseDayTemplate.getInstance(today);
		// For a negative week count, the search starts one day after the base date.
		if (getWeekCount() < 0) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		goToWantedDay(cal);
		return cal;
	}
	
	DayTemplate getBaseDayTemplate() {
		return baseDayTemplate;
	}
}
