/*
 * Fills the XML elements of one month's calendar from a ListCalendar model. setupCalculatedValues
 * rebuilds the shared model for a year and month, and update must come after it, because every
 * value is read from that model. update picks a branch by the element id and sets the element's
 * text, image or class attribute; ids ending in "_style" go to updateStyle with the suffix
 * removed. Indexed ids take their index from their trailing characters, and holiday ids take a
 * sub-index from the last character and a day from the two characters before it.
 */
package de.torviria.xsvg.calendar.updater;

import de.torviria.xsvg.calendar.ResourceProvider;
import de.torviria.xsvg.calendar.holiday.HolidayTemplate;
import de.torviria.xsvg.calendar.holiday.Holidays;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * The calendar model based version of {@link CalendarUpdater}.
 */
public class ListCalendarUpdater extends AbstractCalendarUpdater {
	/**
	 * Built once with the constructor's locale and set up again on every setupCalculatedValues
	 * call, so update always reflects the most recent year and month.
	 */
	private final ListCalendar cal;
	
	public ListCalendarUpdater(Locale locale, String prefix, ResourceProvider resourceProvider, CalendarSetupHandler handler, Holidays holidays) {
		super(locale, prefix, resourceProvider, handler, holidays);
		cal = new ListCalendar(locale);
	}

	@Override
	public void setupCalculatedValues(int year, int month) {
		cal.setup(year, month, getLocale());
	}
	
	@Override
	public void update(Element e, String elementId) {
		// The suffix test comes first, so an id like "day05_style" reaches updateStyle as "day05"
		// and never falls into the text branches below.
		if (elementId.endsWith("_style")) {
			updateStyle(e, elementId.substring(0, elementId.length() - STYLE_LENGTH));
		} else if ("year_short".equals(elementId)) {
			// Keeps the last two digits, so 2024 becomes "24".
			String s = Integer.toString(cal.getYear());
			CalendarUpdater.setText(e, s.substring(s.length() - 2));
		} else if ("year".equals(elementId)) {
			CalendarUpdater.setText(e, Integer.toString(cal.getYear()));
		} else if ("month_full_uc".equals(elementId)) {
			CalendarUpdater.setText(e, getValue("month.long." + cal.getMonth()).toUpperCase());
		} else if ("month_full".equals(elementId)) {
			CalendarUpdater.setText(e, getValue("month.long." + cal.getMonth()));
		} else if ("month_short_uc".equals(elementId)) {
			CalendarUpdater.setText(e, getValue("month.short." + cal.getMonth()).toUpperCase());
		} else if ("month_short".equals(elementId)) {
			CalendarUpdater.setText(e, getValue("month.short." + cal.getMonth()));
		} else if ("month_number2d".equals(elementId)) {
			// The model's month is zero-based, so month 0 gives "01" and month 11 gives "12".
			int nr = cal.getMonth() + 1;
			String s = Integer.toString(nr);
			CalendarUpdater.setText(e, nr < 10?("0" + s):s);
		} else if ("month_number".equals(elementId)) {
			CalendarUpdater.setText(e, Integer.toString(cal.getMonth() + 1));
		} else if (elementId.startsWith("dayname_short_uc")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			int dow = cal.getDayOfWeek(idx);
			// A day of week of zero or below gives empty text, so no weekday key is looked up.
			CalendarUpdater.setText(e, dow > 0?getValue("weekday.short." + dow).toUpperCase():"");
		} else if (elementId.startsWith("dayname_uc")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			int dow = cal.getDayOfWeek(idx);
			CalendarUpdater.setText(e, dow > 0?getValue("weekday.long." + dow).toUpperCase():"");
		} else if (elementId.startsWith("dayname_short")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			int dow = cal.getDayOfWeek(idx);
			CalendarUpdater.setText(e, dow > 0?getValue("weekday.short." + dow):"");
		} else if (elementId.startsWith("dayname")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			int dow = cal.getDayOfWeek(idx);
			CalendarUpdater.setText(e, dow > 0?getValue("weekday.long." + dow):"");
		} else if (elementId.startsWith("day2d")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			// The index is zero-based, so index 4 shows "05"; a negative index leaves the text
			// empty.
			CalendarUpdater.setText(e
							, idx >= 0?
								String.format("%02d", idx + 1)
							:
								"");
		} else if (elementId.startsWith("day")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			CalendarUpdater.setText(e
					, idx >= 0?
						Integer.toString(idx + 1)
					:
						"");
		} else if ("holidays".equals(elementId)) {
			// Writes each holiday of the month as "%d: %s", joined with " - ".
			String hList = collectHolidaysOfMonth(cal.getYear(), cal.getMonth(), "%d: %s", " - ");
			CalendarUpdater.setText(e
					, hList);
		} else if (elementId.startsWith("holiday")) {
			// first assume only one digit == number of holiday
			int idx = CalendarUpdater.lastAsInt(elementId);
			// for imageholidays necessary
			int src = CalendarUpdater.lastTwoAsInt(elementId.substring(0, elementId.length() - 1)) + 1;
			// Example: if the index before the last character is 4, src is 5. A negative index
			// gives src 0 or below, and a sub-index past the end of the name list leaves the name
			// empty.
			String hName = "";
			if (src > 0) {
				if (getHolidays().hasHolidays(cal.getYear(), cal.getMonth(), src)) {
					String[] hs = getHolidays().getHolidayNames(cal.getYear(), cal.getMonth(), src);
					if (idx < hs.length) {
						hName = hs[idx];
					}
				}
			}
			CalendarUpdater.setText(e, hName);
		} else if (elementId.startsWith("imageholiday")) {
			// "imageholiday" does not start with "holiday", so these ids are not caught by the
			// branch above.
			int src = CalendarUpdater.lastTwoAsInt(elementId) + 1;
			String iName = "";
			if (src > 0) {
				 iName = CalendarUpdater.getURLPartOfImage(getHolidays().getHolidayImage(cal.getYear(), cal.getMonth(), src));
			}
			CalendarUpdater.setImage(e, iName);
		} else if ("weekcaption_short".equals(elementId)) {
			CalendarUpdater.setText(e, getValue("weekOfYear.short"));
		} else if ("weekcaption".equals(elementId)) {
			CalendarUpdater.setText(e, getValue("weekOfYear.long"));
		} else if (elementId.startsWith("week")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			// A week of year of zero or below shows as empty text.
			int woy = cal.getWeekOfYear(idx);
			CalendarUpdater.setText(e, woy > 0?Integer.toString(woy):"");
		}
	}
	
	/**
	 * Receives the id without "_style" and sets only the class attribute, built from the prefix,
	 * the day kind and the week-of-month index.
	 */
	private void updateStyle(Element e, String elementId) {
		if (elementId.startsWith("dayname")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			int woi = cal.getWeekOfMonth(idx);

			int dow = cal.getDayOfWeek(idx);
			// default for weekday and dayname
			String prefix = getPrefix() + "cal_dayname_weekday";

			// special columns for sunday or saturday
			switch (dow) {
				// Day of week 1 gets the Sunday class and 7 the Saturday class; every other value
				// keeps the weekday default.
				case 1: prefix = getPrefix() + "cal_dayname_sunday";   break;
				case 7: prefix = getPrefix() + "cal_dayname_saturday"; break;
			}
			// The 1-based day idx + 1 is passed to getHolidayStyle, which returns the class prefix
			// used from here on.
			prefix = getHolidayStyle(prefix, cal.getYear(), cal.getMonth(), idx + 1, "cal_dayname_sunday");
			// The week-of-month index is appended, for example prefix + "2"; a negative index
			// appends "_empty" instead.
			if (woi >= 0) {
				e.setAttribute("class", prefix + woi);
			} else {
				e.setAttribute("class", prefix + "_empty");
			}
		} else if (elementId.startsWith("day")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			int woi = cal.getWeekOfMonth(idx);
			int dow = cal.getDayOfWeek(idx);

            // default for weekday
            String prefix = getPrefix() + "cal_weekday";
            switch (dow) {
                case 1: prefix = getPrefix() + "cal_sunday";   break;
                case 7: prefix = getPrefix() + "cal_saturday"; break;
            }
            prefix = getHolidayStyle(prefix, cal.getYear(), cal.getMonth(), idx + 1, "cal_sunday");

			if (woi >= 0) {
				e.setAttribute("class", prefix + woi);
			} else {
				e.setAttribute("class", prefix + "_empty");
			}
		} else if (elementId.startsWith("holiday")) {
			// tuple required => first is number, last is subnumber
			// first assume only no subnumber == one digit
			int sublevel = CalendarUpdater.lastAsInt(elementId);
			// for imageholidays necessary && test for the "_"
			int src = CalendarUpdater.lastTwoAsInt(elementId.substring(0, elementId.length() - 1)) + 1;
			// Stays "no_event" when there is no day, no holiday or no sub-entry. A null type gives
			// "other_event", IMAGE gives an empty class, and a type not named in the switch keeps
			// "no_event".
			String style = "no_event";
			if (src > 0) {
				if (getHolidays().hasHolidays(cal.getYear(), cal.getMonth(), src)) {
					String[] hs = getHolidays().getHolidayNames(cal.getYear(), cal.getMonth(), src);
					if (hs.length > sublevel) {
						HolidayTemplate.Type[] ht = getHolidays().getHolidayTypes(cal.getYear(), cal.getMonth(), src);
						if (sublevel < ht.length) {
							if (ht[sublevel] == null) {
								style = "other_event";
							} else {
								switch (ht[sublevel]) {
								case CUSTOM:
									style = "custom_event";
									break;
								case IMAGE:
									style = "";
									break;
								case WEEKEND:
									style = "bank_holiday";
									break;
								}
							}
						}
					}
				} 
			}
			e.setAttribute("class", style);
		} else if (elementId.startsWith("week")) {
			int idx = CalendarUpdater.lastTwoAsInt(elementId);
			// A negative index gives week 0 and is shifted by 7 before the first-day test, so -3
			// is tested as 4.
			int woi = idx >= 0?cal.getWeekOfMonth(idx):0;
			if (idx < 0) idx += 7;
			String prefix = getPrefix() + "cal_week";
			if (cal.isFirstDayOfWeek(idx)) {
				e.setAttribute("class", prefix + woi);
			} else {
				e.setAttribute("class", prefix + "_empty");
			}
		}
	}
}
