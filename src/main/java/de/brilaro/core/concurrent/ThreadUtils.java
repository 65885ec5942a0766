package de.brilaro.core.concurrent;

/**
 * Utilities for thread handling.
 */
public class ThreadUtils {

	/**
	 * Returns the threadgroup which is the highest in the tree.
	 *
	 * @return the group
	 */
	public static ThreadGroup getUppermostThreadGroup() {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		while (true) {
			if (group == null) {
				return null;
			}
			ThreadGroup parent = group.getParent();
			// A group that is its own parent would loop forever, so it is treated as the top as
			// well.
			if (parent == null || parent == group) { // top reached or hierarchy broken
				return group;
			}
			group = parent;
		}
	}

	/**
	 * Runs the given job in a new thread, which first interrupts the given thread until it has died.
	 * If the given thread is a switch thread which has not yet started its own job, the job is handed
	 * over to it instead.
	 *
	 * @param pThreadToKill the thread to kill
	 * @param pJob the job
	 * @return the switch thread instance
	 */
	public static Thread switchThread(Thread pThreadToKill, Runnable pJob) {
		return switchThread(Thread.currentThread().getThreadGroup(), pThreadToKill, pJob);
	}

	/**
	 * Runs the given job in a new thread, which first interrupts the given thread until it has died.
	 * If the given thread is a switch thread which has not yet started its own job, the job is handed
	 * over to it instead. If the caller is interrupted while waiting for memory to start the new thread,
	 * the new thread is returned without being started.
	 *
	 * @param pThreadGroup the group of the new thread
	 * @param pThreadToKill the thread to kill
	 * @param pJob the job
	 * @return the switch thread instance
	 */
	public static Thread switchThread(ThreadGroup pThreadGroup, Thread pThreadToKill, Runnable pJob) {
		// A switch thread that has not yet taken its job accepts the new one, so no further thread
		// is created and the returned thread is the one passed in.
		if (pThreadToKill != null && pThreadToKill instanceof SwitchThread && ((SwitchThread) pThreadToKill).trySwitch(
				pJob)) {
			return pThreadToKill;
		}

		Thread thread = new SwitchThread(pThreadGroup, pThreadToKill, pJob);

		boolean interruptedException = false;
		// Starting a thread can fail with OutOfMemoryError; the start is retried every 5 ms until
		// it succeeds or the caller is interrupted, and in that case the thread stays unstarted.
		while (true) {
			try {
				thread.start();
				break;
			} catch (OutOfMemoryError ex) {
				try {
					Thread.sleep(5);
					continue;
				} catch (InterruptedException ex2) {
					interruptedException = true;
					break;
				}
			}
		}

		if (interruptedException) { // recover us
			// Sleep cleared the interrupt flag, so it is set again for the caller.
			Thread.currentThread().interrupt();
		}

		return thread;
	}

	/**
	 * Convenience method which uses {@link Interrupt#wrapIgnoreInterrupt(de.brilaro.core.concurrent.Forked.Job)}
	 */
	public static Thread switchThreadIgnoreInterrupt(Thread pThreadToKill, Forked.Job pJob) {
		return switchThread(pThreadToKill, Interrupt.wrapIgnoreInterrupt(pJob));
	}

	/**
	 * Convenience method which uses {@link Interrupt#wrapIgnoreInterrupt(de.brilaro.core.concurrent.Forked.Job)}
	 */
	public static Thread switchThreadIgnoreInterrupt(ThreadGroup pThreadGroup, Thread pThreadToKill,
													 Forked.Job pJob) {
		return switchThread(pThreadGroup, pThreadToKill, Interrupt.wrapIgnoreInterrupt(pJob));
	}

	/**
	 * The SwitchThread is a helper class create by {@link ThreadUtils#switchThread(Thread, Runnable)}.
	 */
	protected static class SwitchThread extends Thread {
		protected SwitchRunnable mJob;

		@Override
		public synchronized void interrupt() {
			// The job is dropped before the thread is interrupted, so a thread still waiting for
			// its predecessor to die returns without running anything.
			mJob.interruptCurrentJob();
			super.interrupt();
		}

		public SwitchThread(ThreadGroup pThreadGroup, Thread pThreadToKill, Runnable pJob) {
			super(pThreadGroup, (Runnable) null);
			mJob = new SwitchRunnable(pThreadToKill, pJob);
		}

		public synchronized boolean trySwitch(Runnable pNewJob) {
			if (mJob.trySwitch(pNewJob)) {
				// clear the interrupted state of the calling thread
				Thread.interrupted();
				return true;
			}
			return false;
		}

		@Override
		public void run() {
			mJob.run();
		}

		protected static class SwitchRunnable implements Runnable {
			Runnable mJob;
			Thread mThreadToKill;
			boolean mAcceptJobs = true;

			public SwitchRunnable(Thread pThreadToKill, Runnable pJob) {
				mThreadToKill = pThreadToKill;
				mJob = pJob;
			}

			public synchronized void interruptCurrentJob() {
				mJob = null;
			}

			/**
			 * Accepts a new job.
			 *
			 * @param pNewJob the job to accept
			 * @return true, if the job will be executed, otherwise false, if the job was denied
			 */
			synchronized boolean trySwitch(Runnable pNewJob) {
				if (mAcceptJobs) {
					mJob = pNewJob;
					return true;
				}
				return false;
			}

			@Override
			public void run() {
				// we try to kill the thread, if it is still alive
				if (mThreadToKill != null) {
					// Interrupts are repeated every 5 ms because a single interrupt may be
					// swallowed by the target; interrupts of this thread during the join are
					// ignored so the loop only ends when the target is dead.
					while (mThreadToKill.isAlive()) {
						mThreadToKill.interrupt();
						try {
							mThreadToKill.join(5);
						} catch (InterruptedException ex) {
						}
					}
				}

				Runnable thisRun;
				synchronized (this) {
					// From here on trySwitch returns false, so a job handed over later starts a
					// new switch thread instead of being lost.
					mAcceptJobs = false; // kill our accepting state
					thisRun = mJob;
					if (thisRun == null) {
						return; // we dont want the job anymore, we are interrupted
					}
				}
				thisRun.run();

			}
		}
	}
}
