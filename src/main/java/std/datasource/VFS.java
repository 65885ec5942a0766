/*
 * Static access to a default data source backed by VFSUnix, plus helpers that turn local files
 * into sub-sources and Ids. subDataSource and getCache both run a transaction on the default
 * source, fetch its DSPathSubSet abstraction and call subset on a path, so an error from either
 * step comes back as the DSErr. getCache keeps its result in a static field.
 */
package std.datasource;

import java.io.File;

import std.Environment;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathSubSet;
import std.datasource.implementations.VFSUnix;

public class VFS {

  private static final DataSource sDefaultVFS =
      new VFSUnix();
  private static DataSource sDefaultVFSCache;

  public static DataSource getDefault() {
    return sDefaultVFS;
  }

  public static Result<DataSource, DSErr> subDataSource(String id, File path) {
    return getDefault().execute(DataSource.IsolationLevel.Default, dsTransaction -> {
      Result<DSPathSubSet, DSErr> result = dsTransaction.getAbstraction(DSPathSubSet.class);
      // flatMap runs subset only when the abstraction lookup succeeded, otherwise its error passes
      // through.
      return result.flatMap(dsPathSubSet -> dsPathSubSet.subset(id, Path.fromFile(path)));
    });
  }

  public static Id wrap(File file) {
    Path path = Path.fromFile(file);
    String id = getDefault().getId();
    // The Id combines the file's path with the default source's own id.
    return path.toId(id);
  }

  public static DataSource getCache() {
    // Built on the first call only, with isolation None, over the environment cache directory
    // under the id "cache"; later calls return the stored source.
    if (sDefaultVFSCache == null) {
      sDefaultVFSCache = getDefault().execute(DataSource.IsolationLevel.None, dsTransaction -> {
        Result<DSPathSubSet, DSErr> result = dsTransaction.getAbstraction(DSPathSubSet.class);
        if (result.isOk()) {
          Path environmentCacheDir = Path.fromFile(Environment.getCacheDir());
          DSPathSubSet dsPathSubSet = dsTransaction.getAbstraction(DSPathSubSet.class).get();
          return dsPathSubSet.subset("cache", environmentCacheDir);
        }
        // castErr re-types the failed lookup so it fits the transaction's DataSource result.
        return Result.castErr(result);
      }).assertOk().get();
    }
    return sDefaultVFSCache;
  }

}
