/*
 * Progress-aware future callback that posts every notification to the default handler, so hooks
 * run on that handler's thread. init records the task and posts onPreExecute. Success, failure,
 * cancellation and progress updates are each posted as their own task to the matching abstract
 * hook.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

/**
 * Like {@link PostFutureCallback}, but every notification is called on the specified Handler
 */
public abstract class PostFutureProgressCallback<Progress, Value> implements FutureProgressCallback<Progress, Value> {
    private IHandler mHandler;
    private ListenableFutureTask<Progress, Value> mTask;

    public PostFutureProgressCallback() {
        mHandler = HandlerFactory.getInstance().getDefaultHandler();
    }

    /**
     * mTask stays null until this runs, and until then onSuccess always reports onPostExecute.
     */
    void init(ListenableFutureTask<Progress, Value> task) {
        mTask = task;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
    }

    protected abstract void onPreExecute();

    protected abstract void onPostExecute(Value result);

    protected abstract void onFailed(Throwable exc);

    protected abstract void onProgressUpdated(Progress u);

    /** Called when {@link java.util.concurrent.Future#cancel(boolean)} is invoked. */
    protected abstract void onCancelled(Value result);

    @Override
    public void onSuccess(final Value result) {
        FutureTask task = mTask;
        // A value that arrives after the task was cancelled is reported through onCancelled with
        // that value instead of onPostExecute.
        if (task != null && task.isCancelled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCancelled(result);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    @Override
    public void onFailure(final Throwable exc) {
        exc.printStackTrace();
        // cancellation is signalled by a CancellationException
        if (exc.getClass() == CancellationException.class) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCancelled(null);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailed(exc);
                }
            });
        }
    }

    @Override
    public void onProgressUpdate(final Progress u) {
        // Each update is posted as a separate task, so the caller's thread is not blocked by
        // onProgressUpdated.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdated(u);
            }
        });
    }
}
