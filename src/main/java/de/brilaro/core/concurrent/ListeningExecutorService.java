package de.brilaro.core.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * @see ListenableFutureTask
 */
public interface ListeningExecutorService extends ExecutorService
{
    <T> ListenableFuture<T> submit(Callable<T> task);

    <Progress, T> ListenableProgressFuture<Progress, T> submit(ProgressCallable<Progress, T> task);
}
