/*
 * Adds no members; only tags a listenable future with a Progress type.
 */
package de.brilaro.core.concurrent;

public interface ListenableProgressFuture<Progress, V> extends ListenableFuture<V>
{
}
