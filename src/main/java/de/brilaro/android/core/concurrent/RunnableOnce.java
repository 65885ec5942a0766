/*
 * Runnable whose run calls runOnce on the first call and does nothing on every later call.
 */
package de.brilaro.android.core.concurrent;

public abstract class RunnableOnce implements Runnable {
    private boolean mRan = false;

    @Override
    public final void run() {
        if (mRan) {
            return;
        }
        mRan = true;
        runOnce();
    }

    protected abstract void runOnce();
}
