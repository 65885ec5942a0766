/*
 * Removes an entry by Id or by Path through a handle. The handle forms dispatch on runtime type,
 * unwrap delegate wrappers and recurse, so every path ends in a transaction's DSIdDelete or
 * DSPathDelete abstraction. The data-source forms open their own transaction through
 * DS.executeTransaction.
 */
package std.datasource;

import std.Lang;
import std.None;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSPathDelete;

class DSStatic03Delete extends DSStatic02Autogen {


    public static Result<None,DSErr> delete(DSHandle handle, Id id) {

        // A pool looks up the member data source named by the Id's data source id, and an Err from
        // that lookup is returned unchanged. Handle types not listed get the unsupported-handle
        // error.
        return Lang.match(handle,
                Lang.unmatched(v -> unsupportedInstance(handle)),
                Lang.is(DataSourceTransaction.class, h -> delete(h, id)),
                Lang.is(DelegateDataSourceTransaction.class, h -> delete(h.getDataSourceTransaction(), id)),
                Lang.is(DataSource.class, h -> delete(h, id)),
                Lang.is(DelegateDataSource.class, h -> delete(h.getDataSource(), id)),
                Lang.is(DataSourcePool.class, h -> h.get(id.getDataSourceId()).flatMap(ds -> delete(ds, id))),
                Lang.is(DelegateDataSourcePool.class, h -> delete(h.getDataSourcePool(), id))
        );
    }

    public static Result<None,DSErr> delete(DSHandleLocal handle, Path path) {
        // Path deletes take only local handles, so there is no pool case.
        return Lang.match(handle,
                Lang.unmatched(v -> unsupportedInstance(handle)),
                Lang.is(DataSourceTransaction.class, h -> delete(h, path)),
                Lang.is(DelegateDataSourceTransaction.class, h -> delete(h.getDataSourceTransaction(), path)),
                Lang.is(DataSource.class, h -> delete(h, path)),
                Lang.is(DelegateDataSource.class, h -> delete(h.getDataSource(), path))
        );
    }

    public static Result<None,DSErr> delete(DataSource dataSource, Id id) {
        // An Id delete runs at IsolationLevel.None; the Path form below uses Default.
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.None, (tx) ->
                tx.getAbstraction(DSIdDelete.class).flatMap(r -> r.delete(id))
        );
    }

    public static Result<None,DSErr> delete(DataSourceTransaction tx, Id id) {
        // If the transaction lacks DSIdDelete, the abstraction lookup's Err is returned and
        // nothing is deleted.
        return tx.getAbstraction(DSIdDelete.class).flatMap(x -> x.delete(id));
    }

    public static Result<None,DSErr> delete(DataSourceTransaction tx, Path path) {
        return tx.getAbstraction(DSPathDelete.class).flatMap(x -> x.delete(path));
    }

    public static Result<None,DSErr> delete(DataSource dataSource, Path path) {
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default, (tx) ->
                tx.getAbstraction(DSPathDelete.class).flatMap(r -> r.delete(path))
        );
    }

}
