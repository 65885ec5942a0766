package std.concurrent;

import std.None;
import std.Result;

/**
 * Interface for grouping different executor-based approaches.
 *
 */
public interface Executor {

    /**
     * Submits the runnable to the executor
     *
     * @param runnable the runnable to submit
     * @return none if the submission succeeded, otherwise the error
     */
    Result<None, AsyncErr> submit(Runnable runnable);
}
