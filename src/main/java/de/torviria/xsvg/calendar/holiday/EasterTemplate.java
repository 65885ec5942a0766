/*
 * Finds Easter Sunday of the given calendar's year by whole-number arithmetic and returns a copy
 * of that calendar on that day plus the offset.
 */
package de.torviria.xsvg.calendar.holiday;

import java.util.Calendar;

/**
 * Easter Sunday (Gregorian computus) plus a number of days, e.g. -2 for Good Friday.
 */
class EasterTemplate implements DayTemplate {
	private final int offset;

	EasterTemplate(final int offset) {
		this.offset = offset;
	}

	@Override
	public Calendar getInstance(final Calendar today) {
		int y = today.get(Calendar.YEAR);
		int a = y % 19;
		int b = y / 100;
		int c = y % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		// One sum gives both month and day: e.g. h + l - 7m = 9 makes 123, so the month is 123 /
		// 31 = 3 and the day is 123 % 31 + 1 = 31.
		int month = (h + l - 7 * m + 114) / 31;
		int day = (h + l - 7 * m + 114) % 31 + 1;
		Calendar cal = (Calendar) today.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.add(Calendar.DAY_OF_MONTH, offset);
		return cal;
	}
}
