package de.brilaro.core.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractListeningExecutorService implements ListeningExecutorService
{

    @Override
    public ListenableFuture<?> submit(Runnable task)
    {
        // A plain Runnable yields a future whose value is always null once it completes.
        ListenableFutureTask<Void, Object> ftask = ListenableFutureTask.create(task, null);
        execute(ftask);
        return ftask;
    }

    @Override
    public <T> ListenableFuture<T> submit(Runnable task, T result)
    {
        ListenableFutureTask<Void, T> ftask = ListenableFutureTask.create(task, result);
        execute(ftask);
        return ftask;
    }

    @Override
    public <T> ListenableFuture<T> submit(Callable<T> task)
    {
        ListenableFutureTask<Void, T> ftask = ListenableFutureTask.create(task);
        // Only FutureCallable gets the future injected; its call() throws IllegalStateException
        // without it.
        if(task instanceof FutureCallable<?>)
        {
            ((FutureCallable<T>)task).init(ftask);
        }
        execute(ftask);
        return ftask;
    }

    @Override
    public <Progress, T> ListenableProgressFuture<Progress, T> submit(ProgressCallable<Progress, T> task)
    {
        // init is called below so the task can report progress through the future.
        ListenableFutureTask<Progress, T> ftask = ListenableFutureTask.create(task);
        ftask.setHasProgress(true);
        // init must run before execute, or a pool thread could start the task before it holds its
        // future.
        task.init(ftask);
        execute(ftask);
        return ftask;
    }

    // //////////////////////////////////////// INVOKES

    /**
     * Executes the given tasks, returning a list of Futures holding their status and results when
     * all complete.
     * {@link Future#isDone} is {@code true} for each element of the returned list.
     * Note that a <em>completed</em> task could have terminated either normally or by throwing an
     * exception.
     * The results of this method are undefined if the given collection is modified while this
     * operation is in progress.
     * 
     * @param tasks the collection of tasks
     * @param <T> the type of the values returned from the tasks
     * @return a list of Futures representing the tasks, in the same sequential order as produced
     *         by the iterator for the given task list, each of which has completed
     * @throws InterruptedException if interrupted while waiting, in which case unfinished tasks are
     *             cancelled
     * @throws NullPointerException if tasks or any of its elements are {@code null}
     * @throws RejectedExecutionException if any task cannot be scheduled for execution
     */
    @Override
    public <T> java.util.List<java.util.concurrent.Future<T>> invokeAll(java.util.Collection<? extends Callable<T>> tasks)
            throws InterruptedException
    {
        // The null check comes before any task is created, so a null collection schedules nothing.
        java.util.Objects.requireNonNull(tasks);
        java.util.List<java.util.concurrent.Future<T>> futures = new java.util.ArrayList<>(tasks.size());
        boolean done = false;
        try
        {
            // Each future is added to the list before execute, so a RejectedExecutionException
            // still leaves it there to be cancelled in finally.
            for(Callable<T> t : tasks)
            {
                ListenableFutureTask<Void, T> f = ListenableFutureTask.create(t);
                futures.add(f);
                execute(f);
            }
            for(java.util.concurrent.Future<T> f : futures)
            {
                // Waiting in list order is enough: the method returns only when every future is
                // done, whatever the order of completion.
                if(!f.isDone())
                {
                    try
                    {
                        // Failures and cancellations of single tasks are swallowed here; callers
                        // inspect each future themselves.
                        f.get();
                    }
                    catch(java.util.concurrent.CancellationException ignore)
                    {}
                    catch(java.util.concurrent.ExecutionException ignore)
                    {}
                }
            }
            done = true;
            return futures;
        }
        finally
        {
            // Reached on interrupt, rejection or a null element, so already started tasks are
            // cancelled, not left running.
            if(!done)
                for(java.util.concurrent.Future<T> f : futures)
                    f.cancel(true);
        }
    }

    /**
     * Executes the given tasks, returning a list of Futures holding their status and results
     * when all complete or the timeout expires, whichever happens first.
     * {@link Future#isDone} is {@code true} for each element of the returned list.
     * Upon return, tasks that have not completed are cancelled.
     * Note that a <em>completed</em> task could have terminated either normally or by throwing an
     * exception.
     * The results of this method are undefined if the given collection is modified while this
     * operation is in progress.
     * 
     * @param tasks the collection of tasks
     * @param timeout the maximum time to wait for the completion of all tasks
     * @param unit the time unit of the timeout argument
     * @param <T> the type of the values returned from the tasks
     * @return a list of Futures representing the tasks, in the same sequential order as produced
     *         by the iterator for the given task list. If the operation did not time out, each
     *         task will have completed. If it did time out, some of these tasks will not have
     *         completed.
     * @throws InterruptedException if interrupted while waiting, in which case unfinished tasks are
     *             cancelled
     * @throws NullPointerException if tasks, any of its elements, or unit are {@code null}
     * @throws RejectedExecutionException if any task cannot be scheduled for execution
     */
    @Override
    public <T> java.util.List<java.util.concurrent.Future<T>> invokeAll(java.util.Collection<? extends Callable<T>> tasks,
                                                                        long timeout,
                                                                        TimeUnit unit) throws InterruptedException
    {
        // Throwing null raises a NullPointerException.
        if(tasks == null || unit == null)
            throw null;
        long nanos = unit.toNanos(timeout);
        java.util.List<java.util.concurrent.Future<T>> futures = new java.util.ArrayList<>(tasks.size());
        boolean done = false;
        try
        {
            // All futures are built before any runs, so a null element fails before anything is
            // scheduled.
            for(Callable<T> t : tasks)
                futures.add(ListenableFutureTask.create(t));

            long lastTime = System.nanoTime();

            // Interleave time checks and calls to execute in case
            // executor doesn't have any/much parallelism.
            Iterator<java.util.concurrent.Future<T>> it = futures.iterator();
            while(it.hasNext())
            {
                execute((ListenableFutureTask<Void, T>)it.next());
                long now = System.nanoTime();
                // The budget shrinks by elapsed time, not the deadline being recomputed; e.g. 100
                // ms budget, 30 ms spent on execute leaves 70 ms.
                nanos -= now - lastTime;
                lastTime = now;
                // Returning early leaves done false, so the finally block cancels every task,
                // including ones never executed.
                if(nanos <= 0)
                    return futures;
            }

            for(java.util.concurrent.Future<T> f : futures)
            {
                if(!f.isDone())
                {
                    // A budget used up by earlier waits returns without blocking; finally cancels
                    // the rest.
                    if(nanos <= 0)
                        return futures;
                    try
                    {
                        f.get(nanos, TimeUnit.NANOSECONDS);
                    }
                    catch(java.util.concurrent.CancellationException ignore)
                    {}
                    catch(java.util.concurrent.ExecutionException ignore)
                    {}
                    catch(java.util.concurrent.TimeoutException toe)
                    {
                        // The timeout return keeps done false, so unfinished tasks are cancelled
                        // as documented.
                        return futures;
                    }
                    long now = System.nanoTime();
                    nanos -= now - lastTime;
                    lastTime = now;
                }
            }
            done = true;
            return futures;
        }
        finally
        {
            if(!done)
                for(java.util.concurrent.Future<T> f : futures)
                    f.cancel(true);
        }
    }

    /**
     * Executes the given tasks, returning the result
     * of one that has completed successfully (i.e., without throwing
     * an exception), if any do. Upon normal or exceptional return,
     * tasks that have not completed are cancelled.
     * The results of this method are undefined if the given
     * collection is modified while this operation is in progress.
     *
     * @param tasks the collection of tasks
     * @param <T> the type of the values returned from the tasks
     * @return the result returned by one of the tasks
     * @throws InterruptedException if interrupted while waiting
     * @throws NullPointerException if tasks or any element task
     *         subject to execution is {@code null}
     * @throws java.lang.IllegalArgumentException if tasks is empty
     * @throws ExecutionException if no task successfully completes
     * @throws RejectedExecutionException if tasks cannot be scheduled
     *         for execution
     */
    @Override
    public <T> T invokeAny(java.util.Collection<? extends Callable<T>> tasks) throws InterruptedException,
            ExecutionException
    {
        try
        {
            // Untimed mode never produces TimeoutException, so the catch below only satisfies the
            // checked signature.
            return MoreExecutors.invokeAnyImpl(this, tasks, false, 0);
        }
        catch(TimeoutException cannotHappen)
        {
            throw new AssertionError();
        }
    }

    /**
     * Executes the given tasks, returning the result
     * of one that has completed successfully (i.e., without throwing
     * an exception), if any do before the given timeout elapses.
     * Upon normal or exceptional return, tasks that have not
     * completed are cancelled.
     * The results of this method are undefined if the given
     * collection is modified while this operation is in progress.
     *
     * @param tasks the collection of tasks
     * @param timeout the maximum time to wait
     * @param unit the time unit of the timeout argument
     * @param <T> the type of the values returned from the tasks
     * @return the result returned by one of the tasks
     * @throws InterruptedException if interrupted while waiting
     * @throws NullPointerException if tasks, or unit, or any element
     *         task subject to execution is {@code null}
     * @throws TimeoutException if the given timeout elapses before
     *         any task successfully completes
     * @throws ExecutionException if no task successfully completes
     * @throws RejectedExecutionException if tasks cannot be scheduled
     *         for execution
     */
    @Override
    public <T> T invokeAny(java.util.Collection<? extends Callable<T>> tasks,
                           long timeout,
                           TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        // A null unit throws NullPointerException here before any task starts.
        return MoreExecutors.invokeAnyImpl(this, tasks, true, unit.toNanos(timeout));
    }

}
