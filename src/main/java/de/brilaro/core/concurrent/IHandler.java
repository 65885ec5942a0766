/*
 * Queues runnables to run later, immediately or after a delay in milliseconds.
 */
package de.brilaro.core.concurrent;

public interface IHandler
{
	boolean post(Runnable r);
	boolean postDelayed(Runnable r, long delayMillis);
    void removeCallbacks(Runnable r);
}
