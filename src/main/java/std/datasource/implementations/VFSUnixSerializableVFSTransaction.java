/*
 * Exposes a VFSUnix data source as a transaction: getAbstraction hands out query, read, delete,
 * directory-creation and write implementations, chosen by the requested class and working on the
 * local file system. The read, delete, mkdir and write paths build a TransactionManager and a
 * FileLockManager from the target path and the shared vfsUnix.mTransactionsRoots, take the root
 * directory lock, record a transaction and pause 200 ms. They then do the file work, release the
 * lock and commit. Query results are lists of File objects that wrap and asDTO turn into DTO
 * iterators.
 */
package std.datasource.implementations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import std.ExceptionalFunction;
import std.Function;
import std.Lang;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathTransactionRoot;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteFSync;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;
import std.datasource.implementations.flt.FLTManager;
import std.datasource.implementations.flt.FileLockManager;
import std.datasource.implementations.flt.Transaction;
import std.datasource.implementations.flt.TransactionManager;

class VFSUnixSerializableVFSTransaction implements DataSourceTransaction {
    /**
     * Supplies the capabilities, the mTransactionsRoots shared by every lock and transaction
     * manager built here, and the owner passed to each FileAdapter.
     */
    private VFSUnix vfsUnix;

    public VFSUnixSerializableVFSTransaction(VFSUnix vfsUnix) {
        this.vfsUnix = vfsUnix;
    }

    /**
     * Lists the direct children of parentPath and returns whatever the stream callback makes of
     * them as a DTO iterator. listFiles returns null for a missing path, for a plain file and on
     * an I/O error, and each of these gives an empty iterator. The one exception is a path that is
     * a directory yet still cannot be listed, which becomes PermissionDenied.
     */
    private <T> Result<T, DSErr> getLocalPathChildren(String parentPath, Function<Result<T, DSErr>, Iterator<DTO>> stream) {
        File parent = new File(parentPath);
        File[] entries = parent.listFiles();
        if (entries == null) { // the path does not map to a directory
            if (parent.isDirectory()) { // we do not have enough permission to read the children of it
                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "cannot list children of " + parent));
            }
            // empty iterator
            return stream.apply(wrap(DS.iteratorFrom(new ArrayList<>(0))));
        }
        // Copies the array into an exactly sized list for DS.iteratorFrom, keeping the order
        // listFiles returned, which is not guaranteed to be sorted.
        final var entriesOfParent = new ArrayList<File>(entries.length);
        for (File entry : entries) {
            entriesOfParent.add(entry);
        }
        return stream.apply(wrap(DS.iteratorFrom(entriesOfParent)));
    }

    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> type) {
        // Types are compared by identity, so a subtype or superinterface of a supported
        // abstraction falls through to AbstractionNotAvailable at the end.
        if (type == DSQuery.class) {
            // the data source queries are for now very simple, they return all the children backed by the local
            // file system
            DSQuery query = new DSQuery() {
                @Override
                public Result<Capabilities, DSErr> getCapabilities() {
                    // Capabilities are read from the VFSUnix instance on every call rather than
                    // cached here.
                    return Result.ok(vfsUnix.getCapabilities());
                }

                @Override
                public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> stream) {
                    // Query kinds are tried in a fixed order: children by path, single path,
                    // children by id, then single id. The first one present wins, and any other
                    // query ends as invalidQuery.
                    var path = Queries.getMaster(QueryByFilterPathChildren.class).apply(query);
                    if (path.isPresent()) {
                        // Parent path segments are joined with the platform separator, so segments
                        // a and b become a/b on Unix before the children are listed.
                        String p = path.get()
                                .getParentPath().join(File.separator);
                        return getLocalPathChildren(p, stream);
                    } else {
                        var filePath = Queries.getMaster(QueryByFilterPath.class).apply(query);
                        if (filePath.isPresent()) {
                            Path potentialFile = filePath.get().getPath();
                            // The single path is not checked for existence; a one-element list is
                            // passed on and the DTO is built from whatever File results.
                            File f = new File(potentialFile.join(File.separator));
                            ArrayList<File> fakeList = new ArrayList<>(1);
                            fakeList.add(f);
                            return stream.apply(wrap(DS.iteratorFrom(fakeList)));
                        }

                        var id_query = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
                        if (id_query.isPresent()) {
                            // a kind of emulated id, it stringify the Id like a path
                            String p = id_query.get()
                                    .getParentId().join("/");
                            return getLocalPathChildren(p, stream);
                        } else {
                            var single_id_query = Queries.getMaster(QueryByFilterId.class).apply(query);
                            if (single_id_query.isPresent()) {
                                // Unlike the path branches, id segments are always joined with a
                                // forward slash rather than the platform separator.
                                File f = new File(single_id_query.get()
                                        .getId().join("/"));
                                ArrayList<File> fakeList = new ArrayList<>(1);
                                fakeList.add(f);
                                return stream.apply(wrap(DS.iteratorFrom(fakeList)));
                            }
                        }
                    }
                    return Result.err(DSErr.invalidQuery(query));
                }
            };
            return Result.ok((T) query);
        }
        if (type == DSPathTransactionRoot.class) {
            // A fresh, empty DSPathTransactionRoot instance is returned for each request.
            return Result.ok((T) new DSPathTransactionRoot() {
            });
        }
        if (type == DSPathRead.class) {
            // Read is not trivial since we want to read in a directory without files moving around in it.
            return Result.ok((T) new DSPathRead() {
                @Override
                public <Res> Result<Res, DSErr> read(Path fullPath, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> stream) {
                    final File f = new File(fullPath.join(File.separator));

                    // Both managers are built from the same path and the same shared roots. A
                    // RootNotUniqueException from the lock manager becomes ProtocolError before
                    // any lock is taken or any transaction is recorded.
                    TransactionManager tm = new TransactionManager(fullPath, vfsUnix.mTransactionsRoots);
                    final FileLockManager lockManager;
                    try {
                        lockManager = new FileLockManager(fullPath, vfsUnix.mTransactionsRoots);
                    } catch (FLTManager.RootNotUniqueException e) {
                        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, e));
                    }
                    // a synchronized works between threads, but our algorithm is for cross-instances.
                    synchronized (lockManager.getRootLockDir()) {
                        // If the root lock cannot be taken, nothing is recorded or read and the
                        // lock result itself is returned as the error.
                        var res = lockManager.lockRootDir();
                        if (res.isOk()) {
                            // The read is recorded before the file is opened and is committed only
                            // after the lock is released, so the transaction spans the whole read.
                            tm.pushTransaction(Transaction.read(f));
                            // A fixed 200 ms pause is spent while holding the lock, between
                            // recording the transaction and touching the file; the read, delete,
                            // mkdir and write paths all pay it.
                            Lang.sleep(200L, TimeUnit.MILLISECONDS);
                            Result<Res, DSErr> applyErr = VFSUnix.read(f, stream);
                            // An IOException from releasing or committing replaces even a
                            // successful read result with ProtocolError, and when the release
                            // throws, the commit is skipped.
                            try {
                                lockManager.releaseRootDir();
                                tm.commit();
                            } catch (IOException e) {
                                applyErr = Result.err(new DSErr(DSErr.DSErrType.ProtocolError, e));
                            }
                            return applyErr;
                        } else {
                            return Result.err(res);
                        }
                    }

                }
            });
        }
        if (type == DSPathDelete.class) {
            return Result.ok((T) new DSPathDelete() {
                @Override
                public Result<None, DSErr> delete(Path fullPath) {
                    final File f = new File(fullPath.join(File.separator));
                    TransactionManager tm = new TransactionManager(fullPath, vfsUnix.mTransactionsRoots);
                    final FileLockManager lockManager;
                    try {
                        lockManager = new FileLockManager(fullPath, vfsUnix.mTransactionsRoots);
                    } catch (FLTManager.RootNotUniqueException e) {
                        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, e));
                    }
                    synchronized (lockManager.getRootLockDir()) {
                        var res = lockManager.lockRootDir();
                        if (res.isOk()) {
                            // This follows the same lock, record, pause, act, release and commit
                            // order as read, with the delete recorded before VFSUnix.delete runs.
                            tm.pushTransaction(Transaction.delete(f));
                            Lang.sleep(200L, TimeUnit.MILLISECONDS);
                            Result<None, DSErr> applyErr = VFSUnix.delete(f);

                            // A release or commit failure overrides the delete outcome, so the
                            // file may already be gone while the caller receives ProtocolError.
                            try {
                                lockManager.releaseRootDir();
                                tm.commit();
                            } catch (IOException e) {
                                applyErr = Result.err(new DSErr(DSErr.DSErrType.ProtocolError, e));
                            }

                            return applyErr;
                        } else {
                            return Result.err(res);
                        }
                    }
                }
            });
        }
        if (type == DSPathMkDir.class) {
            return Result.ok((T) new DSPathMkDir() {
                @Override
                public Result<None, DSErr> createDirectory(Path fullPath) {
                    final File f = new File(fullPath.join(File.separator));

                    TransactionManager tm = new TransactionManager(fullPath, vfsUnix.mTransactionsRoots);
                    final FileLockManager lockManager;
                    try {
                        lockManager = new FileLockManager(fullPath, vfsUnix.mTransactionsRoots);
                    } catch (FLTManager.RootNotUniqueException e) {
                        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, e));
                    }
                    // a synchronized works between threads, but our algorithm is for cross-instances.
                    synchronized (lockManager.getRootLockDir()) {
                        var res = lockManager.lockRootDir();
                        if (res.isOk()) {
                            // The directory is recorded as a create transaction before
                            // VFSUnix.mkdirs is attempted.
                            tm.pushTransaction(Transaction.create(f));
                            Lang.sleep(200L, TimeUnit.MILLISECONDS);
                            Result<None, DSErr> applyErr = VFSUnix.mkdirs(f);
                            try {
                                lockManager.releaseRootDir();
                                tm.commit();
                            } catch (IOException e) {
                                // Here a release or commit IOException is reported as NotUnique
                                // with the file in the message, not as the ProtocolError used by
                                // read and delete.
                                applyErr = Result.err(new DSErr(DSErr.DSErrType.NotUnique, "error while closing " + f, e));
                            }
                            return applyErr;
                        } else {
                            return Result.err(res);
                        }
                    }
                }
            });
        }
        // Both write abstractions receive the same object, so a plain DSPathWrite request also
        // gets the flush-and-sync-on-close behavior.
        if (type == DSPathWrite.class || type == DSPathWriteFSync.class) {
            return Result.ok((T) new DSPathWriteFSync() {
                @Override
                public <Res> Result<Res, DSErr> write(Path fullPath, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> stream) {
                    File f = new File(fullPath.join(File.separator));

                    TransactionManager tm = new TransactionManager(fullPath, vfsUnix.mTransactionsRoots);
                    final FileLockManager lockManager;
                    try {
                        lockManager = new FileLockManager(fullPath, vfsUnix.mTransactionsRoots);
                    } catch (FLTManager.RootNotUniqueException e) {
                        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, e));
                    }
                    synchronized (lockManager.getRootLockDir()) {
                        var res = lockManager.lockRootDir();
                        // Returning here happens before the try, so the finally below never
                        // releases a lock that was not taken and never commits.
                        if (!res.isOk()) {
                            return Result.err(res);
                        }
                        try {
                            // A missing file is created first, and if createNewFile returns false,
                            // for example because the file appeared in between, the result is
                            // PermissionDenied. An existing file skips creation and is opened
                            // directly.
                            if (!f.exists() ? f.createNewFile() : true) {
                                // Opening the stream truncates any existing content, and this
                                // happens before the write transaction is recorded.
                                FileOutputStream os = new FileOutputStream(f);
                                try {
                                    tm.pushTransaction(Transaction.write(f));
                                    try {
                                        Lang.sleep(200L, TimeUnit.MILLISECONDS);
                                        return stream.apply(os);
                                    } catch (FileNotFoundException e) {
                                        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, e));
                                    } catch (IOException e) {
                                        return Result.err(DSErr.channelIoErr("the consumer failed to apply", e));
                                    }
                                } finally {
                                    // This runs however the consumer exits: it flushes, forces the
                                    // data to disk with sync, then closes. An IOException here
                                    // reaches the outer catch and replaces the consumer's result.
                                    os.flush();
                                    os.getFD().sync();
                                    os.close();
                                }
                            } else {
                                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied));
                            }
                        } catch (IOException e) {
                            // Every IOException from file creation, opening or the flush, sync and
                            // close steps lands here as NotUnique, whatever its actual cause.
                            return Result.err(new DSErr(DSErr.DSErrType.NotUnique, "not a directory " + f, e));
                        } finally {
                            // This always runs once the lock is held. A release failure returns
                            // from inside the finally, discarding the earlier result and skipping
                            // the commit; otherwise the commit runs before the earlier result
                            // reaches the caller.
                            try {
                                lockManager.releaseRootDir();
                            } catch (IOException e) {
                                return Result.err(new DSErr(DSErr.DSErrType.NotUnique, "error while closing " + f, e));
                            }
                            tm.commit();
                        }
                    }
                }
            });
        }
        // Unsupported requests come back as an error result rather than an exception, with the
        // requested class's toString as the message.
        return Result.err(new DSErr(DSErr.DSErrType.AbstractionNotAvailable, type.toString()));
    }

    /**
     * Adapts an iterator over local files to an iterator over DTOs.
     */
    private Iterator<DTO> wrap(Iterator<File> it) {
        // The wrapper keeps no state of its own; its size hint and position come straight from the
        // file iterator.
        return new Iterator<>() {
            @Override
            public Result<Long, DSErr> getSizeHint() {
                return it.getSizeHint();
            }

            @Override
            public Result<DTO, DSErr> getCurrent() {
                // Each call builds a fresh DTO through a new FileAdapter, so repeated calls at one
                // position do not share an object.
                return asDTO(it.getCurrent());
            }

            @Override
            public Result<Long, DSErr> move(long delta) {
                return it.move(delta);
            }

            @Override
            public Result<Iterator<DTO>, DSErr> revalidate() {
                // Returns itself without revalidating the file iterator, so the listing taken when
                // the query ran is never refreshed.
                return Result.ok(this);
            }
        };
    }

    private Result<DTO, DSErr> asDTO(Result<File, DSErr> result) {
        // matchR maps an ok File to its FileAdapter's DTO and forwards an error unchanged through
        // Result::err.
        return result.matchR(file -> Result.ok((new VFSUnix.FileAdapter(vfsUnix, file)).getDTO()), Result::err);
    }
}
