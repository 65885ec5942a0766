/*
 * Looks up single entries (DTO) by Id or by Path, and answers existence checks. Handle-level
 * overloads match the runtime type, unwrap delegate wrappers and call the DataSource,
 * DataSourceTransaction or DataSourcePool overload. DataSource overloads open a Default
 * transaction and call the transaction overload. Transaction lookups run a filter query and return
 * the first cursor row. Pool lookups check the pool cache first and store fresh results back into
 * it.
 */
package std.datasource;

import std.Lang;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.implementations.DataSourceCache;

class DSStatic09Get extends DSStatic08Copy {
    public static Result<DTO, DSErr> get(DSHandle ds, Id id) {
        // Each Lang.is case handles one handle type. A delegate wrapper is unwrapped and the same
        // call is made on its inner object. A handle that matches no case gets
        // unsupportedInstance.
        return Lang.match(ds,
                Lang.unmatched(o -> DSStatic00PublicDeclarations.unsupportedInstance(ds)),
                Lang.is(DataSourceTransaction.class, it -> get(it, id)),
                Lang.is(DelegateDataSourceTransaction.class, it -> get(it.getDataSourceTransaction(), id)),
                Lang.is(DataSource.class, it -> get(it, id)),
                Lang.is(DelegateDataSource.class, it -> get(it.getDataSource(), id)),
                Lang.is(DataSourcePool.class, it -> get(it, id)),
                Lang.is(DelegateDataSourcePool.class, it -> get(it.getDataSourcePool(), id)));
    }

    /**
     * Path lookups accept only local handles, so pools are not among the cases.
     */
    public static Result<DTO, DSErr> get(DSHandleLocal ds, Path path) {
        return Lang.match(ds,
                Lang.unmatched(o -> DSStatic00PublicDeclarations.unsupportedInstance(ds)),
                Lang.is(DataSourceTransaction.class, it -> get(it, path)),
                Lang.is(DelegateDataSourceTransaction.class, it -> get(it.getDataSourceTransaction(), path)),
                Lang.is(DataSource.class, it -> get(it, path)),
                Lang.is(DelegateDataSource.class, it -> get(it.getDataSource(), path)));
    }

    /**
     * Maps only ResourceNotFound and NoData to false. Every other error is still returned as an error.
     */
    public static Result<Boolean, DSErr> exists(DataSourceTransaction tx, Path path) {
        return get(tx, path)
                .map(it -> Boolean.TRUE)
                .recoverIf(it -> it.getType() == DSErr.DSErrType.ResourceNotFound
                        || it.getType() == DSErr.DSErrType.NoData, Boolean.FALSE);
    }

    public static Result<Boolean, DSErr> exists(DataSource ds, Path path) {
        return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, tx -> exists(tx, path));
    }

    /**
     * Only plain DataSource and DataSourceTransaction are handled here. Delegate wrappers are not
     * unwrapped, unlike in get, and fall to unsupportedInstance.
     */
    public static Result<Boolean, DSErr> exists(DSHandleLocal ds, Path path) {
        if (ds instanceof DataSource) {
            return exists((DataSource) ds, path);
        }
        if (ds instanceof DataSourceTransaction) {
            return exists((DataSourceTransaction) ds, path);
        }

        return unsupportedInstance(ds);
    }

    public static Result<DTO, DSErr> get(DataSourcePool pool, Id id) {
        var cache = pool.getCache();
        if (cache.isPresent()) {
            // A cache hit is returned directly. Any cache error, including a miss, falls through
            // to the owning data source.
            var dto = DataSourceCache.getDTO(cache.get(), pool, id);
            if (dto.isOk())
                return dto;
        }

        var dsRes = pool.getDataSource(id);
        if (dsRes.isPresent()) {
            var result = get(dsRes.get(), id);
            if (cache.isPresent()) {
                if (result.isOk()) {
                    // A failed cache write is only logged, and the source result is returned
                    // either way. Error results from the source are never put in the cache.
                    var putInCacheResult = DataSourceCache.putDTO(cache.get(), result.get());
                    putInCacheResult.logErr();
                }
            }
            return result;
        }

        // When the cache has no hit and the pool knows no data source for the id, the result is
        // ResourceNotFound with the id attached.
        var err = new DSErr(DSErr.DSErrType.ResourceNotFound, "the data source is unkown: '" + id.getDataSourceId() + "'");
        err.setId(id);
        return Result.err(err);
    }

    public static Result<DTO, DSErr> get(DataSource ds, Id id) {
        // Errors are tagged with both the id and this data source's id. provideLocalFile checks
        // for these before adding its own id.
        return get(ds, DSQuery.ProjectionBuilder.all(), id)
                .onErr(it -> {
                    it.setId(id);
                    it.setDataSourceId(ds.getId());
                });
    }

    public static Result<DTO, DSErr> get(DataSourceTransaction ds, Id id) {
        return get(ds, DSQuery.ProjectionBuilder.all(), id);
    }

    public static Result<DTO, DSErr> get(DataSourceTransaction ds, DSQuery.Projection projection, Id id) {
        return query(ds,
                Queries.getMaster(QueryByFilterId.class).create(projection, id),
                it -> {
                    // move(1) advances the cursor to the first row. A NoData error from getCurrent
                    // means the query found no row, so it becomes ResourceNotFound wrapping the
                    // original error. Other errors pass through unchanged.
                    var moveResult = it.move(1);
                    if (moveResult.isOk()) {
                        var getResult = it.getCurrent();
                        if (getResult.isOk()) {
                            return getResult;
                        } else {
                            return Lang.match(getResult.getErr(),
                                    Lang.unmatched(it1 -> Result.err(getResult.getErr())),
                                    Lang.is(DSErr.class, DSErr.DSErrType.NoData, it1 -> {
                                        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, getResult.getErr()));
                                    }));
                        }
                    } else {
                        return Result.castErr(moveResult);
                    }
                }).onErr(it -> {
            // onErr attaches the id to every error from this query, including cursor move
            // failures.
            it.setId(id);
        });
    }

    public static Result<DTO, DSErr> get(DataSource ds, DSQuery.Projection projection, Id id) {
        return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, tx -> get(tx, projection, id));
    }

    public static Result<DTO, DSErr> get(DataSource ds, Path path) {
        return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, tx -> get(tx, path));
    }

    public static Result<DTO, DSErr> get(DataSourceTransaction ds, Path path) {
        return get(ds, DSQuery.ProjectionBuilder.all(), path);
    }

    public static Result<DTO, DSErr> get(DataSourceTransaction ds, DSQuery.Projection projection, Path path) {
        return query(ds,
                Queries.getMaster(QueryByFilterPath.class).create(projection, path),
                it -> {
                    // Unlike the Id variant, a NoData error is returned as it is here. exists
                    // therefore treats both NoData and ResourceNotFound as false.
                    var moveResult = it.move(1);
                    if (moveResult.isOk()) {
                        return it.getCurrent();
                    }
                    return Result.castErr(moveResult);
                });
    }

}
