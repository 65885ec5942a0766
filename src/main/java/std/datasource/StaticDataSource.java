package std.datasource;

import std.Result;

/**
 * DataSource that can hand out an abstraction by class directly, returning it or a DSErr.
 */
public interface StaticDataSource extends DataSource {

  <T> Result<T, DSErr> getAbstraction(Class<T> abstraction);

}
