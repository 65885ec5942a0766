package de.torviria.xsvg.calendar;

/**
 * The localised texts of a calendar: "month.long.N" and "month.short.N" (N = 0..11),
 * "weekday.long.N" and "weekday.short.N" (N = 1 (Sunday) .. 7 (Saturday)), "weekOfYear.long"
 * and "weekOfYear.short".
 */
public interface ResourceProvider {
	/**
	 * The text of the given name, or null if there is none.
	 */
	String getString(String name);
}
