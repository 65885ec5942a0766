/*
 * Resolves calendar text names. Indexed month and weekday names come from the locale's
 * DateFormatSymbols; every other name comes from the calendar resource bundle, if one exists for
 * the locale.
 */
package de.torviria.xsvg.calendar;

import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Month and weekday names of a locale as the platform knows them; further texts from the
 * resource bundle "de.torviria.xsvg.calendar.calendar".
 */
public class ResourceBundleProvider implements ResourceProvider {
	private final DateFormatSymbols mSymbols;
	private final ResourceBundle mBundle;

	private ResourceBundleProvider(Locale locale) {
		mSymbols = DateFormatSymbols.getInstance(locale);
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle("de.torviria.xsvg.calendar.calendar", locale);
		} catch (MissingResourceException e) {
			// Without a bundle, only indexed month and weekday names resolve, and every other name
			// gives null.
			bundle = null;
		}
		mBundle = bundle;
	}

	public static ResourceProvider getDefault(Locale locale) {
		return new ResourceBundleProvider(locale);
	}

	@Override
	public String getString(String name) {
		String[] parts = name.split("\\.");
		if (parts.length == 3) {
			try {
				// For "month.long.3", index is 3. Any second part other than "long" selects the
				// short form.
				int index = Integer.parseInt(parts[2]);
				boolean isLong = "long".equals(parts[1]);
				if ("month".equals(parts[0]) && index >= 0 && index < 12) {
					return (isLong ? mSymbols.getMonths() : mSymbols.getShortMonths())[index];
				}
				if ("weekday".equals(parts[0]) && index >= 1 && index <= 7) {
					// DateFormatSymbols indexes weekdays from 1 (Calendar.SUNDAY), so
					// "weekday.short.1" gives the short name of Sunday.
					return (isLong ? mSymbols.getWeekdays() : mSymbols.getShortWeekdays())[index];
				}
			} catch (NumberFormatException e) {
				// not an indexed name
			}
		}
		// Indexed names that are out of range or fail to parse fall through to the bundle lookup.
		if (mBundle != null && mBundle.containsKey(name)) {
			return mBundle.getString(name);
		}
		return null;
	}
}
