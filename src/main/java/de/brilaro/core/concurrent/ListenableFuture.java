/*
 * A Future that runs listeners or callbacks once it has completed.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V>
{
    void addListener(Runnable r, Executor e);

    void addCallback(FutureCallback<? super V> callback);
}
