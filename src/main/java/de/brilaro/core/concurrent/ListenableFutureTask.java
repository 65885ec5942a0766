/*
 * A FutureTask that, on completion, runs listeners registered with a chosen executor and can send
 * progress values to registered progress callbacks. Plain callbacks are turned into completion
 * listeners by Futures.addCallback. Progress callbacks get such a listener as well and are also
 * stored in a list that progressPublish walks. Whether a task reports progress is a separate flag,
 * set only by package code and read by hasProgress.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public final class ListenableFutureTask<Progress, V> extends FutureTask<V> implements ListenableFuture<V>, ListenableProgressFuture<Progress, V>
{
    private final ExecutionList executionList = new ExecutionList();

    private static final Runnable EMPTY_JOB = new Runnable()
    {
        @Override public void run()
        {
            // do nothing
        }
    };

    private CopyOnWriteArrayList<FutureProgressCallback<Progress, ? super V>> mProgressCallbacks;

    private boolean mHasProgress = false;

    private ListenableFutureTask(Runnable runnable, V result)
    {
        super(runnable, result);
    }

    ListenableFutureTask(Callable<V> callable)
    {
        super(callable);
    }

    /**
     * A task made from a plain Callable has Void as its progress type.
     */
    public static <V> ListenableFutureTask<Void, V> create(Callable<V> callable)
    {
        return new ListenableFutureTask<Void, V>(callable);
    }

    public static <Progress, V> ListenableFutureTask<Progress, V> create(ProgressCallable<Progress, V> callable)
    {
        return new ListenableFutureTask<Progress, V>(callable);
    }

    public boolean hasProgress()
    {
        return mHasProgress;
    }

    /**
     * Package-only setter; FutureManager's builder reads this flag to decide whether to listen for
     * progress.
     */
    void setHasProgress(boolean b)
    {
        mHasProgress = b;
    }

    public static <Progress, V> ListenableFutureTask<Progress, V> create(Runnable runnable, V result)
    {
        return new ListenableFutureTask<Progress, V>(runnable, result);
    }

    @Override
    public void addListener(Runnable runnable, Executor executor)
    {
        this.executionList.add(runnable, executor);
    }

    @Override
    protected void done()
    {
        // runs the registered listeners once the task has completed
        this.executionList.execute();
    }

    /**
     * FutureTask declares this protected; the public override lets other code fail the task
     * directly.
     */
    @Override
    public void setException(Throwable t)
    {
        super.setException(t);
    }

    /**
     * Callbacks are told apart by runtime type, so a progress callback passed here also receives
     * progress updates.
     */
    @Override
    public void addCallback(FutureCallback<? super V> callback)
    {
        if (callback instanceof FutureProgressCallback)
        {
            addCallbackProgress((FutureProgressCallback<Progress, ? super V>) callback);
        } else
        {
            Futures.addCallback(this, callback);
        }
    }

    public void addCallbackProgress(FutureProgressCallback<Progress, ? super V> callback)
    {
        Futures.addCallback(this, callback);

        // A PostFutureProgressCallback is bound to this task, directly or through a weak wrapper
        // whose delegate is still reachable.
        if (callback instanceof PostFutureProgressCallback)
        {
            ((PostFutureProgressCallback) callback).init(this);
        } else if (callback instanceof Futures.WeakFutureProgressCallback)
        {
            // otherwise the weak reference may contain our post callback
            FutureProgressCallback delegate = ((Futures.WeakFutureProgressCallback) callback).getDelegate();
            if (delegate != null && delegate instanceof PostFutureProgressCallback)
            {
                ((PostFutureProgressCallback) delegate).init(this);
            }
        }
        ensureProgressList();
        mProgressCallbacks.add(callback);
    }

    private void ensureProgressList()
    {
        if (this.mProgressCallbacks == null)
        {
            this.mProgressCallbacks = new CopyOnWriteArrayList<FutureProgressCallback<Progress, ? super V>>();
        }
    }

    void progressPublish(Progress progress)
    {
        // no synchronization, so early progress updates might be lost
        if (this.mProgressCallbacks != null)
        {
            // CopyOnWriteArrayList iterates over a snapshot, so callbacks added during publishing
            // neither break the loop nor receive this value.
            for (FutureProgressCallback<Progress, ? super V> cb : this.mProgressCallbacks)
            {
                cb.onProgressUpdate(progress);
            }
        }
    }

}
