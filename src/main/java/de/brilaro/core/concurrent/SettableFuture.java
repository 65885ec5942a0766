package de.brilaro.core.concurrent;

import java.util.ArrayList;

/**
 * A SettableFuture is a com.google.common.util.concurrent.ListenableFuture whose result can be set by explicitly
 * doing, that. The future <b>must not</b> be bound to a specific thread. The Settable future does at least not provide
 * an easy mechanism to implement such a behavior.
 */
public final class SettableFuture<V> extends AbstractFuture<V> {
    private ArrayList<FutureCancelledCallback> mCallbacks;
    private boolean mInterrupt;

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<V>();
    }

    private SettableFuture() {

    }

    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Callbacks run before the state changes, so they see the future as not yet cancelled.
        mInterrupt = mayInterruptIfRunning;
        // They are notified even if the future is already done and super.cancel then returns
        // false.
        if (mCallbacks != null) {
            synchronized (this) {
                final int size = mCallbacks.size();
                for (int i = 0; i < size; i++) {
                    mCallbacks.get(i).onFutureCancelled(mInterrupt);
                }
            }
        }
        return super.cancel(mayInterruptIfRunning);
    }

    public interface FutureCancelledCallback {
        void onFutureCancelled(boolean mayInterruptIfRunning);
    }

}
