/*
 * Future callback that moves every outcome onto a handler thread and splits it into hooks: success
 * runs onPostExecute, onCompleted and then onFinished; cancellation runs onCancelled; any other
 * failure runs onFailed; both end with onFinished.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.CancellationException;

import org.slf4j.LoggerFactory;

public abstract class PostFutureCallback<Value> implements FutureCallback<Value> {
    private IHandler mHandler;

    public PostFutureCallback() {
        // The default constructor binds to the default handler once, at construction time.
        mHandler = HandlerFactory.getInstance().getDefaultHandler();
    }

    public PostFutureCallback(IHandler handler) {
        mHandler = handler;
    }

    @Override
    public final void onSuccess(final Value value) {
        // If any of the three hooks throws, the exception is logged and passed to onFailure, which
        // posts a second task that runs onFailed and then onFinished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onPostExecute(value);
                    onCompleted(value);
                    onFinished();
                } catch (Exception e) {
                    LoggerFactory.getLogger(getClass()).warn("success call failed", e);
                    onFailure(e);
                }
            }
        });
    }

    @Override
    public final void onFailure(final Throwable exc) {
        // Exact class match: a subclass of CancellationException goes to onFailed, and so does a
        // null argument. onCancelled gets null because a cancelled future has no value.
        if (exc != null && exc.getClass() == CancellationException.class) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCancelled(null);
                    onFinished();
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailed(exc);
                    onFinished();
                }
            });
        }
    }

    /**
     * Executed only when something failed!
     */
    protected void onFailed(Throwable e) {
    }

    @Deprecated
    protected void onPostExecute(Value value) throws Exception {
    }

    /**
     * Executed only when something not failed and not canceled!
     */
    protected void onCompleted(Value v) {
    }

    /**
     * Executed after onCompleted(), onFailed() or onCancelled() has been called.
     */
    public void onFinished() {

    }

    /** Executed only when the future is been cancelled. */
    protected void onCancelled(Value value) {

    }
}
