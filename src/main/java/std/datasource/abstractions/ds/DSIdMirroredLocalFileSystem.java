package std.datasource.abstractions.ds;

import java.io.File;

import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

/**
 * If the underlying data resource is secured and generally permitted to mirror one or more ids into the local filesystem. If not,
 * nothing is mirrored. If Id referes to a directory, a possibly ZIP encoded file must be created. If it refers to a file, the file must be provided.
 * If Id refers to another link, probably the target reference must be exported. All references must reference the same file system root.
 */
public interface DSIdMirroredLocalFileSystem {

   /**
    * Returns an error or no file when mirroring is not permitted, and a directory id may yield an
    * archive file.
    */
   Result<File,DSErr> getLocalFile(Id id);

}
