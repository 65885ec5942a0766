package de.torviria.xsvg.calendar.updater;

import java.util.Calendar;
import java.util.Locale;

/**
 * The days of a month as a list: index 0 is the 1st; for indices past the month's last day the
 * weekday is 0 and the week of the month -1.
 */
public class ListCalendar {
	private static final int MAX_DAYS = 31;

	private Locale locale;
	private int year;
	private int month;
	private final int[] dayOfWeek = new int[MAX_DAYS];
	private final int[] weekOfMonth = new int[MAX_DAYS];
	private final int[] weekOfYear = new int[MAX_DAYS];
	private int firstDayOfWeek;

	public ListCalendar(final Locale locale) {
		final Calendar today = Calendar.getInstance(locale);
		setup(today.get(Calendar.YEAR), today.get(Calendar.MONTH), locale);
	}

	public void setup(final int year, final int month, final Locale locale) {
		this.year = year;
		this.month = month;
		this.locale = locale;
		Calendar cal = Calendar.getInstance(locale);
		cal.clear();
		cal.set(year, month, 1);
		firstDayOfWeek = cal.getFirstDayOfWeek();
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int week = 0;
		for (int i = 0; i < MAX_DAYS; i++) {
			if (i < days) {
				cal.set(Calendar.DAY_OF_MONTH, i + 1);
				if (i > 0 && cal.get(Calendar.DAY_OF_WEEK) == firstDayOfWeek) {
					week++;
				}
				dayOfWeek[i] = cal.get(Calendar.DAY_OF_WEEK);
				weekOfMonth[i] = week;
				weekOfYear[i] = cal.get(Calendar.WEEK_OF_YEAR);
			} else {
				dayOfWeek[i] = 0;
				weekOfMonth[i] = -1;
				weekOfYear[i] = -1;
			}
		}
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	private static boolean inRange(final int index) {
		return index >= 0 && index < MAX_DAYS;
	}

	/**
	 * The Calendar.DAY_OF_WEEK of the day, 0 outside the month.
	 */
	public int getDayOfWeek(final int index) {
		return inRange(index) ? dayOfWeek[index] : 0;
	}

	/**
	 * The row (0..5) of the day in the month's weeks, -1 outside the month.
	 */
	public int getWeekOfMonth(final int index) {
		return inRange(index) ? weekOfMonth[index] : -1;
	}

	/**
	 * The week of the year of the day, -1 outside the month.
	 */
	public int getWeekOfYear(final int index) {
		return inRange(index) ? weekOfYear[index] : -1;
	}

	/**
	 * Whether the day starts a week (or is the 1st of the month).
	 */
	public boolean isFirstDayOfWeek(final int index) {
		return inRange(index) && dayOfWeek[index] != 0 && (index == 0 || dayOfWeek[index] == firstDayOfWeek);
	}
}
