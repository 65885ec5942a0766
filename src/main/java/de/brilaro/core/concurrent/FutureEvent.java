/*
 * Lets a producer complete a future later: the event is its own task's callable, so publishResult,
 * fail and cancel store an outcome in fields and run the task, whose call returns or throws it.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;

/** An event to publish yet unknown results. */
public class FutureEvent<V> implements Callable<V>
{
    private ListenableFutureTask<Void, V> mFuture;
    private V mResult;
    private Exception mException;
    private boolean mRun;
    private boolean mCancel;
    private ConcurrentLinkedQueue<Runnable> mCancelListener;

    public FutureEvent()
    {
        mFuture = new ListenableFutureTask<>(this);
    }

    public ListenableFuture<V> getFuture()
    {
        return mFuture;
    }

    public void publishResult(V result)
    {
        mResult = result;
        // Running the task makes it invoke call, whose result or exception completes the future.
        mFuture.run();
    }

    @Override
    public synchronized V call() throws Exception
    {
        // A second call throws instead of replacing the first outcome.
        if(mRun)
        {
            throw new RuntimeException("you may not call publishResult multiple times");
        }
        mRun = true;

        if(mException != null)
        {
            throw mException;
        }

        if(mCancel)
        {
            throw new CancellationException("future runs although it has been canceled already");
        }

        return mResult;
    }

    public void fail(Exception e)
    {
        if(e == null)
        {
            throw new RuntimeException("it is not allowed to fail without an exception instance");
        }
        // Set before publishing so call throws e rather than returning the null result.
        mException = e;
        publishResult(null);
    }

    public void cancel()
    {
        mCancel = true;
        // Passing false does not interrupt; publishResult below still runs call, which then throws
        // CancellationException.
        mFuture.cancel(false);
        if(mCancelListener != null)
        {
            Runnable r;
            while((r = mCancelListener.poll()) != null)
            {
                r.run();
            }
        }
        publishResult(null);
    }
}
