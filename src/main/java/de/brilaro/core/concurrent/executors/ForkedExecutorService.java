/*
 * Caps concurrent forked threads at nMaxThreads and keeps surplus jobs in a FIFO queue. When a
 * forked thread ends, ForkedExecutor calls onReleaseThread before uncounting it, and that hook
 * starts the next queued job. Every method locks the executor, the monitor that thread release
 * notifies, so awaitTermination, invokeAll and invokeAny wait on it and wake as threads end.
 * submit wraps work in the nested Future, which records the running thread so cancel can interrupt
 * it.
 */
package de.brilaro.core.concurrent.executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An {@link ExecutorService} which runs each workload in its own new thread, up to a maximum number of
 * concurrent threads. If more jobs are scheduled, these jobs are queued and started as soon as a running
 * thread finishes.
 */
public class ForkedExecutorService extends ForkedExecutor implements ExecutorService {
	boolean bShutdown;
	int nMaxThreads;
	LinkedList<Runnable> pJobs = new LinkedList<Runnable>();

	public ForkedExecutorService(int pMaxThreads, ThreadGroup pThreads) {
		super(pThreads);
		nMaxThreads = pMaxThreads;
	}

	@Override
	public synchronized void shutdown() {
		bShutdown = true;

	}

	@Override
	public synchronized List<Runnable> shutdownNow() {
		shutdown();
		// Returns the queued jobs that never started, then interrupts every thread in the group,
		// including threads not forked here when the group was passed in.
		LinkedList<Runnable> alive = pJobs;
		pJobs = new LinkedList<Runnable>();
		getThreads().interrupt();
		return alive;
	}

	@Override
	public synchronized boolean isShutdown() {
		return bShutdown;
	}

	@Override
	public synchronized boolean isTerminated() {
		return bShutdown && getNumThreads() == 0;
	}

	@Override
	public synchronized boolean awaitTermination(long pTimeout, TimeUnit pUnit)
			throws InterruptedException {
		TimeUnit ts = TimeUnit.NANOSECONDS;
		// count down in nanoseconds, coarser units would truncate the elapsed time of each round to zero
		pTimeout = ts.convert(pTimeout, pUnit);
		pUnit = ts;

		// The guard keeps pTimeout at least 1 ns, so the nanosecond argument is never 0 and
		// wait(0, 0), which has no limit, cannot occur.
		while (getNumThreads() > 0 && pTimeout > 0) {
			long start = System.nanoTime();

			// wait at most about 1ms per round
			wait(0, ts.convert(pTimeout, pUnit) > 999999l ? 999999 : (int) ts.convert(pTimeout, pUnit));
			pTimeout -= pUnit.convert(System.nanoTime() - start, ts);
		}

		return getNumThreads() == 0;
	}

	@Override
	protected synchronized void onReleaseThread() {
		// the releasing thread is still counted here
		if (getNumThreads() <= nMaxThreads) {
			if (!pJobs.isEmpty()) {
				// With nMaxThreads 2 and two counted threads, the test passes, super.execute
				// raises the count to 3, and the release then lowers it to 2; super also skips the
				// shutdown check.
				super.execute(pJobs.poll());
			}
		}
	}

	@Override
	public synchronized void execute(Runnable pRunnable) {
		if (bShutdown) {
			throw new RejectedExecutionException(pRunnable.toString());
		}

		// At the cap the job waits in pJobs until a running thread ends.
		if (getNumThreads() < nMaxThreads) {
			super.execute(pRunnable);
		} else {
			pJobs.add(pRunnable);
		}
	}

	@Override
	public synchronized <T> Future<T> submit(final Callable<T> pCallable) {
		final Future<T> future = new Future<T>();
		execute(() -> {
			// A future cancelled while still queued never runs its callable.
			if (future.isCancelled()) {
				return;
			}
			// Recorded so cancel(true) can interrupt this thread; cleared in the finally so a
			// later cancel cannot interrupt whatever the thread runs next.
			future.setWorker(Thread.currentThread());
			try {
				future.set(pCallable.call(), null);
			} catch (Throwable e) {
				future.set(null, e);
			} finally {
				future.setWorker(null);
			}
		});
		return future;
	}

	@Override
	public synchronized <T> Future<T> submit(final Runnable pRunnable, final T pResult) {
		return submit(new Callable<T>() {
			@Override
			public T call() throws Exception {
				pRunnable.run();
				return pResult;
			}
		});
	}

	@Override
	public synchronized Future<?> submit(final Runnable pRunnable) {
		return submit(pRunnable, null);
	}

	public <T> List<java.util.concurrent.Future<T>> submitAll(
			Collection<? extends Callable<T>> pTasks) {
		ArrayList<java.util.concurrent.Future<T>> futures = new ArrayList<java.util.concurrent.Future<T>>(pTasks
				.size());
		Iterator<? extends Callable<T>> iter = pTasks.iterator();
		// Walks one iterator size() times in iteration order; an empty collection yields an empty
		// list.
		for (int i = 0; i < pTasks.size(); i++) {
			Callable<T> callable = iter.next();
			futures.add(submit(callable));
		}
		return futures;
	}

	@Override
	public synchronized <T> List<java.util.concurrent.Future<T>> invokeAll(
			Collection<? extends Callable<T>> pTasks) throws InterruptedException {
		return invokeAll(pTasks, 0, TimeUnit.MILLISECONDS);
	}

	@Override
	public synchronized <T> List<java.util.concurrent.Future<T>> invokeAll(Collection<? extends Callable<T>> pTasks,
																		   long pTimeout, TimeUnit pUnit)
			throws InterruptedException {

		long remaining = TimeUnit.MILLISECONDS.convert(pTimeout, pUnit);
		// Only a timeout given as 0 means no limit; one under 1 ms, such as 500 µs, converts to 0,
		// skips the loop and cancels all unfinished futures.
		if (pTimeout == 0) {
			remaining = Long.MAX_VALUE;
		}
		List<java.util.concurrent.Future<T>> futures = submitAll(pTasks);
		while (remaining > 0) {
			boolean allDone = true;
			for (java.util.concurrent.Future<T> f : futures) {
				if (!f.isDone()) {
					allDone = false;
					break;
				}
			}
			if (allDone) {
				return futures;
			}
			long time = System.currentTimeMillis();
			// It wakes when a forked thread ends, which notifies this monitor, or when the time runs out.
			wait(remaining);
			// wait released this monitor so finishing threads could run releaseThread; subtracting
			// the time actually waited keeps the rest of the budget after early wakeups.
			remaining -= System.currentTimeMillis() - time;
		}
		cancelUnfinished(futures);
		return futures;
	}

	@Override
	public synchronized <T> T invokeAny(Collection<? extends Callable<T>> pTasks)
			throws InterruptedException, ExecutionException {
		List<java.util.concurrent.Future<T>> futures = submitAll(pTasks);
		// Returns the first done future's result in list order and cancels the rest; failures are
		// only remembered, and the last seen is thrown once all are done.
		while (true) {
			ExecutionException failure = null;
			boolean allDone = true;
			for (java.util.concurrent.Future<T> f : futures) {
				if (f.isDone()) {
					// The first future found done with a result wins, and a cancelled one throws
					// CancellationException from get.
					try {
						T result = f.get();
						cancelUnfinished(futures);
						return result;
					} catch (ExecutionException e) {
						failure = e;
					}
				} else {
					allDone = false;
				}
			}
			if (allDone && failure != null) {
				throw failure;
			}
			wait();
		}
	}

	@Override
	public synchronized <T> T invokeAny(Collection<? extends Callable<T>> pTasks, long pTimeout, TimeUnit pUnit)
			throws InterruptedException, ExecutionException, TimeoutException {
		long remaining = TimeUnit.MILLISECONDS.convert(pTimeout, pUnit);
		if (pTimeout == 0) {
			remaining = Long.MAX_VALUE;
		}
		List<java.util.concurrent.Future<T>> futures = submitAll(pTasks);

		while (remaining > 0) {
			ExecutionException failure = null;
			boolean allDone = true;
			for (java.util.concurrent.Future<T> f : futures) {
				if (f.isDone()) {
					try {
						T result = f.get();
						cancelUnfinished(futures);
						return result;
					} catch (ExecutionException e) {
						failure = e;
					}
				} else {
					allDone = false;
				}
			}
			if (allDone && failure != null) {
				throw failure;
			}

			long time = System.currentTimeMillis();
			wait(remaining);
			remaining -= System.currentTimeMillis() - time;
		}
		cancelUnfinished(futures);
		throw new TimeoutException();
	}

	/**
	 * cancel(true) interrupts the recorded worker of a started job; a job still queued sees the
	 * flag when it starts and skips its callable.
	 */
	private static <T> void cancelUnfinished(List<java.util.concurrent.Future<T>> pFutures) {
		for (java.util.concurrent.Future<T> f : pFutures) {
			if (!f.isDone()) {
				f.cancel(true);
			}
		}
	}

	/**
	 * Result holder shared by submitter and worker; every method touching its fields is
	 * synchronized on the future.
	 */
	public static class Future<V> implements java.util.concurrent.Future<V> {
		boolean bCancelled;
		boolean bFinished;
		Thread pWorker;
		Throwable pError;
		V v;

		synchronized void setWorker(Thread pWorker) {
			this.pWorker = pWorker;
		}

		private Future() {
			//no instantiation
		}

		@Override
		public synchronized boolean cancel(boolean pMayInterruptIfRunning) {
			// Marks the future cancelled even after it finished; the return is true only when no
			// outcome had been set yet.
			bCancelled = true;
			if (pMayInterruptIfRunning) {
				if (pWorker != null) {
					pWorker.interrupt();
				}
			}
			notifyAll();
			return !bFinished;
		}

		@Override
		public synchronized boolean isCancelled() {
			return bCancelled;
		}

		@Override
		public synchronized boolean isDone() {
			return bCancelled || bFinished;
		}

		@Override
		public synchronized V get() throws InterruptedException, ExecutionException {
			// A finished future returns its outcome even if cancelled later; an unfinished one
			// waits until set or cancel notifies, throwing if cancelled first.
			if (bFinished || !isCancelled()) {
				while (!bFinished) {
					if (bCancelled) {
						throw new CancellationException();
					}
					wait();
				}
				if (pError != null) {
					throw new ExecutionException(pError);
				}
				return v;
			}
			throw new CancellationException();
		}

		@Override
		public synchronized V get(long pTimeout, TimeUnit pUnit) throws InterruptedException, ExecutionException,
				TimeoutException {
			// Counts down in milliseconds; the non-positive check precedes each wait, so wait(0),
			// which has no limit, never occurs.
			long pTimeout_ = TimeUnit.MILLISECONDS.convert(pTimeout, pUnit);

			while (true) {
				// Finished is checked before cancelled, so an outcome set before a cancel is still
				// returned.
				if (bFinished) {
					if (pError != null) {
						throw new ExecutionException(pError);
					}
					return v;
				}
				if (bCancelled) {
					throw new CancellationException();
				}
				if (pTimeout_ <= 0) {
					throw new TimeoutException();
				}
				long t = System.currentTimeMillis();
				wait(pTimeout_);
				pTimeout_ -= System.currentTimeMillis() - t;
				if (pTimeout_ > 0) {
					continue;
				}
				throw new TimeoutException();
			}
		}

		/**
		 * The submit job calls this once with a result or a Throwable; notifyAll wakes every
		 * blocked get.
		 */
		public synchronized void set(V pResult, Throwable pError) {
			bFinished = true;
			this.v = pResult;
			this.pError = pError;
			notifyAll();
		}
	}
}
