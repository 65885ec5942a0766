/*
 * Holds one availability window, read as plain ints from the day_from, day_to, time_from and
 * time_to attributes of a period element.
 */
package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import org.w3c.dom.Element;

public class HotlineAvailabilityPeriod
{
	private int mDayFrom;
	private int mDayTo;
	private int mTimeFrom;
	private int mTimeTo;

	/**
	 * A missing or non-numeric attribute makes Integer.valueOf throw NumberFormatException, which
	 * passes up through HotlineAvailability and HotlinePhoneDynamic out of the HotlineDynamic
	 * constructor.
	 */
	HotlineAvailabilityPeriod(Element rawHotlineData)
	{
		mDayFrom = Integer.valueOf(rawHotlineData.getAttribute("day_from"));
		mDayTo = Integer.valueOf(rawHotlineData.getAttribute("day_to"));
		mTimeFrom = Integer.valueOf(rawHotlineData.getAttribute("time_from"));
		mTimeTo = Integer.valueOf(rawHotlineData.getAttribute("time_to"));
	}

	public int getDayFrom()
	{
		return mDayFrom;
	}

	public int getDayTo()
	{
		return mDayTo;
	}

	public int getTimeFrom()
	{
		return mTimeFrom;
	}

	public int getTimeTo()
	{
		return mTimeTo;
	}
}
