/*
 * Shared base for calendar updaters. It holds the locale, a style prefix, a resource lookup and
 * the holiday source, and it turns holiday data into lists, joined text and class names. setup
 * delegates to the setup handler and passes this updater along, so the handler can drive it.
 */
package de.torviria.xsvg.calendar.updater;

import de.torviria.xsvg.calendar.ResourceProvider;
import de.torviria.xsvg.calendar.holiday.HolidayTemplate;
import de.torviria.xsvg.calendar.holiday.Holidays;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractCalendarUpdater implements PartialCalendarUpdater {

	/**
	 * Length of the "_style" suffix that subclasses cut off tag names.
	 */
	final static int STYLE_LENGTH = "_style".length();

	private final CalendarSetupHandler setupHandler;
	private final Locale locale;
	private final String prefix;
	private final ResourceProvider properties;
	private final Holidays holidays;

	Locale getLocale() {
		return locale;
	}

	Holidays getHolidays() {
		return holidays;
	}

	public AbstractCalendarUpdater(final Locale locale, final String prefix,
			final ResourceProvider res, final CalendarSetupHandler setupHandler, final Holidays holidays) {
		this.setupHandler = setupHandler;
		this.locale = locale;
		// A null prefix becomes empty, so class names built as prefix + name never contain "null".
		this.prefix = prefix == null ? "" : prefix;
		this.properties = res;
		this.holidays = holidays;
	}

	protected List<MonthHoliday> collectHolidaysOfMonth(final int year, final int month) {
		final List<MonthHoliday> holidaysOfMonth = new ArrayList<>();
		// Scans days 1 to 31 whatever the month's length and relies on hasHolidays for days past
		// the month's end.
		for (int day = 1; day < 32; day++) {
			if (holidays.hasHolidays(year, month, day)) {
				HolidayTemplate.Type[] types = holidays.getHolidayTypes(year, month, day);
				String[] holidayNames = holidays.getHolidayNames(year, month, day);
				for (int index = 0; index < holidayNames.length; index++) {
					// Names and types are paired by index. MINOR entries are dropped, and names
					// beyond the end of the types array are kept with a null type.
					if (index < types.length && types[index] == HolidayTemplate.Type.MINOR) {
						continue;
					}
					MonthHoliday h = new MonthHoliday();
					h.day = day;
					h.name = holidayNames[index];
					h.type = index < types.length ? types[index] : null;
					holidaysOfMonth.add(h);
				}
			}
		}

		return holidaysOfMonth;
	}

	protected String collectHolidaysOfMonth(final int year, final int month, final String format, final String separator) {
		final StringBuilder buf = new StringBuilder();
		boolean first = true;
		for (MonthHoliday h : collectHolidaysOfMonth(year, month)) {
			if (first) {
				first = false;
			} else {
				buf.append(separator);
			}
			// The format receives the day and then the name: with "%d: %s" and " - ", two holidays
			// give "3: A - 17: B". A month with no holidays gives an empty string.
			buf.append(String.format(format, h.day, h.name));
		}
		return buf.toString();
	}

	/**
	 * A holiday that falls on a weekend day swaps the normal style for prefix + sundayStyle. Any
	 * holiday then gets "holiday " in front, so an empty prefix yields "holiday cal_sunday".
	 */
	protected String getHolidayStyle(final String normalStyle, final int year, final int month, final int day, final String sundayStyle) {
		String result = normalStyle;
		if (holidays.hasHolidays(year, month, day)) {
			if (holidays.isWeekendDay(year, month, day)) {
				result = prefix + sundayStyle;
			}
			result = "holiday " + result;
		}
		return result;
	}

	public String getPrefix() {
		return this.prefix;
	}

	protected String getValue(final String name) {
		String result = properties.getString(name);
		if (result == null) {
			// A missing resource shows up in the output as locale?name?, for example
			// "de_DE?month.long.0?".
			result = locale + "?" + name + "?";
		}
		return result;
	}

	@Override
	public void setup(final int year, final int month) {
		setupHandler.setup(year, month, this);
	}

	static class MonthHoliday {
		private int day;
		private String name;
		private HolidayTemplate.Type type;

		@Override
		public String toString() {
			return String.format("%d: %s %s", day, name, type);
		}
	}
}
