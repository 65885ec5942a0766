/*
 * Runs named background jobs on one shared, bounded thread pool and returns listenable futures for
 * them. Each submitted callable is wrapped in a delegate that renames the worker thread to the
 * given description before running the real work. Threads are created in their own thread group
 * under the uppermost group and start with the name GCD_IDLE. Nothing resets a worker's name after
 * its task ends, so it keeps it until its next task renames it.
 */
package de.brilaro.core.concurrent;

import de.brilaro.core.collections.WeakLinkedList;

import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GCD
{
    private static final WeakLinkedList<Thread> sThreads = new WeakLinkedList<Thread>();

    private static final ThreadGroup sGCDGroup = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), "gcd");
    private static final ListeningExecutorService sGCDExecutor;

    static
    {
        ThreadFactory f = new ThreadFactory()
        {
            @Override public Thread newThread(Runnable r)
            {
                Thread t = new Thread(sGCDGroup, r);
                t.setName("GCD_IDLE");

                return t;
            }
        };

        // With core size 0 and a SynchronousQueue, every task is handed straight to a thread: an
        // idle one is reused or a new one is started, up to 128. When all 128 are busy, the
        // executor rejects the task with RejectedExecutionException, which Interrupt.isInterrupt
        // classifies as an interrupt.
        sGCDExecutor = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(0, 128, 120L, TimeUnit.MICROSECONDS, new SynchronousQueue<Runnable>(), f));
    }

    /**
     * The executor picks its ProgressCallable overload because DelegateProgressCallable extends
     * ProgressCallable, so the returned future can carry progress.
     */
    public static <Progress, Result> ListenableProgressFuture<Progress, Result> submit(String description, ProgressCallable<Progress, Result> callable)
    {
        return (ListenableProgressFuture<Progress, Result>) sGCDExecutor.submit(new DelegateProgressCallable(description, callable));
    }

    public static <Result> ListenableFuture<Result> submit(String description, Callable<Result> callable)
    {
        return (ListenableFuture<Result>) sGCDExecutor.submit(new DelegateCallable(description, callable));
    }

    public static class DelegateProgressCallable<Progress, Result> extends ProgressCallable<Progress, Result>
    {
        private ProgressCallable<Progress, Result> delegate;
        private String name;

        public DelegateProgressCallable(String name, ProgressCallable<Progress, Result> delegate)
        {
            this.delegate = delegate;
            this.name = name;
        }

        /**
         * Passes the task it receives on to the wrapped callable, which otherwise would never see
         * the task created for it.
         */
        @Override void init(ListenableFutureTask<Progress, Result> task)
        {
            delegate.init(task);
        }

        @Override public Result call() throws Exception
        {
            Thread.currentThread().setName(name);
            return delegate.call();
        }
    }

    public static class DelegateCallable<Result> implements Callable<Result>
    {
        private String name;
        private Callable<Result> delegate;

        public DelegateCallable(String name, Callable<Result> delegate)
        {
            this.name = name;
            this.delegate = delegate;
        }

        @Override
        public Result call() throws Exception
        {
            Thread.currentThread().setName(name);
            return delegate.call();
        }
    }

}
