/*
 * Declares reading by Id: the caller passes a function that consumes an InputStream and may throw
 * IOException, and the Result it produces is the type returned by read.
 */
package std.datasource.abstractions.ds;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

public interface DSIdRead{
   <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res,DSErr>, InputStream, IOException> r);


}
