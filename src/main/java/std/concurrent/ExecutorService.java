package std.concurrent;

/**
 * As in Java's concurrent package, ExecutorService only is Executor that encapsulates a
 * universe with asynchronous execution processes (and typically many threads).
 * In contrast to the single {@link Executor} interface, ExecutorService supports controlling
 * methods to communicate with the underlying implementation.
 *
 */

public interface ExecutorService extends Executor {

    /**
     * Shutdown the executor. This finishes all unprocessed actions, but does no take actions
     * in waiting queues.
     */
    void shutdown();

    /**
     * Shutdown the executor and stop all actions immediadely
     */
    void shutdownNow();

}
