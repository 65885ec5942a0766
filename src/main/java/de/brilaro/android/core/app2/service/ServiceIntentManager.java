package de.brilaro.android.core.app2.service;

import android.app.Activity;

/**
 * The service through which the activity's intents are handled; it lives as long as the
 * activity's events.
 */
public class ServiceIntentManager<T extends Activity>
{
	private final ServiceActivityEvents<T> mEvents;

	public ServiceIntentManager(final ServiceActivityEvents<T> events)
	{
		mEvents = events;
	}

	public T getActivity()
	{
		return mEvents.getActivity();
	}
}
