package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;

public interface DSLogout {
   /**
    * discards authentication and logs out with the authentication token.
    */
   Result<None, DSErr>logout();
}
