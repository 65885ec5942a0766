/*
 * Exposes a VFS file system as a data source. execute checks the isolation level and hands the
 * caller's function a new FileSystemTransaction built from this source. parse and auto are shared
 * helpers: one turns VFS path strings into Paths, the other turns VFS failures into DSErr values
 * tagged with a data source id. The capability set is static, so every instance declares the same
 * queries, abstractions and projections.
 */
package de.brilaro.go.datasource;

import android.content.Context;

import de.brilaro.cewe.vfs.FileSystem;
import de.brilaro.cewe.vfs.Vfs;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

/**
 * A file system of the Go VFS (de.brilaro.cewe.vfs, e.g. a chroot onto a mounted NAS) as a data
 * source: ids are the paths within that file system, every execute runs on a new
 * FileSystemTransaction, VFS error codes become DSErr types.
 */
public class FileSystemDataSource implements DataSource {
    /**
     * Built once for the class; the two isolation levels declared here are the only two that
     * execute accepts.
     */
    private static final Capabilities CAPABILITIES = Capabilities.CapabilitiesBuilder.declare()
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPath.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPathChildren.class)))
            .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None))
            .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default))
            .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSPathRead.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSQuery.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSImageThumbnails.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class))
            .addProjection(Capabilities.Cap.guaranteed(DTId.class))
            .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
            .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
            .addProjection(Capabilities.Cap.guaranteed(DTDisplayName.class))
            .create();

    private final FileSystem fileSystem;
    private final String id;
    /** The app context, handed to the DTOs' iterator. */
    Context context;

    public FileSystemDataSource(FileSystem fileSystem, String id) {
        this.fileSystem = fileSystem;
        this.id = id;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String getId() {
        return id;
    }

    FileSystem getFileSystem() {
        return fileSystem;
    }

    Capabilities getCapabilities() {
        return CAPABILITIES;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> transaction) {
        // Any level other than None and Default returns an invalidIsolationLevel error without
        // running the function.
        if (isolationLevel != IsolationLevel.None && isolationLevel != IsolationLevel.Default) {
            return Result.err(DSErr.invalidIsolationLevel(isolationLevel));
        }
        // A new transaction is built on each call, and the function's result is returned as it is.
        return transaction.apply(new FileSystemTransaction(this));
    }

    /** A VFS path ("a/b" or "/a/b") as a Path; the empty path is the root. */
    static Path parse(String path) {
        // A string that Path.parse cannot read falls back to the root instead of failing, so a
        // malformed path addresses the root.
        return Path.parse(path).get(Path.getRoot());
    }

    /** The DSErr for a failure of the VFS (its error code) or any other exception. */
    public static DSErr auto(Exception e, String dataSourceId) {
        DSErr err;
        // The checks run in order and the first matching group decides the type, e.g. ETIMEDOUT
        // gives ServiceUnavailable.
        long code = Vfs.getErrCode(e);
        // ENOTDIR counts as not found, because a path that runs through a regular file names
        // nothing.
        if (code == Vfs.ENOENT || code == Vfs.ENOTDIR) {
            err = new DSErr(DSErr.DSErrType.ResourceNotFound, e);
        } else if (code == Vfs.EACCES || code == Vfs.EPERM || code == Vfs.EROFS) {
            err = new DSErr(DSErr.DSErrType.PermissionDenied, e);
        } else if (code == Vfs.EEXIST) {
            err = new DSErr(DSErr.DSErrType.NotUnique, e);
        } else if (code == Vfs.ENOSPC || code == Vfs.EDQUOT) {
            err = new DSErr(DSErr.DSErrType.NoSpaceLeft, e);
        } else if (code == Vfs.EHOSTDOWN || code == Vfs.ECONNREFUSED || code == Vfs.ETIMEDOUT || code == Vfs.ENETUNREACH) {
            err = new DSErr(DSErr.DSErrType.ServiceUnavailable, e);
        } else {
            // Any other code is left to DSErr's own mapping of the exception.
            err = DSErr.auto(e);
        }
        // The id is set on every branch, the fallback included; GlobalErrorQueue only acts on a
        // DSErr whose data source id is present, using it to find the source and ask it to sign
        // in.
        err.setDataSourceId(dataSourceId);
        return err;
    }
}
