package de.brilaro.core.concurrent;

/** Handler for successfully or unsuccessfully finishing futures. */
public interface FutureCallback<V>
{
    void onFailure(Throwable t);

    void onSuccess(V result);
}
