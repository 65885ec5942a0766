package de.brilaro.core.concurrent;

import de.brilaro.core.log.Log;

/**
 * The advantage of this simple condition is, that you dont need to acquire any explicit lock. However, you should only
 * create instances for single use
 */
public class SimpleCondition {
    boolean mCondition = false;

    public SimpleCondition() {

    }

    public synchronized void signal() {
        mCondition = true;
        notifyAll();
    }

    /** Waits until signaled or the timeout elapsed; a timeout of 0 waits without limit. */
    public synchronized boolean await(long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!mCondition) {
            // A remaining value of 0 makes wait() block with no limit, which is what a timeout of
            // 0 asks for.
            long remaining = timeoutMs == 0 ? 0 : deadline - System.currentTimeMillis();
            if (timeoutMs != 0 && remaining <= 0) {
                // The deadline has passed: returns false unless a signal arrived meanwhile.
                return mCondition;
            }
            wait(remaining);
        }
        return mCondition;
    }

    public synchronized void await() throws InterruptedException {
        while (!mCondition) {
            wait();
        }
    }

    public synchronized void reset() {
        mCondition = false;
    }

    public synchronized void awaitUninterruptibly() {
        InterruptedException exc = null;
        while (!mCondition) {
            try {
                // Interrupts are swallowed while waiting. The flag is set again once the signal
                // arrives, so callers still see it.
                await();
            } catch (InterruptedException e) {
                exc = e;
                Log.d(getClass(), "Ignoring interrupt ", e);
            }
        }
        if (exc != null) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized boolean isSignaled() {
        return mCondition;
    }
}
