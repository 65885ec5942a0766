/*
 * Declares deletion of the resource an Id addresses, giving None or a DSErr.
 */
package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

public interface DSIdDelete {
   Result<None, DSErr> delete(Id id);

}
