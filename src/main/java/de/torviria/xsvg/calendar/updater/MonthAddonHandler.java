package de.torviria.xsvg.calendar.updater;

import java.util.HashMap;
import java.util.Map;

/**
 * A MonthAddonHandler is a CalendarSetupHandler.
 * It calls the {@link PartialCalendarUpdater updater} {@link PartialCalendarUpdater#setupCalculatedValues(int, int) setupCalculatedValues} with `year` and `month` considering the handlers `addOn` value
 * which is added to `month`.
 */
final class MonthAddonHandler implements CalendarSetupHandler {
	/**
	 * We'll use Flyweight.
	 */
	private static Map<Integer, MonthAddonHandler> pool = new HashMap<Integer, MonthAddonHandler>();
	/**
	 * On setup this value is added to the `month` parameter.
	 */
	private int monthAddOn;

	/**
	 * Returns a flyweight instance for that 'addOn'.
	 * 
	 * @param addOn the number of months added on setup
	 * @return the flyweight handler instance
	 */
	public static MonthAddonHandler getHandler(int addOn) {
		// The pool is a plain static HashMap with no locking, so concurrent callers may create
		// duplicate handlers.
		MonthAddonHandler handler = pool.get(addOn);
		if (handler == null) {
			pool.put(addOn, handler = new MonthAddonHandler(addOn));
		}
		return handler;
	}
	
	private MonthAddonHandler(int addOn) {
		this.monthAddOn = addOn;
	}

	/**
	 * Sets up the updater after appropriately adapting year and month
	 * considering the handlers `addOn` value.
	 */
	@Override
	public void setup(int year, int month, PartialCalendarUpdater updater) {
		// The sum is normalised into 0..11 while carrying into the year, e.g. month 10 with add-on
		// 3 gives month 1 of the next year; month 0 with add-on -1 gives 11 of the previous year.
		int rMonth = month + monthAddOn; 
		while (rMonth < 0) {
			rMonth += 12;
			year--;
		}
		while (rMonth > 11) {
			rMonth -= 12;
			year++;
		}
		updater.setupCalculatedValues(year, rMonth);
	}
}
