package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

public interface DSPathMove {

   /**
    * Only option defined here. Without it, the result of moving onto an existing dest is left to
    * the implementation.
    */
   enum StandardCopyOption implements CopyOption {
      /**
       * Replace an existing file if it exists.
       */
      ReplaceExisting
   }

   interface CopyOption {
   }

   /**
    * Renaming a file may not be atomic
    */
   Result<None, DSErr> move(Path source, Path dest, CopyOption... options);
}
