/*
 * Declares reading by Path: the caller's function consumes an InputStream and may throw
 * IOException, and its Result is the result of read.
 */
package std.datasource.abstractions.ds;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

public interface DSPathRead{

   <Res> Result<Res, DSErr> read(Path path, ExceptionalFunction<Result<Res,DSErr>, InputStream, IOException> r);

}
