package de.brilaro.core.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.slf4j.LoggerFactory;

/**
 * Listeners of a future, each with the executor to run it on: those added before {@link #execute()}
 * run when it is called, those added after it run at once.
 */
public final class ExecutionList {
    private final List<Runnable> mRunnables = new ArrayList<>();
    private final List<Executor> mExecutors = new ArrayList<>();
    private boolean mExecuted;

    public void add(Runnable runnable, Executor executor) {
        synchronized (this) {
            if (!mExecuted) {
                mRunnables.add(runnable);
                mExecutors.add(executor);
                return;
            }
        }
        run(runnable, executor);
    }

    /** Runs every listener added so far; only the first call has an effect. */
    public void execute() {
        List<Runnable> runnables;
        List<Executor> executors;
        synchronized (this) {
            if (mExecuted) {
                return;
            }
            mExecuted = true;
            runnables = new ArrayList<>(mRunnables);
            executors = new ArrayList<>(mExecutors);
            mRunnables.clear();
            mExecutors.clear();
        }
        for (int i = 0; i < runnables.size(); i++) {
            run(runnables.get(i), executors.get(i));
        }
    }

    private static void run(Runnable runnable, Executor executor) {
        try {
            executor.execute(runnable);
        } catch (RuntimeException e) {
            // one rejecting executor must not keep the other listeners from running
            LoggerFactory.getLogger(ExecutionList.class).error("listener {} rejected by {}", runnable, executor, e);
        }
    }
}
