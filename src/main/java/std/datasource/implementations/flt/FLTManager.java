/*
 * Resolves which transaction root contains a path and keeps a marker file at `<root>/tmp/<name>`
 * inside it. `getNextTransactionRoot` picks the single root that is a prefix of the path.
 * `createAndOrCheckWdyFile` makes the tmp folder and the file when they are missing, and
 * `getWdyFile` builds the same location from the subclass's `wdyFileStr`. Subclasses must assign
 * `wdyFileStr`, `rootPath` and `mTransactionsRoots` in their constructors before calling
 * `getWdyFile`. Loading the class switches on the `LogPrintCallOrigin` feature.
 */
package std.datasource.implementations.flt;

import java.io.File;
import java.io.IOException;
import java.util.List;

import std.Features;
import std.FeaturesLang;
import std.Lang;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

public abstract class FLTManager {
    // tmp folder as found in the root directory to apply FLT
    protected static final String TMP_FOLDER_STRING = "tmp";
    /**
     * Name of the file inside the tmp folder; each subclass sets its own name in its constructor.
     */
    protected String wdyFileStr = "";

    static {
        Features.setActive(FeaturesLang.LogPrintCallOrigin, true);
    }

    protected Path rootPath;
    protected List<Path> mTransactionsRoots;


    /**
     * The root's elements are joined with the platform separator, so with `wdyFileStr` ".wdylock"
     * the result is `<root>/tmp/.wdylock`; the file is not touched here.
     */
    protected File getWdyFile(Path forRoot) {
        return new File(
                forRoot.join(File.separator), TMP_FOLDER_STRING + File.separator + wdyFileStr);
    }

    /**
     * Returns ok(true) both when the file is created and when it already exists, and leaves an
     * existing file unchanged. If "tmp" exists as a plain file, the mkdirs branch is skipped and
     * `createNewFile` below throws, which becomes a `PermissionDenied` error.
     */
    protected static Result<Boolean, DSErr> createAndOrCheckWdyFile(Path mountPath, String wdyStr) {
        File rootFolder = new File(mountPath.join(File.separator), TMP_FOLDER_STRING);
        if (!rootFolder.exists()) {
            boolean success = rootFolder.mkdirs();

            if (!rootFolder.isDirectory())
                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "not a directory " + rootFolder));
            if (!success)
                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "could not create root structure " + rootFolder));
            Lang.println("successfully created temp folder: {}", rootFolder.getAbsolutePath().toString());
        }

        try {
            File setupWdyFile = new File(rootFolder, wdyStr);
            if (!setupWdyFile.exists()) {
                boolean newFile = setupWdyFile.createNewFile();
                if (!newFile) {
                    throw new IOException("could not create wdyFile:" + wdyStr);
                }
                Lang.println("successfully created new FLTManager file: {}", setupWdyFile.getAbsolutePath().toString());
            }
        } catch (IOException ioe) {
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "could not create root structure " + rootFolder, ioe));

        }
        return Result.ok(true);
    }


    /**
     * Returns null when no root is a prefix of `childPath`, including for an empty list. Null
     * entries are not counted. Example: with roots /a and /a/b, the child /a/b/c matches both and
     * the method throws, while /a/x returns /a.
     */
    protected static Path getNextTransactionRoot(Path childPath, List<Path> mTransactionsRoots) throws RootNotUniqueException {
        Path root = null;
        //check if there is exactly one root that is parent for this child
        for (Path mTransactionsRoot : mTransactionsRoots) {
            if (childPath.startsWith(mTransactionsRoot)) {
                if (mTransactionsRoot != null) {
                    if (root != null) {
                        throw new RootNotUniqueException();
                    }
                    root = mTransactionsRoot;
                }
            }
        }
        return root;
    }

    public static class RootNotUniqueException extends Exception {}
}
