/*
 * Declares deletion of the resource at a Path, giving None or a DSErr.
 */
package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

public interface DSPathDelete{
   Result<None, DSErr> delete(Path path);
}
