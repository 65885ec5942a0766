package std.datasource;

import java.io.InputStream;

import std.None;
import std.Result;
import std.datasource.abstractions.dao.Path;

/**
 * Path-addressed BLOB access for local handles: delete and stream-based write, each reporting
 * failure as a DSErr rather than throwing.
 */
public interface AccessPath extends DSHandleLocal {
  /**
   * Deletes a BLOB entry at the given store path, if such an entry exists.
   * Returns none upon success or an err if BLOB entry was not found.
   *
   * @param pathname The path that identifies the BLOB entry to remove
   * @return The Result data type of the delete call.
   * */
  Result<None, DSErr> delete(Path pathname);

  /**
   * Writes the data provided by the given stream to a BLOB entry specified via the given path.
   * The total number of bytes read and written to the DS is returned upon success or an I/O err
   * may be emitted.
   *
   * @param pathname The path under which the BLOB entry should be stored
   * @param src The stream supplying BLOB data to store
   * @return Number of bytes consumed and stored or an I/O error
   */
  Result<Long, DSErr> write(Path pathname, InputStream src);
}
