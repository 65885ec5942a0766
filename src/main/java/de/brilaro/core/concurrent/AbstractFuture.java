/*
 * A one-shot result holder guarded by its own monitor. Exactly one of set, setException or cancel
 * moves the state away from RUNNING and stores the outcome. It then wakes every blocked get and
 * runs the listeners through the ExecutionList. Later completion attempts return false and change
 * nothing. Both get methods wait on this object until the state leaves RUNNING, then result()
 * turns the stored state into a value or an exception.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A ListenableFuture that subclasses complete with {@link #set}, {@link #setException} or
 * {@link #cancel}; the first of them wins, and the listeners run once it has.
 */
public abstract class AbstractFuture<V> implements ListenableFuture<V> {
    /**
     * State codes for mState; every value other than RUNNING is final once reached.
     */
    private static final int RUNNING = 0, VALUE = 1, EXCEPTION = 2, CANCELLED = 3;

    /**
     * Has its own lock, so listeners can be added without holding this future's monitor.
     */
    private final ExecutionList mListeners = new ExecutionList();
    /**
     * mState, mValue and mException are read and written only while holding this object's monitor.
     */
    private int mState = RUNNING;
    private V mValue;
    private Throwable mException;

    protected boolean set(V value) {
        return complete(VALUE, value, null);
    }

    protected boolean setException(Throwable throwable) {
        return complete(EXCEPTION, null, throwable);
    }

    /**
     * The flag is ignored: cancelling only records CANCELLED and never interrupts any running
     * work.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(CANCELLED, null, null);
    }

    private boolean complete(int state, V value, Throwable exception) {
        synchronized (this) {
            // The first completion wins; a second call, for example setException after set,
            // returns false and leaves the stored value in place.
            if (mState != RUNNING) {
                return false;
            }
            mState = state;
            mValue = value;
            mException = exception;
            // Wakes the threads blocked in get() or get(timeout) so they can re-check mState.
            notifyAll();
        }
        // Called after the lock is released, so a listener that calls get() or isDone() on this
        // future doesn't block against the completing thread.
        mListeners.execute();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return mState == CANCELLED;
    }

    @Override
    public synchronized boolean isDone() {
        return mState != RUNNING;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        // A loop rather than a single wait, so a spurious wakeup goes back to waiting while the
        // state is still RUNNING.
        while (mState == RUNNING) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Sets an absolute deadline so that each wakeup waits only for the time still left. For
        // example, a 1 s timeout woken after 400 ms waits about 600 ms more.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (mState == RUNNING) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            // Releases the monitor while waiting, just as wait() does, so the completing thread
            // can enter complete().
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    /**
     * Must be called with the monitor held and the state already final.
     */
    private V result() throws ExecutionException {
        switch (mState) {
            case VALUE:
                return mValue;
            case EXCEPTION:
                throw new ExecutionException(mException);
            // Only CANCELLED reaches here, because both callers leave their wait loop only once
            // mState is not RUNNING.
            default:
                throw new CancellationException("future was cancelled");
        }
    }

    @Override
    public void addListener(Runnable r, Executor e) {
        mListeners.add(r, e);
    }

    /**
     * Delegates to Futures.addCallback, which registers the callback against this future.
     */
    @Override
    public void addCallback(FutureCallback<? super V> callback) {
        Futures.addCallback(this, callback);
    }
}
