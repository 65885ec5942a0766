/*
 * Callable base class that lets a running task publish progress and check or trigger cancellation
 * through the future it is bound to. init must run first: every other method except call
 * dereferences mFuture. init also adds a callback that turns an exact CancellationException
 * failure into onCancelled.
 */
package de.brilaro.core.concurrent;

import de.brilaro.core.lang.ProgressCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public abstract class ProgressCallable<Progress, Result> implements Callable<Result>, ProgressCallback<Progress> {
    private ListenableFutureTask<Progress, Result> mFuture;

    void init(ListenableFutureTask<Progress, Result> future) {
        mFuture = future;
        mFuture.addCallback(new FutureCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
            }

            @Override
            public void onFailure(Throwable exc) {
                // Success and other failures are ignored here; only cancellation reaches the
                // subclass.
                if (exc.getClass() == CancellationException.class) {
                    onCancelled();
                }
            }
        });
    }

    public boolean isCancelled() {
        return mFuture.isCancelled();
    }

    public void publishProgress(Progress u) {
        mFuture.progressPublish(u);
    }

    @Override
    public void interrupt() {
        // Cancels with true, so the thread running call may be interrupted.
        mFuture.cancel(true);
    }

    @Override
    public boolean isInterrupted() {
        return isCancelled();
    }

    @Override
    public void notifyProgress(Progress progress) {
        publishProgress(progress);
    }

    @Override
    public abstract Result call() throws Exception;

    /**
     * Called when the future fails with a {@link java.util.concurrent.CancellationException}, e.g. after
     * {@link java.util.concurrent.Future#cancel(boolean)}.
     */
    protected void onCancelled() {

    }
}
