package de.brilaro.core.concurrent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The SingleTaskExecutor executes its tasks one after another in a single background thread.
 * While a task is running, only the most recently submitted task is kept and executed afterwards;
 * earlier pending tasks are dropped.
 */
public class SingleTaskExecutor extends AbstractListeningExecutorService {
	private ExecutorService mDelegated;
	private Runnable mNextJob;
	private ReentrantLock mJobSync = new ReentrantLock();
	private RunnableWrapper mRunnableWrapper = new RunnableWrapper();

	public SingleTaskExecutor(ThreadFactory pThreadfactory) {
		mDelegated = Executors.newSingleThreadExecutor(pThreadfactory);
	}

	@Override
	public void shutdown() {
		mDelegated.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return mDelegated.shutdownNow();
	}

	@Override
	public boolean isShutdown() {
		return mDelegated.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return mDelegated.isTerminated();
	}

	@Override
	public boolean awaitTermination(long pTime, TimeUnit pUnit)
			throws InterruptedException {
		return mDelegated.awaitTermination(pTime, pUnit);
	}

	@Override
	public void execute(Runnable pCommand) {
		if (pCommand == null) {
			throw new IllegalArgumentException("argument cannot be null");
		}

		// Each submission gets a fresh wrapper object, so the identity check in RunnableWrapper
		// can tell a resubmitted Runnable apart from the job it has just run.
		pCommand = wrapIt(pCommand);

		mJobSync.lock();
		try {
			// A null slot means no worker is scheduled, so one is started; otherwise the pending
			// job is only replaced and the running worker picks it up when it finishes.
			if (mNextJob == null) {
				mNextJob = pCommand;
				mDelegated.execute(mRunnableWrapper);
			} else {
				mNextJob = pCommand;
			}
		} finally {
			mJobSync.unlock();
		}
	}

	private Runnable wrapIt(final Runnable pRunnable) {
		return new Runnable() {
			@Override
			public void run() {
				pRunnable.run();
			}
		};
	}

	private class RunnableWrapper implements Runnable {

		@Override
		public void run() {
			// This read happens outside the lock; the slot is never null here because it is set
			// before the worker is scheduled and cleared only under the lock by the worker itself.
			Runnable work = mNextJob;
			try {
				if (work == null) {
					throw new InternalError("think again about this stuff");
				}
				work.run(); // throws unchecked exceptions
			} finally {
				mJobSync.lock();
				try {
					// If no newer job arrived while this one ran, the slot is cleared so the next
					// execute schedules a new run; otherwise this wrapper schedules itself again
					// for the newer job.
					if (mNextJob == work) {
						mNextJob = null; // no new is there, so we may kill the thread
					} else {
						try {
							mDelegated.execute(mRunnableWrapper); // reinstall us
						} catch (RejectedExecutionException ex) {
							System.out.println("SingleTaskExecutor: cannot accept task");
						}
					}
				} finally {
					mJobSync.unlock();
				}
			}
		}
	}
}
