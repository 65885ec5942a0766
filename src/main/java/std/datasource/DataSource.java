/*
 * Contract for one data source: an id that pools match on, and running a transaction at a chosen
 * isolation level.
 */
package std.datasource;

import std.Function;
import std.Result;

public interface DataSource extends DSHandleLocal {

    enum IsolationLevel {
        Default, None, ReadUncommitted, ReadCommitted, RepeatableRead, Serializable, MVCC, Best
    }

    String getId();

    <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> transaction);

}
