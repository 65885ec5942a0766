/*
 * Wraps an AsyncIterator over a data source and query, rebuilding it whenever the page size
 * changes, and translates its data-set events into IAsyncDTOIterator events for the caller's
 * observers. Paging, refresh, size estimates and progress callbacks pass straight to the current
 * iterator. The constructor creates the first iterator with a page size of 9, so the other methods
 * have one to use; after destroy the iterator is gone.
 */
package de.brilaro.android.filepicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.Destroyable;
import std.Optional;
import std.Result;
import std.concurrent.Executor;
import std.datasource.AsyncIterator;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.ds.DSQuery;

/**
 * An iterator without hassle about threading
 */
class AsyncDTOIterator implements Destroyable
{
    private final DataSource mDataSource;
    /**
     * the executor which is used to execute the notification callbacks
     */
    private final Executor mExec;
    /**
     * page size requested per load
     */
    private long mRequestAdditionalSize = 4;
    /**
     * query to apply
     */
    private DSQuery.Query mQuery;
    /**
     * iterator impl
     */
    private AsyncIterator mIterator;

    /**
     * mapping to the registered listeners
     */
    private Map<IAsyncDTOIterator.IDataSetObserver, AsyncIterator.DataSetObserver> mRefMap = new HashMap<>();
    private long mLastRequestIndex=0;
    /**
     * Entry count of the last Appended or Invalidated event, set only when an observer reads the
     * event's type.
     */
    private long mSizeCurrentEntries;

    public AsyncDTOIterator(Executor exec, DataSource dataSource, DSQuery.Query query)
    {
        this.mDataSource = dataSource;
        this.mExec = exec;
        this.mQuery = query;
        try
        {
            // Page size 4 * 2 + 1 = 9; this call also creates mIterator, so it cannot be left out,
            // and its checked exception is turned into an IllegalStateException.
            setRequestAdditionalSize(mRequestAdditionalSize * 2 + 1);
        } catch (IAsyncDTOIterator.UnsupportedByDataSourceException e)
        {
            throw new IllegalStateException();
        }
    }

    public void requestNext()
    {
        mIterator.nextPage();
    }

    public void requestRefresh()
    {
        mIterator.update();
    }

    public long getEstimatedSizeTillFirst()
    {
        return mLastRequestIndex;
    }

    public long getEstimatedSizeTotal()
    {
        return mIterator.getEstimatedSize();
    }

    /**
     * Replaces the query with a copy carrying the new page size, destroys the old iterator and
     * builds a new cached one on mExec. Observers and the progress callback registered on the old
     * iterator are not re-registered here.
     */
    public void setRequestAdditionalSize(long sz) throws IAsyncDTOIterator.UnsupportedByDataSourceException
    {
        mQuery = mQuery.setPageSize(Optional.some(sz));
        mRequestAdditionalSize = sz;
        if (mIterator != null)
        {
            mIterator.destroy();
        }
        mIterator = AsyncIterator.withCachedEntries(mExec, mDataSource, mQuery);
    }

    /**
     * Register a data set observer.
     * The observer is wrapped into an observer of the underlying iterator.
     *
     * @param observer the observer to register
     */
    public void registerDataSetObserver(IAsyncDTOIterator.IDataSetObserver observer)
    {
        // Each underlying event is wrapped in a new event object that forwards entries and maps
        // the type.
        AsyncIterator.DataSetObserver obs = event -> {

            observer.onDataSetChanged(new IAsyncDTOIterator.IDataSetChangedEvent()
            {
                @Override
                public Result<List<DTO>, DSErr> getEntries()
                {
                    return event.getEntries();
                }

                @Override
                public IAsyncDTOIterator.DataSetChangedSignal getType()
                {
                    switch (event.getType())
                    {
                        case Failed:
                            return IAsyncDTOIterator.DataSetChangedSignal.Failed;
                        case Appended:
                            // Appended and Invalidated read the entries through assertOk,
                            // expecting an ok result for these types.
                            mSizeCurrentEntries = event.getEntries().assertOk().get().size();
                            return IAsyncDTOIterator.DataSetChangedSignal.Appended;
                        case Invalidated:
                            mSizeCurrentEntries = event.getEntries().assertOk().get().size();
                            return IAsyncDTOIterator.DataSetChangedSignal.Invalidated;
                        case NoChanges:
                            return IAsyncDTOIterator.DataSetChangedSignal.NoChanges;
                        default:
                            // An event type with no mapping above ends in IllegalStateException.
                            throw new IllegalStateException();
                    }


                }
            });
        };
        // The map is keyed by the caller's observer: registering the same observer twice
        // overwrites the map entry, while both wrappers stay registered on the iterator.
        mRefMap.put(observer, obs);
        mIterator.registerDataSetObserver(obs);
    }

    @Override
    public void destroy()
    {
        // Clears the observer map and destroys the iterator; no other method can be used
        // afterwards.
        mRefMap.clear();
        mIterator.destroy();
    }

    public void setProgressCallback(AsyncIterator.ProgressCallback progressCallback)
    {
        mIterator.setProgressCallback(progressCallback);
    }
}
