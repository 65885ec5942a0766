package de.brilaro.android.core.listener;

import java.util.Date;

/*
 * to prevent the run-function from getting called more than once
 * for example for onCheckedChanged-listeners
 * (it should be more used if the other part in the handler chain is not debouncing)
 */
public abstract class RunnableDebounced implements Runnable
{
	private static final long TIME_TO_DEBOUNCE = 300;

	@Override
	public void run()
	{
		long now = new Date().getTime();

		// Skipped calls do not extend the window. For example, calls at 0, 200 and 350 ms run at 0
		// and 350.
		if ( mTime == 0 || now - mTime > TIME_TO_DEBOUNCE )
		{
			mTime = now;
			runDebounced();
		}
	}

	/**
	 * 0 means runDebounced has never run yet.
	 */
	long	mTime	= 0;

	protected abstract void runDebounced();
}
