package de.brilaro.core.concurrent;

import java.util.LinkedList;

/**
 * A conditional or TriggerValue is a special kind of trigger condition, which stores additionally a
 * value and allows specialized forms of callback.
 */
public class TriggerValue<T> extends ConditionalValue<T> {

	protected LinkedList<QueuedJob<T>> mRunQueue;
	protected Runner mDefaultRunner;

	public TriggerValue() {
		this((Runner) Runnable::run);
	}

	public TriggerValue(Runner pDefaultRunner) {
		super();
		mDefaultRunner = pDefaultRunner;
	}

	public synchronized void then(Runner pRunner, Job<T> pWorkload) {
		if (pWorkload == null) {
			return;
		}

		if (pRunner == null) {
			pRunner = mDefaultRunner;
		}

		// The value is read under the monitor and captured, so a runner that executes later still
		// sees the value present at this moment.
		if (isSignaled()) {
			final T tmp = value;
			pRunner.run(() -> pWorkload.run(tmp));
		} else {
			if (mRunQueue == null) {
				mRunQueue = new LinkedList<>();
			}
			mRunQueue.add(new QueuedJob<T>(pWorkload, pRunner));
		}
	}

	public synchronized void then(Job<T> pWorkload) {
		then(null, pWorkload);
	}

	@Override
	public synchronized void signal() {
		super.signal();
		// run all queued jobs as soon as we are signaled
		if (mRunQueue != null) {
			LinkedList<QueuedJob<T>> runQueue = mRunQueue;
			// The queue is detached first, so the replayed calls to then see the signaled state
			// and run immediately.
			mRunQueue = null;
			for (QueuedJob<T> j : runQueue) {
				then(j.runner, j.workload);
			}
		}
	}

	protected static class QueuedJob<T> {
		Job<T> workload;
		Runner runner;

		public QueuedJob(Job<T> pWorkload, Runner pRunner) {
			workload = pWorkload;
			runner = pRunner;
		}
	}

	public interface Runner {
		/**
		 * Run the command by any strategy, e.g. immediately, in a queue, render thread or delayed into future.
		 */
		public void run(Runnable pCommand);
	}

	public interface Job<T> {
		public void run(T pValue);
	}
}
