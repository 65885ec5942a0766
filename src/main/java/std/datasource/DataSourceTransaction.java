/*
 * Transaction handle that looks up an abstraction by class, returning it or a DSErr.
 */
package std.datasource;

import std.Result;

public interface DataSourceTransaction extends DSHandleLocal {

  <T> Result<T, DSErr> getAbstraction(Class<T> abstraction);

}
