package de.brilaro.android.sourcemanager;

import android.content.Context;

/**
 * The default Context provider, also called CXP, is the way to decouple components
 * with the underlying Android Context mechanism. A CXP may be specific to a task or activity
 * and may maintain a lifecycle ot it. Because of the asynchronous behavior, the retrival of a
 * context provider is also an asynchronous operation.
 */
public interface ContextProvider extends AuthCacheProvider {

    /**
     * For backward compability only.
     */
    Context getContext();

    /**
     * Runs some stuff within the main thread
     */
    void post(Runnable r);
}
