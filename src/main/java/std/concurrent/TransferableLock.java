/*
 * A reentrant lock that several threads can hold at once: once one thread holds it, another thread
 * can join as a holder with takeFrom, and the lock becomes free only when the total hold count
 * across all holders drops to zero. Each Holder counts one thread's holds, and mLockCount is their
 * sum. All state is guarded by this object's monitor, and blocked threads wait on it until the
 * last unlock calls notifyAll.
 */
package std.concurrent;

import java.util.ArrayList;

public class TransferableLock {
	private static class Holder {
		Thread thread;
		int count = 0;

		Holder(Thread thread) {
			this.thread = thread;
		}
	}

	private final ArrayList<Holder> mHolders	= new ArrayList<Holder>(2);
	private int						mLockCount	= 0;

	private Holder getHolder(Thread thread) {
		for (Holder h : mHolders) {
			if (h.thread.equals(thread)) {
				return h;
			}
		}

		return null;
	}

	protected synchronized boolean lock(boolean noBlocking, boolean interruptible) throws InterruptedException {
		Thread current = Thread.currentThread();

		// The loop checks again after each wakeup, because notifyAll wakes every waiter and only
		// one can take a free lock; a wait that is not interruptible swallows the interrupt and
		// waits again.
		while (true) {
			Holder holder = getHolder(current);

			if (holder != null) {
				++mLockCount;
				++holder.count;

				return true;
			} else {
				if (mLockCount == 0) {
					holder = new Holder(current);
					mHolders.add(holder);
					++holder.count;
					++mLockCount;

					return true;
				} else {
					if (noBlocking) {
						return false;
					} else {
						try {
							wait();
						} catch (InterruptedException e) {
							if (interruptible) {
								throw e;
							}
						}
					}
				}
			}
		}
	}

	public synchronized void lock() {
		try {
			lock(false, false);
		} catch (InterruptedException e) {
		}
	}

	public synchronized void lockInterruptibly() throws InterruptedException {
		lock(false, true);
	}

	public synchronized boolean tryLock() {
		try {
			return lock(true, false);
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * The given thread must currently hold the lock, and the calling thread then gains one hold of
	 * its own without waiting.
	 */
	public synchronized void takeFrom(Thread thread) {
		Holder holder = getHolder(thread);

		if (holder == null || holder.count == 0) {
			throw new IllegalStateException("holder has not accquired this lock!");
		}

		thread = Thread.currentThread();

		holder = getHolder(thread);

		if (holder == null) {
			holder = new Holder(thread);
			mHolders.add(holder);
		}

		++holder.count;
		++mLockCount;
	}

	public synchronized void unlock() {
		Thread current = Thread.currentThread();

		Holder holder = getHolder(current);

		if (holder == null) {
			throw new IllegalStateException("lock not being held by current thread!");
		}

		if (holder.count == 0) {
			throw new IllegalStateException("calling thread has not called lock() or takeFrom(...)");
		}

		--mLockCount;

		--holder.count;

		if (holder.count == 0) {
			mHolders.remove(holder);
		}

		if (mLockCount == 0) {
			notifyAll();
		}
	}

}
