/*
 * Fills the SVG elements of a block calendar month. update dispatches on the tag name and writes
 * text, an image or, for tags ending in _style, a class attribute. Values come from a
 * BlockCalendar that setupCalculatedValues must first point at the wanted year and month. Row,
 * column and holiday indexes come from CalendarUpdater.lastAsInt, applied to the tag name with
 * zero, one or two trailing characters cut off.
 */
package de.torviria.xsvg.calendar.updater;

import de.torviria.xsvg.calendar.ResourceProvider;
import de.torviria.xsvg.calendar.holiday.HolidayTemplate;
import de.torviria.xsvg.calendar.holiday.Holidays;

import java.util.Locale;

import org.w3c.dom.Element;

public class BlockCalendarUpdater extends AbstractCalendarUpdater {

	/**
	 * Built for the current month; setupCalculatedValues recomputes it in place.
	 */
	private final BlockCalendar cal;

	public BlockCalendarUpdater(final Locale locale, final String prefix, final ResourceProvider res, final CalendarSetupHandler setupHandler, final Holidays holidays) {
		super(locale, prefix, res, setupHandler, holidays);
		cal = new BlockCalendar(locale);
	}

	@Override
	public void setupCalculatedValues(final int year, final int month) {
		cal.setup(year, month, getLocale());
	}

	@Override
	public void update(final Element element, final String tagName) {
		// This suffix test comes first, so that a style tag such as day23_style is not treated as
		// a day text tag.
		if (tagName.endsWith("_style")) {
			updateStyle(element, tagName.substring(0, tagName.length() - STYLE_LENGTH));
		} else if (tagName.equals("year_short")) {
			String yearStr = Integer.toString(cal.getYear());
			CalendarUpdater.setText(element, yearStr.substring(yearStr.length() - 2));
		} else if (tagName.equals("year")) {
			CalendarUpdater.setText(element, Integer.toString(cal.getYear()));
		} else if (tagName.equals("month_full_uc")) {
			// Month resource keys use Calendar's 0-based month index, so January looks up
			// "month.long.0".
			CalendarUpdater.setText(element, getValue("month.long." + cal.getMonth()).toUpperCase());
		} else if (tagName.equals("month_full")) {
			CalendarUpdater.setText(element, getValue("month.long." + cal.getMonth()));
		} else if (tagName.equals("month_short_uc")) {
			CalendarUpdater.setText(element, getValue("month.short." + cal.getMonth()).toUpperCase());
		} else if (tagName.equals("month_short")) {
			CalendarUpdater.setText(element, getValue("month.short." + cal.getMonth()));
		} else if (tagName.equals("month_number2d")) {
			// Shifts the 0-based month to 1-based and pads it, so index 2 becomes "03".
			int i = cal.getMonth() + 1;
			String s = Integer.toString(i);
			if (i < 10) {
				s = "0" + s;
			}
			CalendarUpdater.setText(element, s);
		} else if (tagName.equals("month_number")) {
			CalendarUpdater.setText(element, Integer.toString(cal.getMonth() + 1));
		} else if (tagName.startsWith("dayname_short_uc")) {
			final int dayIndex = CalendarUpdater.lastAsInt(tagName);
			// Weekday keys use Calendar's day-of-week constants, where 1 is Sunday.
			CalendarUpdater.setText(element, getValue("weekday.short." + cal.getDayOfWeek(dayIndex)).toUpperCase());
		} else if (tagName.startsWith("dayname_uc")) {
			final int dayIndex = CalendarUpdater.lastAsInt(tagName);
			CalendarUpdater.setText(element, getValue("weekday.long." + cal.getDayOfWeek(dayIndex)).toUpperCase());
		} else if (tagName.startsWith("dayname_short")) {
			final int dayIndex = CalendarUpdater.lastAsInt(tagName);
			CalendarUpdater.setText(element, getValue("weekday.short." + cal.getDayOfWeek(dayIndex)));
		} else if (tagName.startsWith("dayname")) {
			final int dayIndex = CalendarUpdater.lastAsInt(tagName);
			CalendarUpdater.setText(element, getValue("weekday.long." + cal.getDayOfWeek(dayIndex)));
		} else if (tagName.startsWith("day2d")) {
			final int dayIndex = CalendarUpdater.lastAsInt(tagName);
			// The row index is read from the tag with its last character removed, and the column
			// index from the full tag.
			final int week = CalendarUpdater.lastAsInt(tagName.substring(0, tagName.length() - 1));
			final int day = cal.getDayOfMonth(week, dayIndex);
			String dayStr = "";
			// Cells outside the month hold -1 and produce empty text.
			if (day > 0) {
				dayStr = String.format("%02d", day);
			}
			CalendarUpdater.setText(element, dayStr);
		} else if (tagName.startsWith("day")) {
			final int dayIndex = CalendarUpdater.lastAsInt(tagName);
			final int week = CalendarUpdater.lastAsInt(tagName.substring(0, tagName.length() - 1));
			final int day = cal.getDayOfMonth(week, dayIndex);
			String dayStr = "";
			if (day > 0) {
				dayStr = Integer.toString(day);
			}
			CalendarUpdater.setText(element, dayStr);
		} else if (tagName.equals("holidays")) {
			// Exact match tested before the startsWith("holiday") branch, which would otherwise
			// take this tag. Yields the month's non-minor holidays, such as "3: A - 17: B".
			CalendarUpdater.setText(element, collectHolidaysOfMonth(cal.getYear(), cal.getMonth(), "%d: %s", " - "));
		} else if (tagName.startsWith("holiday")) {
			// Three indexes: holiday from the full tag, then column with one character cut, then
			// row with two cut.
			final int holidayIndex = CalendarUpdater.lastAsInt(tagName);
			final int dayIndex = CalendarUpdater.lastAsInt(tagName.substring(0, tagName.length() - 1));
			final int week = CalendarUpdater.lastAsInt(tagName.substring(0, tagName.length() - 2));
			final int day = cal.getDayOfMonth(week, dayIndex);
			String holidayStr = "";
			if (day > 0 && getHolidays().hasHolidays(cal.getYear(), cal.getMonth(), day)) {
				String[] holidays = getHolidays().getHolidayNames(cal.getYear(), cal.getMonth(), day);
				// Unlike the month list, this indexes all names, MINOR ones included; an index
				// past the end gives empty text.
				if (holidayIndex < holidays.length) {
					holidayStr = holidays[holidayIndex];
				}
			}
			CalendarUpdater.setText(element, holidayStr);
		} else if (tagName.startsWith("imageholiday")) {
			final int dayIndex = CalendarUpdater.lastAsInt(tagName);
			final int week = CalendarUpdater.lastAsInt(tagName.substring(0, tagName.length() - 1));
			final int day = cal.getDayOfMonth(week, dayIndex);
			String holidayImage = "";
			// Only cells inside the month look up a holiday image; the others get an empty image
			// reference.
			if (day > 0) {
				holidayImage = CalendarUpdater.getURLPartOfImage(getHolidays().getHolidayImage(cal.getYear(), cal.getMonth(), day));
			}
			CalendarUpdater.setImage(element, holidayImage);
		} else if (tagName.equals("weekcaption_short")) {
			CalendarUpdater.setText(element, getValue("weekOfYear.short"));
		} else if (tagName.equals("weekcaption")) {
			CalendarUpdater.setText(element, getValue("weekOfYear.long"));
		} else if (tagName.startsWith("week")) {
			final int week = CalendarUpdater.lastAsInt(tagName);
			String weekOfYear;
			int weekOfYear1 = cal.getWeekOfYear(week);
			// Rows holding no days of the month have -1 and print as empty.
			if (weekOfYear1 > 0) {
				weekOfYear = Integer.toString(weekOfYear1);
			} else {
				weekOfYear = "";
			}
			CalendarUpdater.setText(element, weekOfYear);
		}
	}

	private void updateStyle(final Element element, final String tagName) {
		String style;
		if (tagName.startsWith("day")) {
			final int dayIndex = CalendarUpdater.lastAsInt(tagName);
			final int week = CalendarUpdater.lastAsInt(tagName.substring(0, tagName.length() - 1));
			int dow = cal.getDayOfWeek(dayIndex);
			String defaultStyle;
			if (dow == 1) {		// sunday
				defaultStyle = getPrefix() + "cal_sunday";
			} else if (dow == 7) { // saturday
				defaultStyle = getPrefix() + "cal_saturday";
			} else {
				defaultStyle = getPrefix() + "cal_weekday";
			}
			int day = cal.getDayOfMonth(week, dayIndex);
			// A holiday Monday in row 2 with an empty prefix becomes "holiday cal_weekday" here
			// and "holiday cal_weekday2" below.
			defaultStyle = getHolidayStyle(defaultStyle, cal.getYear(), cal.getMonth(), day, "cal_sunday");

			if (day > 0) {
				// The row number is appended to the class; cells outside the month get "_empty"
				// instead.
				style = defaultStyle + week;
			} else {
				style = defaultStyle + "_empty";
			}
			element.setAttribute("class", style);
		} else if (tagName.startsWith("holiday")) {
			final int holidayIndex = CalendarUpdater.lastAsInt(tagName);
			final int dayIndex = CalendarUpdater.lastAsInt(tagName.substring(0, tagName.length() - 1));
			final int week = CalendarUpdater.lastAsInt(tagName.substring(0, tagName.length() - 2));
			final int day = cal.getDayOfMonth(week, dayIndex);
			// Holiday indexes past the day's name count get "no_event", just as the text branch
			// leaves them empty.
			if (day > 0 && getHolidays().hasHolidays(cal.getYear(), cal.getMonth(), day) && getHolidays().getHolidayNames(cal.getYear(), cal.getMonth(), day).length > holidayIndex) {
				HolidayTemplate.Type[] types = getHolidays().getHolidayTypes(cal.getYear(), cal.getMonth(), day);
				if (holidayIndex < types.length) {
					// A null type maps to "other_event". Indexes past the end of the types array
					// fall through to "no_event".
					if (types[holidayIndex] == null) {
						style = "other_event";
					} else {
						switch (types[holidayIndex]) {
							case CUSTOM:
								style = "custom_event";
								break;
							case WEEKEND:
								style = "bank_holiday";
								break;
							case IMAGE:
								// IMAGE entries get an empty class.
								style = "";
								break;
							default:
								style = "no_event";
						}
					}
				} else {
					style = "no_event";
				}
			} else {
				style = "no_event";
			}
			element.setAttribute("class", style);
		} else if (tagName.startsWith("week")) {
			final int week = CalendarUpdater.lastAsInt(tagName);
			final String defaultStyle = getPrefix() + "cal_week";
			if (cal.getWeekOfYear(week) > 0) {
				style = defaultStyle + week;
			} else {
				style = defaultStyle + "_empty";
			}
			element.setAttribute("class", style);
		}
	}
}
