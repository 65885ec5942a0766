/*
 * Keeps a list of data sources, each identified by its getId(), plus an optional cache source. Ids
 * are kept unique by add and by the factory methods. Lookups, add, remove and transaction dispatch
 * all lock the source list, and add and remove tell observers while that lock is still held.
 * execute and read find a source from an Id's data source id and hand the work to DS, so errors
 * come back as a DSErr Result instead of being thrown.
 */
package std.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import std.ExceptionalFunction;
import std.Function;
import std.Optional;
import std.Result;
import std.datasource.abstractions.dao.Id;

public class DataSourcePool implements AccessId, DSHandle {

    /**
     * Guarded by its own monitor in the instance methods. Callers get copies through
     * getDataSources, never this list.
     */
    private final List<DataSource> mSources;
    private final List<DataSourcePoolObserver> mObservers;
    /**
     * Kept separate from mSources: setting a cache does not add it as a resolvable source.
     */
    private Optional<DataSource> mCacheDataSource;

    public interface DataSourcePoolObserver {
        void onDataSourceAdded(DataSourcePool pool, DataSource dataSource);

        void onDataSourceRemoved(DataSourcePool pool, DataSource dataSource);
    }

    /**
     * Takes ownership of the given list without copying, so the factory methods always pass a
     * fresh list.
     */
    private DataSourcePool(List<DataSource> sources) {
        mSources = sources;
        mObservers = new ArrayList<>();
        mCacheDataSource = Optional.none();
    }

    /**
     * Duplicates by id keep the first occurrence, in argument order. The cache comes from the last
     * pool that has one. If no pool has a cache, the merged pool has none.
     */
    public static DataSourcePool merge(DataSourcePool... dataSourcePools) {
        List<DataSource> all = new ArrayList<>();
        DataSource cache = null;

        // getDataSources returns a copy taken under each pool's lock. Later changes to the input
        // pools do not affect the merged result.
        for (DataSourcePool pool : dataSourcePools) {
            all.addAll(pool.getDataSources());
            if (pool.getCache().isPresent()) {
                cache = pool.getCache().get();
            }
        }

        List<DataSource> sources = new ArrayList<>();
        // The first source with a given id wins. If pools A and B both hold "x", A's "x" is kept
        // because A's sources come first in the list.
        for (DataSource dataSource : all) {
            boolean clash = false;
            for (DataSource existing : sources) {
                if (existing.getId().equals(dataSource.getId())) {
                    clash = true;
                    break;
                }
            }

            if (!clash) {
                sources.add(dataSource);
            }
        }


        DataSourcePool pool = new DataSourcePool(sources);
        pool.mCacheDataSource = Optional.some(cache);
        return pool;
    }

    /**
     * Duplicate ids among the arguments are not filtered here, so lookups return the first
     * matching source.
     */
    public static DataSourcePool create(DataSource... dataSources) {
        List<DataSource> sources = new ArrayList<>();
        for (DataSource dataSource1 : dataSources) {
            sources.add(dataSource1);
        }
        return new DataSourcePool(sources);
    }

    public static DataSourcePool create(DataSourcePool pool, DataSource... dataSources) {
        List<DataSource> sources = new ArrayList<>(pool.mSources);

        for (DataSource dataSource : dataSources) {
            boolean clash = false;
            // Clashes are checked only against the original pool, not against sources added
            // earlier in this loop. Two new sources that share an id are therefore both kept.
            for (DataSource existing : pool.mSources) {
                if (existing.getId().equals(dataSource.getId())) {
                    clash = true;
                    break;
                }
            }

            if (!clash) {
                sources.add(dataSource);
            }
        }

        DataSourcePool pool2 = new DataSourcePool(sources);
        // The new pool shares the same cache reference as the original, but it gets its own list
        // and observers.
        pool2.mCacheDataSource = pool.mCacheDataSource;
        return pool2;
    }

    public void setCache(DataSource dataSource) {
        mCacheDataSource = Optional.some(dataSource);
    }

    public Optional<DataSource> getCache() {
        return mCacheDataSource;
    }

    public boolean canResolve(String id) {
        return getDataSource(id).isPresent();
    }

    public boolean canResolve(Id id) {
        return getDataSource(id).isPresent();
    }

    /**
     * Linear search by id. A null id returns none without taking the lock.
     */
    public Optional<DataSource> getDataSource(String id) {
        if (id == null) {
            return Optional.none();
        }

        synchronized (mSources) {
            for (DataSource dataSource : mSources) {
                if (dataSource.getId().equals(id)) {
                    return Optional.some(dataSource);
                }
            }

            return Optional.none();
        }
    }

    public Optional<DataSource> getDataSource(Id id) {
        return getDataSource(id.getDataSourceId());
    }

    //false if id is present already
    public boolean add(DataSource dataSource) {
        // The duplicate check and the append happen under one lock, so two concurrent adds with
        // the same id cannot both succeed.
        synchronized (mSources) {
            String dataSourceId = dataSource.getId();
            for (DataSource other : mSources) {
                if (other.getId().equals(dataSourceId)) {
                    return false;
                }
            }

            mSources.add(dataSource);
            // Observers are called while mSources is still locked. They see adds and removes in
            // order, but a callback that blocks holds up every other pool operation.
            notifyAdd(dataSource);
        }
        return true;
    }

    public void addAll(DataSourcePool pool) {
        for (DataSource dataSource : pool.getDataSources()) {
            add(dataSource);
        }
    }

    public List<DataSource> getDataSources() {
        synchronized (mSources) {
            return new ArrayList<>(mSources);
        }
    }

    /**
     * Removes at most one source, the first with a matching id, and tells observers before
     * returning it.
     */
    public Optional<DataSource> remove(String dataSourceId) {
        synchronized (mSources) {
            Iterator<DataSource> it = mSources.iterator();
            while (it.hasNext()) {
                DataSource dataSource = it.next();
                if (dataSource.getId().equals(dataSourceId)) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the loop is still running.
                    it.remove();
                    notifyRemove(dataSource);
                    return Optional.some(dataSource);
                }
            }

            return Optional.none();
        }
    }

    private void notifyAdd(DataSource dataSource) {
        synchronized (mObservers) {
            for (DataSourcePoolObserver observer : mObservers) {
                observer.onDataSourceAdded(this, dataSource);
            }
        }
    }

    private void notifyRemove(DataSource dataSource) {
        synchronized (mObservers) {
            for (DataSourcePoolObserver observer : mObservers) {
                observer.onDataSourceRemoved(this, dataSource);
            }
        }
    }

    /**
     * The transaction runs at Default isolation while mSources is still locked. Other lookups,
     * adds and removes on this pool wait until it ends.
     */
    public <T> Result<T, DSErr> execute(Id id, Function<Result<T, DSErr>, DataSourceTransaction> transaction) {
        synchronized (mSources) {
            for (DataSource dataSource : mSources) {
                if (dataSource.getId().equals(id.getDataSourceId())) {
                    return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction);
                }
            }
        }

        // Reached only when no source matches the Id's data source id. The error goes to the
        // caller, and the transaction is never run.
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no datasource to resolve " + id));
    }

    /**
     * Same lookup as getDataSource(String), but a miss gives a ResourceNotFound error so it can
     * chain in Result pipelines.
     */
    public Result<DataSource, DSErr> get(String dataSourceId) {
        synchronized (mSources) {
            for (DataSource dataSource : mSources) {
                if (dataSource.getId().equals(dataSourceId)) {
                    return Result.ok(dataSource);
                }
            }
        }

        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "data source not available" + dataSourceId));
    }

    public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> reader) {
        // An unknown data source id ends as get's error without calling the reader. Otherwise
        // DS.read runs against the resolved source outside the pool lock.
        return get(id.getDataSourceId()).flatMap(dataSource -> DS.read(dataSource, id, reader));
    }


}
