/*
 * Abstract base for InputBindings that keeps the bound Context only through a weak reference. It
 * counts live instances in a shared static counter that construction increments and finalization
 * decrements.
 */
package de.brilaro.grendel.integration;

import de.brilaro.grendel.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ContextInputBindings implements InputBindings
{
    public static AtomicInteger sLiveBindings = new AtomicInteger();
    private WeakReference<Context> mContext;

    public ContextInputBindings()
    {
        sLiveBindings.incrementAndGet();
    }

    @Override
    protected void finalize() throws Throwable
    {
        sLiveBindings.decrementAndGet();
        super.finalize();
    }

    @Override
    public void bindTo(Context ctx)
    {
        mContext = new WeakReference<>(ctx);
    }

    /**
     * bindTo must run first, since mContext is null until then; afterwards this yields null once
     * the Context has been collected.
     */
    protected Context getContext()
    {
        return mContext.get();
    }
}
