package de.brilaro.cewe.applib.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A lock against repeated actions (double taps, bursts of callbacks): an action runs only while
 * the lock is free, and the lock can stay held for a while after it.
 */
public class DebounceLock {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private boolean mLocked;

    /** Waits until the lock is free and takes it. */
    public synchronized void lock() throws InterruptedException {
        while (mLocked) {
            wait();
        }
        mLocked = true;
    }

    /** Takes the lock if it is free. */
    public synchronized boolean tryLock() {
        if (mLocked) {
            return false;
        }
        mLocked = true;
        return true;
    }

    public synchronized void unlock() {
        mLocked = false;
        notifyAll();
    }

    /** Frees the lock after delayMillis. */
    public void unlockDelayed(long delayMillis) {
        sMain.postDelayed(this::unlock, delayMillis);
    }

    /** Runs r if the lock is free, holding the lock while r runs; false when it was taken. */
    public boolean tryLocked(Runnable r) {
        if (!tryLock()) {
            return false;
        }
        try {
            r.run();
        } finally {
            unlock();
        }
        return true;
    }

    /**
     * Runs r if the lock is free and keeps the lock for delayMillis after r, so repeats within
     * that time are dropped; false when it was taken.
     */
    public boolean tryDebounced(long delayMillis, Runnable r) {
        if (!tryLock()) {
            return false;
        }
        try {
            r.run();
        } finally {
            unlockDelayed(delayMillis);
        }
        return true;
    }
}
