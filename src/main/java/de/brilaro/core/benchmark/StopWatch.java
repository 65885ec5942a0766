/*
 * Times an interval with System.nanoTime(). start records a point, stop fixes the duration once,
 * and getAsMilliseconds stops the watch itself if that has not happened yet.
 */
package de.brilaro.core.benchmark;

public class StopWatch
{
	private long startedAt;
	private long durationNano;

	public static StopWatch createAndStart()
	{
		return new StopWatch().start();
	}

	public StopWatch start()
	{
		this.startedAt = System.nanoTime();
		return this;
	}

	public StopWatch stop()
	{
		// Zero in a field means the watch was never started or not yet stopped, so calling stop
		// twice throws.
		if(startedAt == 0)
		{
			throw new IllegalArgumentException("never started");
		}

		if(durationNano != 0)
		{
			throw new IllegalArgumentException("already stopped");
		}

		durationNano = System.nanoTime() - startedAt;
		return this;
	}
	
	public long getAsMilliseconds()
	{
		if(durationNano == 0)
			stop();
		// Integer division truncates the value, so 2,999,999 ns gives 2 ms.
		return  durationNano /1000/1000;
	}
}
