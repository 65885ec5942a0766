/*
 * Helpers for attaching completion callbacks to listenable futures, plus a plain interrupt-flag
 * check. addCallback turns a callback into a listener that reads the finished future's value and
 * routes it to onSuccess or onFailure. WeakFutureProgressCallback forwards the same calls through
 * a weak reference.
 */
package de.brilaro.core.concurrent;

import de.brilaro.core.Preconditions;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class Futures
{
    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback)
    {
        addCallback(future, callback, MoreExecutors.futureThreadExecutor());
    }

    /**
     * The listener only runs once the future is done, so getUninterruptibly does not block in
     * practice. Whatever it throws goes to onFailure, as does any exception thrown by onSuccess
     * itself, because both calls share one try block. A null callback is rejected before anything
     * is registered.
     */
    public static <V> void addCallback(final ListenableFuture<V> future, final FutureCallback<? super V> callback, Executor executor)
    {
        Preconditions.checkNotNull(callback);
        future.addListener(
                new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            V value = Uninterruptibles.getUninterruptibly(future);
                            callback.onSuccess(value);
                        } catch (Throwable e)
                        {
                            callback.onFailure(e);
                        }

                    }
                },
                executor);
    }

    /**
     * Reads the flag with isInterrupted, so the thread stays interrupted after the exception.
     */
    public static void checkInterrupt() throws InterruptedException
    {
        if (Thread.currentThread().isInterrupted())
        {
            throw new InterruptedException("will not finish, because interrupted");
        }
    }

    /**
     * Wrapper for safe Futures. Needed, if the reference of a callback should not remain in a
     * future object.
     */
    static class WeakFutureProgressCallback<Progress, E> implements FutureProgressCallback<Progress, E>
    {
        /**
         * Each forwarding method looks up the delegate on every call and silently does nothing
         * once it has been garbage collected.
         */
        private WeakReference<FutureProgressCallback<Progress, E>> mDelegate;

        @Override
        public void onSuccess(E value)
        {
            FutureCallback<E> c = mDelegate.get();
            if (c != null)
            {
                c.onSuccess(value);
            }
        }

        @Override
        public void onFailure(Throwable e)
        {
            FutureCallback<E> c = mDelegate.get();
            if (c != null)
            {
                c.onFailure(e);
            }
        }

        @Override
        public void onProgressUpdate(Progress progress)
        {
            FutureProgressCallback<Progress, E> c = mDelegate.get();
            if (c != null)
            {
                c.onProgressUpdate(progress);
            }
        }

        public FutureProgressCallback<Progress, E> getDelegate()
        {
            return mDelegate.get();
        }
    }

}
