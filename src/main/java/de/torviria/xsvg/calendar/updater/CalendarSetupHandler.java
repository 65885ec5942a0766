package de.torviria.xsvg.calendar.updater;

/**
 * Lets callers decide how an updater is prepared for a given month.
 */
public interface CalendarSetupHandler {

	/**
	 * Sets up the calendar for the given year and month.
	 *
	 * @param year            year
	 * @param month           month index, January = 0
	 * @param calendarUpdater updater to set up
	 */
	void setup(int year, int month, PartialCalendarUpdater calendarUpdater);
}
