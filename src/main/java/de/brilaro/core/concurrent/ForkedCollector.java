package de.brilaro.core.concurrent;

import de.brilaro.core.app.UtilSystem;
import de.brilaro.core.lang.ProgressCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ForkedCollector<E>
{

    private List<E> mSyncValues = new ArrayList<E>();
    private List<CollectionSupplier<E>> mCollectionSuppliers = new ArrayList<CollectionSupplier<E>>();

    /**
     * Adds a Value immediately.
     */
    public boolean add(E e)
    {
        return mSyncValues.add(e);
    }

    /**
     * Adds a {@link CollectionSupplier} in order to do asynchronous or complex operations in
     * multiple threads.
     */
    public void addCollectionSupplier(CollectionSupplier<E> collectionSupplier)
    {
        mCollectionSuppliers.add(collectionSupplier);
    }

    /**
     * Collects all objects which may be available synchronously, and then executes all
     * {@link CollectionSupplier} in multiple threads.
     * 
     * @param callback Can be null.
     * @throws InterruptedException If the current thread is interrupted or a thread was interrupted
     *             before this operation could be complete.
     */
    public List<E> collect(ProgressCallback<Float> callback, CollectorCallback<E> collectorCallback) throws InterruptedException
    {
        final List<E> result = new ArrayList<E>();
        result.addAll(mSyncValues);
        notifyCallbacks(result, mSyncValues, 0f, callback, collectorCallback);
        // Guards result and progress; jobs run on several threads and ArrayList is not thread
        // safe.
        final Object lockHack = new Object();
        List<Forked.Job> collectors = new ArrayList<Forked.Job>();
        final AtomicInteger cnt = new AtomicInteger();
        for(final CollectionSupplier<E> cs : mCollectionSuppliers)
        {

            collectors.add(new Forked.Job()
            {
                @Override
                public void run() throws InterruptedException
                {
                    Collection<E> tmp = cs.supply();
                    synchronized(lockHack)
                    {
                        result.addAll(tmp);
                        // Progress is the share of suppliers finished, e.g. the second of four
                        // gives 0.5.
                        notifyCallbacks(result, tmp, cnt.incrementAndGet() * 1f / collectors.size(), callback, collectorCallback);
                    }
                }
            });
        }
        // Parallelism is capped by the system's simultaneous network request limit.
        Forked.forked(collectors, UtilSystem.getMaxSimultaneousNetworkRequests());
        return result;
    }

    protected void notifyCallbacks(Collection<E> allValues, Collection<E> newValues, float f, ProgressCallback<Float> callback, CollectorCallback<E> collectorCallback) throws InterruptedException
    {
        if(collectorCallback != null)
        {
            // Copies are handed out so the callback cannot see or cause later changes to the live
            // lists.
            collectorCallback.onSupplied(new ArrayList<E>(allValues), new ArrayList<E>(newValues));
        }

        if(callback != null)
        {
            callback.notifyProgress(f);
            // Throwing here stops the current job; in forked this ends further job claims.
            if(callback.isInterrupted())
                throw new InterruptedException();
        }
    }

    public static interface CollectionSupplier<T>
    {
        public abstract Collection<T> supply() throws InterruptedException;
    }
}
