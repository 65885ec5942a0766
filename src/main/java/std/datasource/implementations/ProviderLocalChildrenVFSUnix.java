/*
 * Lists the direct children of a local directory straight from the file system, with no virtual
 * storage-root tree, so the optional storageRoot flag is always set to false.
 */
package std.datasource.implementations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import std.Result;
import std.datasource.DSErr;

public class ProviderLocalChildrenVFSUnix implements IProviderLocalChildren {
    @Override
    public Result<List<File>, DSErr> getLocalPathChildren(String path, final boolean[]storageRoot /* nullable */) {
        File parent = new File(path);
        File[] children = parent.listFiles();
        if(storageRoot != null) storageRoot[0] = false;
        // A null listing means either an unreadable directory, reported as PermissionDenied, or a
        // path that is not a directory, which yields an empty list.
        if(children == null) {
            if(parent.isDirectory()) //no access to parent
                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied,
                        "cannot list children of " + parent));
            else
                return Result.ok(new ArrayList<>()); //not a parent
        } else {
            ArrayList<File> ret = new ArrayList<>(children.length);
            for(File child : children)
                ret.add(child);
            return Result.ok(ret);
        }
    }
}
