package std.concurrent;

import java.util.LinkedList;
import java.util.Queue;

import std.None;
import std.Result;

/**
 * A class for keeping track of actions which are going to be passed to an executor after
 * the {@link #execute()}-method is called (for the first time).
 *
 * This behavior is very useful, when the execution should be deferred until the asynchronous execution
 * is properly setup.
 */
public class DeferredExecutionList {

    private final Queue<Entry> mQueue = new LinkedList<>();

    private boolean mHasExecuted;

    /**
     * Add an action to the list.
     *
     * @param executor the executor the action should be passed to (in the moment {@link #execute()} is called)
     * @param action the action
     */
    public void addOrExecute(Executor executor, Task<?> action) {
        // Queuing is decided under the lock so an action is either queued before execute() drains
        // or submitted directly, never both.
        synchronized (mQueue) {
            if (!mHasExecuted) {
                mQueue.add(new Entry(executor, action));
                return;
            }
        }
        // Read outside the lock; once true it never resets, so a direct submit here only happens
        // after draining has started.
        if (mHasExecuted) {
            // A rejected submission is reported through the task's future instead of being
            // returned to the caller.
            Result<None, AsyncErr> error = executor.submit(action.getFuture());
            if (error.hasErr()) {
                action.getFuture().setException(error.getErr().asException());
            }
        }
    }

    /**
     * Execute all queued actions by passing them to their executors.
     */
    public void execute() {
        // Only the first call drains; later calls return at once.
        synchronized (mQueue) {
            if (mHasExecuted) {
                return;
            }
            mHasExecuted = true;
        }
        // Polled outside the lock; add() stops queuing once mHasExecuted is set, so nothing new is
        // appended while draining.
        while (!mQueue.isEmpty()) {
            Entry entry = mQueue.poll();
            Result<None, AsyncErr> result = entry.execute();
            if (result.hasErr()) {
                entry.mAction.getFuture().setException(result.getErr().asException());
            }
        }
    }

    private final static class Entry {

        final Task<?> mAction;
        final Executor mExecutor;

        public Entry(Executor executor, Task<?> action) {
            mAction = action;
            mExecutor = executor;
        }

        Result<None, AsyncErr> execute() {
            return mExecutor.submit(mAction.getFuture());
        }

    }
}
