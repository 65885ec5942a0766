package de.torviria.xsvg.calendar.holiday;

import java.util.Calendar;

/**
 * A date given by the n-th weekday (Calendar.SUNDAY .. SATURDAY) from a base date: forwards
 * from the base date for n &gt; 0, backwards from the day before it for n &lt; 0. Weekday 0
 * means any day, i.e. a shift by n days.
 */
public abstract class AbstractWeekdayBasedTemplate implements DayTemplate {
	private final int weekCount;
	private final int weekday;

	protected AbstractWeekdayBasedTemplate(final int weekCount, final int weekday) {
		this.weekCount = weekCount;
		this.weekday = weekday;
	}

	public int getWeekCount() {
		return weekCount;
	}

	public int getWeekday() {
		return weekday;
	}

	/**
	 * The base date in the year of the given day.
	 */
	protected abstract Calendar getBaseInstance(Calendar today);

	@Override
	public Calendar getInstance(final Calendar today) {
		return getBaseInstance(today);
	}

	/**
	 * Moves the calendar from the base date to the wanted day.
	 */
	protected void goToWantedDay(final Calendar cal) {
		if (weekday == 0) {
			cal.add(Calendar.DAY_OF_MONTH, weekCount);
			return;
		}
		if (weekCount >= 0) {
			while (cal.get(Calendar.DAY_OF_WEEK) != weekday) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			cal.add(Calendar.DAY_OF_MONTH, 7 * Math.max(0, weekCount - 1));
		} else {
			do {
				cal.add(Calendar.DAY_OF_MONTH, -1);
			} while (cal.get(Calendar.DAY_OF_WEEK) != weekday);
			cal.add(Calendar.DAY_OF_MONTH, 7 * (weekCount + 1));
		}
	}
}
