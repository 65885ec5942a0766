/*
 * Static helpers for executors. They wrap plain ExecutorServices so they return listenable
 * futures, supply a same-thread executor, a handler-posting executor and one shared single-thread
 * callback service, and implement invokeAny over a listening service. invokeAnyImpl submits each
 * task through that service. It attaches a listener that feeds a queue, so finished futures arrive
 * in completion order. The shared callback service is built once in the static initializer.
 */
package de.brilaro.core.concurrent;

import de.brilaro.core.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Static util methods for executors.
 */
public class MoreExecutors {

    /** A thread-less executor that runs the tasks instantly on the same thread. */
    private static LaxSameThreadExecutorService sCachedInstance = new LaxSameThreadExecutorService();

    /**
     * Runs each command by posting it to the default handler; like the same-thread instance, it is
     * created once and shared.
     */
    private static LaxPostExecutorService sCachedPostInstance = new LaxPostExecutorService();

    /**
     * A common thread executor where callbacks are executed.
     */
    private static ListeningExecutorService sCommonCallbackExecService;

    static {
        // One thread, so callbacks on the shared service run one after another in submission
        // order.
        final int corePoolSize = 1;
        sCommonCallbackExecService = createService(corePoolSize);
    }

    /**
     * Set by the factory in createService each time the pool makes a thread, so it holds the
     * latest one; a replacement thread made after a worker dies overwrites it.
     */
    private static Thread sFutureThread;

    /**
     * Converts the given {@link java.util.concurrent.ExecutorService} to an {@link ListeningExecutorService}
     *
     * @param executor {@linkplain java.util.concurrent.ExecutorService} Executor to be decorated.
     * @return {@linkplain ListeningExecutorService} the decorated executor, which returns listening futures.
     */
    public static ListeningExecutorService listeningDecorator(ExecutorService executor) {
        // Order matters: an already listening executor is returned unwrapped, and the scheduled
        // check precedes the plain case so the schedule methods stay reachable. Those schedule
        // methods return the delegate's own ScheduledFuture, not a listening one.
        return (executor instanceof ListeningExecutorService)
                ? (ListeningExecutorService) executor
                : (executor instanceof ScheduledExecutorService)
                        ? new ScheduledListeningDecorator((ScheduledExecutorService) executor)
                        : new ListeningDecorator(executor);
    }

    /**
     * Submits the tasks to the given service and returns the result of the first one that completes successfully.
     * All remaining futures are cancelled afterwards.
     */
    static <T> T invokeAnyImpl(ListeningExecutorService timedExec, Collection<? extends Callable<T>> tasks,
            boolean timed, long nanos) throws InterruptedException, ExecutionException, TimeoutException {
        // Precondition: at least one task; an empty collection fails the argument check before
        // anything is submitted.
        int ntasks = tasks.size();
        Preconditions.checkArgument(ntasks > 0);
        List<Future<T>> futures = new ArrayList<Future<T>>(ntasks);
        BlockingQueue<Future<T>> queue = new LinkedBlockingQueue<Future<T>>();
        try {
            long last = timed
                    ? System.nanoTime()
                    : 0;
            Iterator<? extends Callable<T>> it = tasks.iterator();
            // Only one task is submitted up front; another is added on each loop pass while no
            // result has arrived. Example with 3 long tasks: pass one submits the second (active
            // 2), pass two the third (active 3), pass three blocks on the queue.
            futures.add(submitAndAddQueueListener(timedExec, it.next(), queue));
            --ntasks;
            int active = 1;
            Throwable eThrowable = null;
            while (true) {
                Future<T> f = queue.poll();
                if (f == null) {
                    if (ntasks > 0) {
                        --ntasks;
                        futures.add(submitAndAddQueueListener(timedExec, it.next(), queue));
                        ++active;
                    } else if (active == 0) {
                        // Every submitted task has finished and none succeeded, so the loop ends
                        // and the last failure is thrown.
                        break;
                    } else if (timed) {
                        // Waits at most the remaining budget; nanos shrinks by the time since the
                        // last check, e.g. a 100 ms budget with a 30 ms wait leaves 70 ms.
                        f = queue.poll(nanos, TimeUnit.NANOSECONDS);
                        if (f == null) {
                            throw new TimeoutException();
                        }
                        long now = System.nanoTime();
                        nanos -= now - last;
                        last = now;
                    } else {
                        f = queue.take();
                    }
                }
                if (f != null) {
                    --active;
                    try {
                        // The first future to yield a value wins; the finally block then cancels
                        // all the others.
                        return f.get();
                    } catch (ExecutionException ee) {
                        // A failure is remembered and the loop goes on; if every task fails, only
                        // the most recent one is thrown. A RuntimeException from get, such as a
                        // CancellationException, is wrapped the same way.
                        eThrowable = ee;
                    } catch (RuntimeException re) {
                        eThrowable = new ExecutionException(re);
                    }
                }
            }
            if (eThrowable == null) {
                eThrowable = new ExecutionException(null);
            }
            throw (ExecutionException) eThrowable;
        } finally {
            // Runs on every exit path, including success, timeout and interruption; cancelling an
            // already finished future has no effect, and true lets running tasks be interrupted.
            for (Future<T> f : futures) {
                f.cancel(true);
            }
        }
    }

    /**
     * Adds queueListener and submit the callable.
     */
    private static <T> ListenableFuture<T> submitAndAddQueueListener(ListeningExecutorService listeningService,
            Callable<T> task, final BlockingQueue<Future<T>> queue) {
        final ListenableFuture<T> future = listeningService.submit(task);
        Runnable listener = new Runnable() {
            public void run() {
                queue.add(future);
            }
        };
        // The listener runs on the completing thread through the same-thread executor and pushes
        // the future into the queue that invokeAnyImpl polls.
        future.addListener(listener, sameThreadExecutor());
        return future;
    }

    public static ListeningExecutorService sameThreadExecutor() {
        return sCachedInstance;
    }

    /**
     * The thread name of the thread is {@value #THREAD_NAME}.
     */
    public static ListeningExecutorService futureThreadExecutor() {
        // Returns the single shared service from the static initializer; shutting it down would
        // affect every caller of this method.
        return sCommonCallbackExecService;
    }

    /**
     * Thread name.
     */
    private static final String THREAD_NAME = "FutureCallbacks";

    private static ListeningExecutorService createService(int corePoolSize) {
        return MoreExecutors
                .listeningDecorator(Executors.newFixedThreadPool(corePoolSize, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        sFutureThread = new Thread(runnable, THREAD_NAME);
                        return sFutureThread;
                    }
                }));
    }

    /**
     * A thread-less executor service that posts everything to the default
     * {@linkplain de.brilaro.core.concurrent.IHandler}.
     */
    private static class LaxPostExecutorService extends AbstractListeningExecutorService {
        @Override
        public void execute(Runnable command) {
            // The default handler is looked up on every call rather than cached.
            HandlerFactory.getInstance().getDefaultHandler().post(command);
        }

        @Override
        public List<Runnable> shutdownNow() {
            // This executor keeps no queue of its own, so the list is empty even while posted
            // commands still wait in the handler.
            shutdown();
            return Collections.emptyList();
        }

        /**
         * No-op: the executor keeps accepting tasks, and isShutdown stays false.
         */
        @Override
        public void shutdown() {

        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            // Reports termination at once, since shutdown never stops anything.
            return true;
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }
    }

    /** A thread-less executor service that runs everything in the current calling thread. */
    private static class LaxSameThreadExecutorService extends AbstractListeningExecutorService {
        @Override
        public void execute(Runnable command) {
            // Runs the command on the caller's thread before execute returns.
            command.run();
        }

        @Override
        public List<Runnable> shutdownNow() {
            shutdown();
            return Collections.emptyList();
        }

        @Override
        public void shutdown() {

        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return true;
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }
    }

    /** Scheduled {@link ExecutorService} supporting listening futures. */
    private static class ScheduledListeningDecorator extends ListeningDecorator
            implements ScheduledExecutorService, ListeningExecutorService {

        final ScheduledExecutorService delegate;

        ScheduledListeningDecorator(ScheduledExecutorService delegate) {
            super(delegate);
            // The superclass holds the same delegate as a plain ExecutorService; this field keeps
            // its scheduled type for the schedule calls.
            this.delegate = Preconditions.checkNotNull(delegate);
        }

        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            return delegate.schedule(command, delay, unit);
        }

        @Override
        public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
            return delegate.schedule(callable, delay, unit);
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
            return delegate.scheduleAtFixedRate(command, initialDelay, period, unit);
        }

        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay(
                Runnable command, long initialDelay, long delay, TimeUnit unit) {
            return delegate.scheduleWithFixedDelay(command, initialDelay, delay, unit);
        }
    }

    /** Implementation of {@link ListeningExecutorService}. */
    private static class ListeningDecorator extends AbstractListeningExecutorService {
        /** The delegated not listening executor service. */
        final ExecutorService delegate;

        /** Constructor. */
        ListeningDecorator(ExecutorService delegate) {
            // A null delegate is rejected here, so every forwarding method below can use it
            // without checks.
            this.delegate = Preconditions.checkNotNull(delegate);
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return delegate.awaitTermination(timeout, unit);
        }

        @Override
        public boolean isShutdown() {
            return delegate.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return delegate.isTerminated();
        }

        @Override
        public void shutdown() {
            delegate.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            return delegate.shutdownNow();
        }

        @Override
        public void execute(Runnable command) {
            delegate.execute(command);
        }
    }
}
