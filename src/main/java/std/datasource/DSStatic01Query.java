/*
 * Provides query helpers that run a DSQuery against a transaction, a data source or a generic
 * handle. Each path ends in the DSQuery abstraction's withEntries, which hands an Iterator of DTOs
 * to a caller-supplied function. The list-returning forms supply a function that drains the
 * iterator. The data-source forms first open a transaction through DS.executeTransaction, and the
 * handle form picks an overload by runtime type.
 */
package std.datasource;

import java.util.ArrayList;
import java.util.List;

import std.Function;
import std.Panic;
import std.Result;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

class DSStatic01Query extends DSStatic00PublicDeclarations {


    /**
     * Collects all rows by stepping forward until move reports no progress. A move error or a
     * getCurrent error aborts the whole query.
     */
    public static Result<List<DTO>,DSErr> query(DataSourceTransaction tx, DSQuery.Query query) {
        return query(tx, query, (it) -> {
            List<DTO> res = new ArrayList<>();
            while (true) {
                // move(1) returning 0 means the iterator could not advance, which ends the loop;
                // each successful step reads the current entry.
                Result<Long, DSErr> moveRes = it.move(1);
                if (!moveRes.isOk()) {
                    return Result.castErr(moveRes);
                }
                if (moveRes.isOk() && moveRes.get() > 0) {
                    Result<DTO, DSErr> current = it.getCurrent();
                    if (current.isOk()) {
                        res.add(current.get());
                    } else {
                        return Result.castErr(current);
                    }
                } else {
                    break;
                }
            }
            return Result.ok(res);
        });
    }

    public static Result<List<DTO>,DSErr> query(final DataSource source, final DSQuery.Query dsQuery) {
        // Runs the collecting query inside a transaction at Default isolation.
        return DS.executeTransaction(source, DataSource.IsolationLevel.Default, (tx) -> query(tx, dsQuery));
    }

    public static Result<List<DTO>,DSErr> query(DSHandle dsHandle, DSQuery.Query dsQuery) {
        // Transaction is checked before DataSource, so an object implementing both is treated as a
        // transaction.
        if (dsHandle instanceof DataSourceTransaction) {
            return query((DataSourceTransaction) dsHandle, dsQuery);
        } else if (dsHandle instanceof DataSource) {
            return query((DataSource) dsHandle, dsQuery);
        } else if (dsHandle instanceof DataSourcePool) {
            // A pool is routed by the first filter directive of type DTId, whose value's data
            // source id selects the member data source. No such directive gives QueryNotSupported;
            // no matching data source gives an empty list, not an error.
            DSQuery.FilterDirective found = null;
            for (DSQuery.FilterDirective directive : dsQuery.getFilter().getDirectives()) {
                if (directive.getType().equals(DTId.class)) {
                    found = directive;
                    break;
                }
            }
            if (found == null) {
                return Result.err(new DSErr(DSErr.DSErrType.QueryNotSupported));
            }
            String dataSourceId = ((Id) found.getValue()).getDataSourceId();
            for (final DataSource ds : ((DataSourcePool) dsHandle).getDataSources()) {
                if (ds.getId().equals(dataSourceId)) {
                    return query(ds, dsQuery);
                }
            }
            return Result.ok(new ArrayList<>());
        } else {
            // Any other handle type throws a Panic instead of returning an Err.
            throw new Panic("Not implemented");
        }
    }

    public static <T> Result<T,DSErr> query(final DataSource source, final DataSource.IsolationLevel isolationLevel, final DSQuery.Query query, final Function<Result<T, DSErr>, Iterator<DTO>> iterator) {
        // Opens a transaction at the given level and runs withEntries there; if the DSQuery
        // abstraction is unavailable, its Err is returned and the function is never called.
        return DS.executeTransaction(source, isolationLevel, handle ->
                handle.getAbstraction(DSQuery.class).flatMap(q -> q.withEntries(query, iterator))
        );
    }

    public static <T> Result<T,DSErr> query(DataSourceTransaction tx, DataSource.IsolationLevel isolationLevel, DSQuery.Query query, Function<Result<T, DSErr>, Iterator<DTO>> iterator) {
        // Uses the already open transaction; an Err from the abstraction lookup passes through
        // flatMap unchanged.
        return tx.getAbstraction(DSQuery.class).flatMap(dsQuery -> dsQuery.withEntries(query, iterator));
    }

    public static <T> Result<T,DSErr> query(DataSourceTransaction tx, DSQuery.Query query, Function<Result<T, DSErr>, Iterator<DTO>> iterator) {
        // Both convenience forms below use IsolationLevel.None.
        return query(tx, DataSource.IsolationLevel.None, query, iterator);
    }

    public static <T> Result<T,DSErr> query(DataSource source, DSQuery.Query query, Function<Result<T, DSErr>, Iterator<DTO>> iterator) {
        return query(source, DataSource.IsolationLevel.None, query, iterator);
    }
}
