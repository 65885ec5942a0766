/*
 * Wraps an ExecutorService so that later submissions after shutdown fail softly. The first
 * shutdown or shutdownNow forwards to the delegate and drops it, so later shutdown calls do
 * nothing. After that, submit returns an Ignored error, and finalize runs shutdown when the
 * wrapper is garbage-collected.
 */
package std.concurrent;

import std.None;
import std.Result;

public class FinalizableDelegateExectorService implements ExecutorService {

    ExecutorService mDelegate;

    public FinalizableDelegateExectorService(ExecutorService delegate) {
        mDelegate = delegate;
    }

    @Override
    public void shutdown() {
        ExecutorService delegate = mDelegate;
        if (delegate != null) {
            delegate.shutdown();
            mDelegate = null;
        }
    }

    @Override
    public void shutdownNow() {
        ExecutorService delegate = mDelegate;
        if (delegate != null) {
            delegate.shutdownNow();
            mDelegate = null;
        }
    }

    @Override
    public Result<None, AsyncErr> submit(Runnable runnable) {
        // Reads the field once, so the null check and the call use the same reference.
        Executor delegate = mDelegate;
        if (delegate != null) {
            return delegate.submit(runnable);
        } else {
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "Executor is already shut down"));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            shutdown();
        } finally {
            super.finalize();
        }
    }
}
