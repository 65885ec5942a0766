/*
 * Lays out one month as six week rows by seven weekday columns for a locale. The grid records the
 * day-of-week constant of each column, the day of month in each cell (-1 outside the month) and
 * the week of year in each row (-1 for rows with no days). setup stores the year, month and locale
 * and rebuilds everything, while the constructor fills the grid for the current month.
 */
package de.torviria.xsvg.calendar.updater;

import java.util.Calendar;
import java.util.Locale;

public class BlockCalendar {
	private Locale locale;
	// day of month per row and column, -1 outside the month
	private int[][] days = new int[6][7];
	private int[] dayOfWeek = new int[7];
	private int[] weekOfYear = new int[6];
	private int month;
	private int year;

	public BlockCalendar(final Locale locale) {
		final Calendar today = Calendar.getInstance(locale);
		setup(today.get(Calendar.YEAR), today.get(Calendar.MONTH), locale);
	}

	public int getDayOfMonth(final int row, final int column) {
		return days[row][column];
	}

	public int getDayOfWeek(final int column) {
		return dayOfWeek[column];
	}

	public int getMonth() {
		return month;
	}

	public int getWeekOfYear(final int row) {
		return weekOfYear[row];
	}

	public int getYear() {
		return year;
	}

	private void init() {
		Calendar today = Calendar.getInstance(locale);
		today.set(Calendar.YEAR, year);
		today.set(Calendar.MONTH, month);
		today.set(Calendar.DAY_OF_MONTH, 1);

		final int firstDayOfWeek = today.getFirstDayOfWeek();
		{
			// Columns begin at the locale's first day of week and wrap from 7 to 1, so a first day
			// of 2 gives 2,3,4,5,6,7,1.
			int dow = firstDayOfWeek;
			for (int i = 0; i < 7; i++) {
				dayOfWeek[i] = dow;
				if (dow == 7) {
					dow = 1;
				} else {
					dow++;
				}
			}
		}

		boolean inMonth = true;
		boolean firstDayOfMonthFound = false;

		for (int row = 0; row < 6; row++) {
			boolean weekFound = false;
			int weekOfYear = -1;
			for (int column = 0; column < 7; column++) {

				// Cells stay -1 until the column whose weekday matches the first of the month.
				if (!firstDayOfMonthFound && dayOfWeek[column] == today.get(Calendar.DAY_OF_WEEK)) {
					firstDayOfMonthFound = true;
				}
				if (firstDayOfMonthFound && inMonth) {
					days[row][column] = today.get(Calendar.DAY_OF_MONTH);
					weekFound = true;
				} else {
					days[row][column] = -1;
				}
				if (firstDayOfMonthFound && inMonth) {
					if (weekOfYear < 0) {
						// Each row's week number is taken from the first in-month day in that row.
						weekOfYear = today.get(Calendar.WEEK_OF_YEAR);
					}
					today.add(Calendar.DAY_OF_MONTH, 1);
					// Once the date rolls into the next month, all remaining cells get -1.
					if (today.get(Calendar.MONTH) == month) {
						inMonth = true;
					} else {
						inMonth = false;
					}
				}
			}
			if (weekFound) {
				this.weekOfYear[row] = weekOfYear;
			} else {
				this.weekOfYear[row] = -1;
			}
		}
	}

	public void setup(final int year, final int month, final Locale locale) {
		this.year = year;
		this.month = month;
		this.locale = locale;
		init();
	}
}
