package de.brilaro.core.concurrent;

import de.brilaro.core.log.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

import std.Panic;

/**
 * This class contains utilities using several threads.
 */
public class Forked
{
    /**
     * Shared default: out of band runtime exceptions are rethrown to the caller.
     */
    public static final ForkedConfig ForkedDefaultConfig = new ForkedConfig(true);

    /**
     * Maintains an environment and several {@link Job} tasks. It then forks out as many native
     * threads as it can, starts processing and terminates when all jobs are terminated.
     * 
     * @throws InterruptedException If the calling thread gets interrupted while waiting for the jobs.
     */
    public static final void forked(final List<Job> jobs, final int degree, ForkedConfig config) throws InterruptedException
    {
        // Never starts more threads than jobs; with an empty list no thread starts and the method
        // returns at once.
        final int nativeThreadHint = Math.min(degree, jobs.size());
        final Thread[] threads = new Thread[nativeThreadHint];
        final AtomicBoolean didIt = new AtomicBoolean(false);
        // Shared job index; each thread claims the next unclaimed job, so every job runs at most
        // once.
        final AtomicInteger vars = new AtomicInteger();
        final AtomicInteger runningThreads = new AtomicInteger();
        final AtomicReference<RuntimeException> ref = new AtomicReference<RuntimeException>();
        // our stop condition is interrupt or job itself. So we create a local thread group for
        // easy forking instead of inheriting it from parent caller.
        final ThreadGroup localThreadGroup = new ThreadGroup(Thread.currentThread().getThreadGroup(), "forked");
        // A new group takes its parent's daemon flag, so one made in a forked thread would be
        // removed when its first thread exits, while the others are still being forked.
        localThreadGroup.setDaemon(false);
        for(int thi = 0; thi < nativeThreadHint; ++thi)
        {
            threads[thi] = forkInto(localThreadGroup, new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Once didIt is set, threads finish their current job and claim no more.
                        while((!didIt.get()))
                        {
                            int localid = vars.getAndIncrement();
                            if(localid >= jobs.size())
                                break;
                            Job r = jobs.get(localid);
                            try
                            {
                                r.run();
                            }
                            catch(InterruptedException ie)
                            {
                                // interrupt and do not handle it as an error
                                didIt.set(true);
                                // hmm seems we have no more task to do
                                // This sounds like a forced termination
                                // Runnables are not cancelable, which is very clean and
                                // otherwise we cannot run them on any ThreadPool or even
                                // on no existing Thread. So there is no forceClose here.
                                break;
                            }
                            catch(RuntimeException e)
                            {
                                Log.e(Forked.class, e);
                                // With the flag off, the error is only logged and the remaining
                                // jobs continue.
                                if(config.throwOnOutOfBandExceptions)
                                {
                                    // compareAndSet keeps only the first error; later ones are
                                    // only logged.
                                    ref.compareAndSet(null, e);
                                    // stop further processing on first and only error
                                    didIt.set(true);
                                }
                            }
                            catch(Panic e)
                            {
                                Log.e(Forked.class, e);
                                if(config.throwOnOutOfBandExceptions)
                                {
                                    // Panic is wrapped so that it can be rethrown as a
                                    // RuntimeException.
                                    ref.compareAndSet(null, new RuntimeException(e));
                                    // stop further processing on first and only error
                                    didIt.set(true);
                                }
                            }
                        }
                    }
                    finally
                    {
                        // Decrement and notify share the monitor the waiter holds, so a wake-up
                        // cannot be missed between its check and wait.
                        synchronized(runningThreads)
                        {
                            runningThreads.decrementAndGet();
                            runningThreads.notify();
                        }
                    }
                }
            });
            // not enough resources currently, thus proceed processing with current threads
            if(threads[thi] == null)
                break;
            // Counted only after a successful start; a thread that already exited may drive the
            // count briefly negative, but the wait loop still ends once all have run.
            runningThreads.incrementAndGet();

        }
        // A daemon group is removed from its parent once its last thread has exited. Set only
        // now, so the group cannot be removed while threads are still being forked into it.
        localThreadGroup.setDaemon(true);

        boolean wasInterrupted = false;
        synchronized(runningThreads)
        {
            while(runningThreads.get() > 0)
            {
                try
                {
                    // The caller waits for all workers even after an interrupt, so no job is still
                    // running on return.
                    runningThreads.wait();
                }
                catch(InterruptedException ie)
                {
                    // After an interrupt, stop claiming jobs and interrupt workers; waiting
                    // continues until they exit.
                    didIt.set(true);
                    for(int thi = 0; thi < nativeThreadHint; ++thi)
                    {
                        Thread t = threads[thi];
                        if(t != null)
                            t.interrupt();
                    }
                    wasInterrupted = true;
                }
            }
        }
        // Without any started thread the daemon group is never removed automatically.
        if(nativeThreadHint == 0 || threads[0] == null)
            localThreadGroup.destroy();
        if(wasInterrupted)
            throw new InterruptedException();
        // Interruption takes precedence over a recorded job error.
        if(config.throwOnOutOfBandExceptions && ref.get() != null)
            throw ref.get();
    }

    /**
     * Maintains an environment and several {@link Job} tasks. It then forks out as many native
     * threads as it can, starts processing and terminates when all jobs are terminated.
     * 
     * @param callables The list of jobs to be executed by some threads. Every job should
     *            be processor intensive so that thread startup overhead is very low.
     * @param degree Number of maximum allowed threads.
     * @throws InterruptedException If the calling thread gets interrupted while waiting for the jobs.
     */
    public static void forked(final List<Job> callables, final int degree) throws InterruptedException
    {
        forked(callables, degree, ForkedDefaultConfig);
    }

    /**
     * This method is a wrapper around {@link Thread#start()} which issues a log message, and the
     * string id of the currently running thread. The advantage is, that you see, which thread
     * throws an oom somewhere in the callstack.
     */
    public static Thread forkInto(ThreadGroup threadGroup, Runnable runnable)
    {
        if(threadGroup == null)
        {
            threadGroup = Thread.currentThread().getThreadGroup();
        }

        // A destroyed group cannot accept threads, so null is returned and forked falls back to
        // the threads already running.
        if(threadGroup.isDestroyed())
        {
            // cannot start new threads anymore
            return null;
        }

        Thread thread = new Thread(threadGroup, runnable);
        // Prefixing the group name makes threads of one forked call recognisable, e.g.
        // forked.Thread-3.
        thread.setName(thread.getThreadGroup().getName() + "." + thread.getName());
        while(true)
        {
            try
            {
                // An OutOfMemoryError from start is retried every 20 ms until it succeeds or the
                // thread is interrupted.
                thread.start();
                break;
            }
            catch(OutOfMemoryError e)
            {
                try
                {

                    LoggerFactory.getLogger(Forked.class).info("OutOfMemory: current thread" + Thread.currentThread());
                    Thread.sleep(20);
                }
                catch(InterruptedException e1)
                {
                    // On interrupt, null is returned and the interrupt flag is restored for the
                    // caller.
                    thread = null;
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return thread;
    }

    /**
     * Forks a new thread. The semantics are the same as described by
     * {@link #forked(List, int, ForkedConfig)}, but without joining or waiting for continuing the
     * calling thread.
     * <p>
     * This method is a wrapper around {@link Thread#start()} which issues a log message, and the
     * string id of the currently running thread. The advantage is, that you see, which thread
     * throws an oom somewhere in the callstack.
     */
    public static Thread fork(Runnable runnable)
    {

        return forkInto(null, runnable);
    }

    /**
     * Forks a new thread like {@link #fork(Runnable)}. But the exception handling is ignoring the
     * {@link InterruptedException}.
     */
    public static Thread forkIgnoreInterruptInto(ThreadGroup threadGroup, Job job)
    {
        return forkInto(threadGroup, Interrupt.wrapIgnoreInterrupt(job));
    }

    /**
     * Forks a new thread like {@link #fork(Runnable)}. But the exception handling is ignoring the
     * {@link InterruptedException}.
     */
    public static Thread forkIgnoreInterrupt(Job job)
    {
        return fork(Interrupt.wrapIgnoreInterrupt(job));
    }

    /**
     * Forks a new thread, similar to {@link #fork(Runnable)} but does not return the thread.
     */
    public static void forkRun(Runnable runnable)
    {
        fork(runnable);
    }

    /**
     * Forks a new thread, similar to {@link #forkIgnoreInterrupt(Job)} but does not return the thread.
     */
    public static void forkRunIgnoreInterrupt(Job job)
    {
        forkIgnoreInterrupt(job);
    }

    public static interface Job
    {
        public abstract void run() throws InterruptedException;
    }

    public static class ForkedConfig
    {
        /**
         * State whether the call may throw on unexpected out of band exceptions (runtime exceptions).
         */
        boolean throwOnOutOfBandExceptions;

        public ForkedConfig(boolean throwOnOutOfBandExceptions)
        {
            this.throwOnOutOfBandExceptions = throwOnOutOfBandExceptions;
        }
    }
}
