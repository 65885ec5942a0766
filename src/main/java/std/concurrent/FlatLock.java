package std.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class implementing a flat mutual exclusive lock.
 *
 * The {@link #lock()} operation will block until {@link #unlock()} has been called.
 * Only call {@link #unlock()} from the same thread as the corresponding {@link #lock()} operation has been called.
 *
 */
public class FlatLock {

    private AtomicBoolean mLock = new AtomicBoolean(false);

    /**
     * Put the thread into a waiting state until the lock is unlocked and locks it.
     *
     * @throws InterruptedException
     */
    public void lock() throws InterruptedException {
        while (true) {

            // The monitor is held between the compare-and-set and wait(), so an unlock cannot slip
            // in between and be missed.
            synchronized (mLock) {
                if (mLock.compareAndSet(false, true)) {
                    return;
                } else {
                    // Loops after waking because a woken thread may lose the compare-and-set to
                    // another thread.
                    mLock.wait();
                }
            }
        }
    }

    /**
     * Unlocks the lock.
     *
     */
    public void unlock() {
        synchronized (mLock) {
            mLock.set(false);
            // notify wakes one waiter; the rest stay blocked until later unlocks.
            mLock.notify();
        }
    }

    /**
     * Lock the lock and automatically perform an unlock afterwards
     *
     * @param r  a runnable.
     * @throws InterruptedException
     */
    public void locked(Runnable r) throws InterruptedException {
        lock();
        try {
            r.run();
        } finally {
            unlock();
        }
    }


    /**
     * Snapshot only; the state can change right after it is read.
     */
    public boolean isLocked() {
        return mLock.get();
    }


    public boolean tryLock() {
        // Never blocks; returns false at once when another caller holds the lock.
        return mLock.compareAndSet(false, true);
    }

    public boolean tryLocked(Runnable r) {
        if (tryLock()) {
            try {
                r.run();
                return true;
            } finally {
                unlock();
            }
        }
        return false;
    }
}
