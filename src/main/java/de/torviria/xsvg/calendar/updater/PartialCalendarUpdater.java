package de.torviria.xsvg.calendar.updater;

import org.w3c.dom.Element;

/**
 * Updates texts, styles and image-sources of the elements belonging to one prefixed calendar
 * depending on calendar and localisation information.
 * <br>
 * Styles will be set as class attribute.
 */
public interface PartialCalendarUpdater {
	/**
	 * Prefix used to build class names for this calendar's styles.
	 */
	String getPrefix();

	/**
	 * Calculates the information needed for updating this prefixed calendar.
	 * Must be executed before invoking {@link #update(Element, String)}.
	 * @param year year of the month to update
	 * @param month month (0-11) to update
	 */
	public void setup(int year, int month);

	/**
	 * Calculates the information needed for updating this prefix's calendar.
	 * Must be executed before invoking {@link #update(Element, String)}.
	 * 
	 * @param year year of the month to calculate
	 * @param month month (0-11) to calculate
	 */
	public void setupCalculatedValues(int year, int month);

	/**
	 * Updates the xml's elements according to the calendar and localisation information
	 */
	public void update(Element e, String elementId);

}
