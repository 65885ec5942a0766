package std.datasource;

import std.Result;

/**
 * Cursor over values of T; every operation returns a Result carrying DSErr on failure.
 */
public interface Iterator<T> {

  Result<T, DSErr> getCurrent();

  Result<Long, DSErr> getSizeHint();

  Result<Long, DSErr> move(long position);

  Result<Iterator<T>, DSErr> revalidate();

}
