package de.brilaro.core.concurrent;

import java.util.LinkedList;

/**
 * A simple condition which can be triggered or not. All {@link #then(de.brilaro.core.concurrent.TriggerCondition.Runner, java.lang.Runnable)} which are
 * added if not yet signaled
 * are stored and executed as soon as a signal occurs.
 */
public class TriggerCondition extends SimpleCondition {

	protected LinkedList<QueuedJob> mRunQueue;
	protected Runner mDefaultRunner;

	public TriggerCondition() {
		// By default workloads run synchronously on the thread calling then or signal.
		this((Runner) Runnable::run);
	}

	public TriggerCondition(Runner pDefaultRunner) {
		super();
		mDefaultRunner = pDefaultRunner;
	}

	public synchronized void then(Runner pRunner, Runnable pWorkload) {
		if (pWorkload == null) {
			return;
		}

		if (pRunner == null) {
			pRunner = mDefaultRunner;
		}

		// While a queue exists, new workloads join it even when signaled, so they keep their order
		// behind the jobs still being flushed.
		if (isSignaled() && mRunQueue == null) {
			pRunner.run(pWorkload);
		} else {
			if (mRunQueue == null) {
				mRunQueue = new LinkedList<>();
			}
			mRunQueue.add(new QueuedJob(pWorkload, pRunner));
		}
	}

	public synchronized void then(Runnable pWorkload) {
		then(null, pWorkload);
	}

	@Override
	public synchronized void signal() {
		super.signal();
		// run all queued jobs as soon as we are signaled
		if (mRunQueue != null) {
			LinkedList<QueuedJob> runQueue = mRunQueue;
			// The queue is detached before it is replayed, so each job goes through then again and
			// runs directly.
			mRunQueue = null;
			for (QueuedJob j : runQueue) {
				then(j.runner, j.workload);
			}
		}
	}

	protected static class QueuedJob {
		Runnable workload;
		Runner runner;

		public QueuedJob(Runnable pWorkload, Runner pRunner) {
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
}
