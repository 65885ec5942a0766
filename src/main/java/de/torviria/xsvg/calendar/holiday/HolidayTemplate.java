package de.torviria.xsvg.calendar.holiday;

import java.util.Calendar;

/**
 * A holiday: its name, kind and the rule of its date.
 */
public class HolidayTemplate {

	public enum Type {
		/** a public holiday, shown like a Sunday */
		WEEKEND,
		/** a day of note that is not listed with the holidays of a month */
		MINOR,
		/** an event of the user */
		CUSTOM,
		/** a day shown by an image */
		IMAGE
	}

	private final String name;
	private final Type type;
	private final DayTemplate day;
	private final String image;

	public HolidayTemplate(final String name, final Type type, final DayTemplate day, final String image) {
		this.name = name;
		this.type = type;
		this.day = day;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	/**
	 * The image of the holiday, or null.
	 */
	public String getImage() {
		return image;
	}

	/**
	 * Whether the holiday falls on the given date (month 0 = January).
	 */
	public boolean isOn(final int year, final int month, final int dayOfMonth) {
		Calendar base = Calendar.getInstance();
		base.clear();
		base.set(year, Calendar.JANUARY, 1);
		Calendar date = day.getInstance(base);
		return date.get(Calendar.YEAR) == year && date.get(Calendar.MONTH) == month && date.get(Calendar.DAY_OF_MONTH) == dayOfMonth;
	}
}
