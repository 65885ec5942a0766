package de.brilaro.cewe.applib.core;

import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;

/**
 * This class holds static instances of concurrent thread pools
 * @deprecated use the {@link IAppLibSpecifics} interface
 */
@Deprecated
public class Globals
{
	/**
	 * How much processors are available to this application
	 */
	static int NUM_PROCS = Runtime.getRuntime().availableProcessors();

	/**
	 * use this executor for scheduling everything which is fast and affects almost immediately
	 * gui e.g.
	 */
	public static ListeningExecutorService UIExecutor = MoreExecutors.listeningDecorator(
			new ForkedExecutorService(4,
						new ThreadGroup("misc")));
	/**
	 * use this executor for scheduling everything, which is not totally important
	 * secondary stuff e.g.
	 */
	public static ListeningExecutorService MiscExecutor = MoreExecutors.listeningDecorator(
			new ForkedExecutorService(4,
						new ThreadGroup("misc")));
}
