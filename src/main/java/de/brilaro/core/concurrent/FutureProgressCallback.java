/*
 * Adds intermediate progress notifications to ordinary completion callbacks.
 */
package de.brilaro.core.concurrent;

public interface FutureProgressCallback<Progress, Value> extends FutureCallback<Value>
{
    void onProgressUpdate(Progress progress);
}
