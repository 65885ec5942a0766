package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

public interface DSPathMkDir{
   /**
    * Even if the implementation is very file system like, the creation of a new Directory is a bit difficult.
    * The source path must not refer an existing resource. If successful, always also creates parent directories.
    * The calling context is responsible that no create conflict arises. If the implemented data source actually implemented
    * an {@link DSPathId} instead, you should not stick to this method, because the specified path name is meaningless
    * and you actually don't know, what you are doing! E.g. upload a vacation video to facebook, which is only correctly
    * interpreted as /albumId/fancyName.mp4 if it is spelled correctly...
    */
   Result<None, DSErr> createDirectory(Path path);
}
