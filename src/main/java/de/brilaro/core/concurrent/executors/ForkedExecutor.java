/*
 * Runs each command in a newly forked thread of one group and counts live forked threads; each
 * ending thread uncounts itself and wakes waiters on this monitor.
 */
package de.brilaro.core.concurrent.executors;

import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

/**
 * The ForkedExecutor creates and destroys threads for each workload.
 */
public class ForkedExecutor implements Executor {
	protected ThreadGroup pThreads;
	protected int nThreads;

	public ForkedExecutor(ThreadGroup pThreads) {
		if (pThreads == null) {
			this.pThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), ForkedExecutor.class.getName());
		} else {
			this.pThreads = pThreads;
		}
	}

	@Override
	public synchronized void execute(Runnable pCommand) {
		// The count grows only when forkInto returns a thread; release sits in a finally, so a
		// throwing command still frees its slot.
		if (Forked.forkInto(pThreads, () -> {
			try {
				pCommand.run();
			} finally {
				releaseThread();
			}
		}) != null) {
			addThread();
		}
	}

	private synchronized void addThread() {
		nThreads++;
	}

	private synchronized void releaseThread() {
		// The hook runs while the ending thread is still counted; notifyAll then wakes threads
		// waiting on this monitor.
		onReleaseThread();
		nThreads--;
		notifyAll();
	}

	/**
	 * Polymorphic extension point, executed before a thread is released.
	 */
	protected synchronized void onReleaseThread() {
	}

	public synchronized int getNumThreads() {
		return nThreads;
	}

	public synchronized ThreadGroup getThreads() {
		return pThreads;
	}
}
