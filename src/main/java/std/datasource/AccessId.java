package std.datasource;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.abstractions.dao.Id;

/**
 * Read access to BLOB entries addressed by DTO ID; the reader gets the stream and produces the
 * Result returned to the caller.
 */
public interface AccessId extends DSHandle {
  /**
   * Supplies an input stream of the BLOB DTO for reading to the given reader function.
   * The stream source is represented by the DTO's ID.
   *
   * @param id The ID of the BLOB DTO to read
   * @param reader The reader function
   * @param <T> The Result data type of the reader function
   * @return The Result of the reader call. May provide an IOException Err if the entry could not be read.
   */
  <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> reader);
}
