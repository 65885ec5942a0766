package de.brilaro.core.concurrent;

import java.util.concurrent.Callable;

/**
 * A Callable which can be polled for being canceled.
 */
public abstract class FutureCallable<T> implements Callable<T>
{
    private ListenableFuture<T> mFuture;

    void init(ListenableFuture<T> future)
    {
        mFuture = future;
    }

    /**
     * Invokes the {@link #get()} method but ensures finalizing ({@link #onCancelledWhileProcessing(Object)}) in case
     * of an exception.
     * 
     * @return {@link #get()}
     * @throws Exception {@link #get()} but also in case of canceling while processing.
     */
    @Override
    public final T call() throws Exception
    {
        // Only submit(Callable) injects the future, so running this through another executor fails
        // here.
        if(mFuture == null)
            throw new IllegalStateException("FutureCallable can only be executed from a custom pool implementation");

        T t = null;
        try
        {
            t = get();
        }
        catch(Throwable e)
        {
            // The cancel hook still runs when get fails, with null for the value.
            if(isCancelled())
            {
                onCancelledWhileProcessing(null);
            }

            // The original exception is rethrown unchanged after the hook.
            throw e;
        }

        // Cancellation during a successful get hands the value to the hook, so held resources can
        // be released; the value is still returned.
        if(isCancelled())
        {
            onCancelledWhileProcessing(t);
        }

        return t;
    }

    /**
     * Returns true if the backing future has been cancelled.
     */
    public boolean isCancelled()
    {
        return mFuture.isCancelled();
    }

    /**
     * See {@link Callable#call()}.
     */
    public abstract T get() throws Exception;

    /**
     * Invokes if the backing future was cancelled during the async processing.
     * 
     * @param value The returned value by the {@link #get()} method or null if the {@link #get()} has thrown an exception.
     */
    protected void onCancelledWhileProcessing(T value)
    {
    }

}
