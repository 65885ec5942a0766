package de.torviria.xsvg.calendar.holiday;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The holidays shown in calendars. Definitions are lines {@code type; date; name[; image]} ("#"
 * starts a comment), where type is a {@link HolidayTemplate.Type} and date one of
 * <ul>
 * <li>{@code MM-DD}: a fixed day, e.g. {@code 12-25}</li>
 * <li>{@code easter} or {@code easter+N} / {@code easter-N}: days from Easter Sunday</li>
 * <li>{@code N.DOW.MM}: the N-th weekday (MON..SUN) of the month, the last for N = -1</li>
 * <li>{@code N.DOW.date}: the N-th weekday from the given date, backwards for N &lt; 0</li>
 * <li>{@code date/DOW+N}: the date moved by N days when it falls on the weekday</li>
 * </ul>
 */
public class Holidays {
	private static final String[] WEEKDAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

	private final List<HolidayTemplate> templates;

	public Holidays(final List<HolidayTemplate> templates) {
		this.templates = new ArrayList<>(templates);
	}

	/**
	 * The holidays defined for the language and country of the locale (the file
	 * holidays_&lt;language&gt;_&lt;COUNTRY&gt;.txt or holidays_&lt;language&gt;.txt beside this
	 * class); none if there is no definition.
	 */
	public static Holidays getBuiltInHolidays(final Locale locale) {
		String[] names = { "holidays_" + locale.getLanguage() + "_" + locale.getCountry() + ".txt", "holidays_" + locale.getLanguage() + ".txt" };
		for (String name : names) {
			InputStream in = Holidays.class.getResourceAsStream(name);
			if (in != null) {
				try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					return parse(reader);
				} catch (IOException | ParseException e) {
					throw new IllegalStateException("broken holiday definition " + name, e);
				}
			}
		}
		return new Holidays(Collections.<HolidayTemplate>emptyList());
	}

	/**
	 * Parses holiday definitions; all malformed lines are reported in one exception.
	 */
	public static Holidays parse(final Reader definitions) throws IOException, ParseException {
		List<HolidayTemplate> templates = new ArrayList<>();
		ParseException errors = new ParseException("malformed holiday definitions");
		BufferedReader reader = new BufferedReader(definitions);
		String line;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			int comment = line.indexOf('#');
			if (comment >= 0) {
				line = line.substring(0, comment);
			}
			if (line.trim().isEmpty()) {
				continue;
			}
			try {
				String[] fields = line.split(";");
				if (fields.length < 3) {
					throw new ParseException("expected: type; date; name[; image]");
				}
				HolidayTemplate.Type type;
				try {
					type = HolidayTemplate.Type.valueOf(fields[0].trim());
				} catch (IllegalArgumentException e) {
					throw new ParseException("unknown type " + fields[0].trim());
				}
				String image = fields.length > 3 ? fields[3].trim() : null;
				templates.add(new HolidayTemplate(fields[2].trim(), type, parseDate(fields[1].trim()), image));
			} catch (ParseException e) {
				e.setLineNumber(lineNumber);
				errors.addParseError(e);
			}
		}
		if (!errors.getParseErrors().isEmpty()) {
			throw errors;
		}
		return new Holidays(templates);
	}

	private static DayTemplate parseDate(final String spec) throws ParseException {
		try {
			int slash = spec.indexOf('/');
			if (slash >= 0) {
				String shift = spec.substring(slash + 1);
				int sign = Math.max(shift.indexOf('+'), shift.indexOf('-'));
				return new WeekdayShift(parseDate(spec.substring(0, slash)), Integer.parseInt(shift.substring(sign).replace("+", "")), weekday(shift.substring(0, sign)));
			}
			if (spec.startsWith("easter")) {
				String offset = spec.substring("easter".length());
				return new EasterTemplate(offset.isEmpty() ? 0 : Integer.parseInt(offset.replace("+", "")));
			}
			String[] parts = spec.split("\\.", 3);
			if (parts.length == 3) {
				int count = Integer.parseInt(parts[0]);
				int weekday = weekday(parts[1]);
				if (parts[2].matches("\\d\\d")) {
					return new WeekdayInMonthTemplate(count, Integer.parseInt(parts[2]) - 1, weekday);
				}
				return new WeekdayBasedTemplate(count, weekday, parseDate(parts[2]));
			}
			String[] monthDay = spec.split("-");
			if (monthDay.length == 2) {
				return new FixedDayTemplate(Integer.parseInt(monthDay[0]) - 1, Integer.parseInt(monthDay[1]));
			}
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			// reported below
		}
		throw new ParseException("malformed date " + spec);
	}

	private static int weekday(final String name) throws ParseException {
		for (int i = 0; i < WEEKDAYS.length; i++) {
			if (WEEKDAYS[i].equals(name.trim())) {
				return Calendar.SUNDAY + i;
			}
		}
		throw new ParseException("unknown weekday " + name);
	}

	private List<HolidayTemplate> on(final int year, final int month, final int day) {
		List<HolidayTemplate> result = new ArrayList<>();
		if (day > 0) {
			for (HolidayTemplate template : templates) {
				if (template.isOn(year, month, day)) {
					result.add(template);
				}
			}
		}
		return result;
	}

	/**
	 * Whether there are holidays on the date (month 0 = January).
	 */
	public boolean hasHolidays(final int year, final int month, final int day) {
		return !on(year, month, day).isEmpty();
	}

	public String[] getHolidayNames(final int year, final int month, final int day) {
		List<HolidayTemplate> holidays = on(year, month, day);
		String[] names = new String[holidays.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = holidays.get(i).getName();
		}
		return names;
	}

	public HolidayTemplate.Type[] getHolidayTypes(final int year, final int month, final int day) {
		List<HolidayTemplate> holidays = on(year, month, day);
		HolidayTemplate.Type[] types = new HolidayTemplate.Type[holidays.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = holidays.get(i).getType();
		}
		return types;
	}

	/**
	 * Whether a public holiday falls on the date, so that it is shown like a Sunday.
	 */
	public boolean isWeekendDay(final int year, final int month, final int day) {
		for (HolidayTemplate holiday : on(year, month, day)) {
			if (holiday.getType() == HolidayTemplate.Type.WEEKEND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The image of the first holiday with one on the date, or null.
	 */
	public String getHolidayImage(final int year, final int month, final int day) {
		for (HolidayTemplate holiday : on(year, month, day)) {
			if (holiday.getImage() != null) {
				return holiday.getImage();
			}
		}
		return null;
	}
}
