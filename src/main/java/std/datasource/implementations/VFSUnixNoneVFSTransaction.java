/*
 * Exposes the local Unix filesystem as a data source transaction. getAbstraction maps each
 * requested capability interface to an anonymous implementation that turns a Path or Id into a
 * java.io.File and mostly delegates to static VFSUnix helpers. Queries are matched against four
 * filter kinds in a fixed order, and the matching Files are passed to the caller's consumer as
 * DTOs through wrap and asDTO. The children provider supplies directory listings and sets a flag
 * that makes asDTO replace each DTO's parent id with an empty id of this VFS. Path-based read,
 * write and delete notify every registered VFSUnix callback afterwards, even if the operation
 * throws; the Id-based variants notify none.
 */
package std.datasource.implementations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdMkDir;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathSubSet;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteFSync;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

class VFSUnixNoneVFSTransaction implements DataSourceTransaction {
    /**
     * Owning VFS. It supplies capabilities, callbacks, the root id used for subsets and parent
     * ids, and the context for FileAdapter.
     */
    private VFSUnix mVfsUnix;
    /**
     * Source of directory listings. Its second argument is a one-element boolean array that it may
     * set to true, signalling that parent ids should be discarded.
     */
    private IProviderLocalChildren mProviderLocalChildren;

    public VFSUnixNoneVFSTransaction(
        VFSUnix vfsUnix,
        IProviderLocalChildren providerLocalChildren
    ) {
        mVfsUnix = vfsUnix;
        mProviderLocalChildren = providerLocalChildren;
    }

    /**
     * Lists the children of path through the provider. On error the consumer is never called and
     * the error is returned. Otherwise the consumer receives a DTO iterator whose parent ids are
     * discarded if the provider raised the flag, and the consumer's result becomes this method's
     * result.
     */
    private <T> Result<T, DSErr> getLocalPathChildren(
        String path,
        Function<Result<T, DSErr>, Iterator<DTO>> consumer
    ) {
        // A one-element array acts as a mutable out-parameter, since Java cannot pass a boolean by
        // reference. It starts false, so if the provider leaves it untouched, parent ids are kept.
        boolean[] alteredId = new boolean[]{false};
        
        Result<List<File>, DSErr> localPathChildrenOrErr =
            mProviderLocalChildren.getLocalPathChildren(path, alteredId);

        if (localPathChildrenOrErr.hasErr()) {
            return Result.err(localPathChildrenOrErr.getErr());
        }

        return consumer.apply(
            wrap(DS.iteratorFrom(localPathChildrenOrErr.get()), alteredId[0])
        );
    }

    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> clazz) {
        // Classes are compared with ==, so only the exact interface class matches; any other class
        // falls through to invalidAbstraction. The unchecked cast to T holds because clazz is the
        // anonymous object's own interface.
        if (clazz == DSQuery.class) {
            return Result.<T, DSErr>ok((T)(new DSQuery() {
                @Override
                public Result<Capabilities, DSErr> getCapabilities() {
                    return Result.ok(mVfsUnix.getCapabilities());
                }

                @Override
                public <T> Result<T, DSErr> withEntries(
                    Query query,
                    Function<Result<T, DSErr>, Iterator<DTO>> consumer
                ) {
                    // Filter kinds are tried in this order: path children, path, id children, id.
                    // The first present Optional wins, so a query matching several kinds is
                    // handled by the earliest branch.
                    Optional<QueryByFilterPathChildren.QueryByFilterPathChildrenAccess> qPathChildren =
                        Queries.getMaster(QueryByFilterPathChildren.class).apply(query);

                    if (qPathChildren.isPresent()) {
                        // Parent path segments are joined with the platform separator, so segments
                        // a and b give "a/b" on Unix.
                        String path = qPathChildren.get().getParentPath().join(File.separator);
                        return getLocalPathChildren(path, consumer);
                    }

                    Optional<QueryByFilterPath.QueryByFilterPathAccess> qPath =
                        Queries.getMaster(QueryByFilterPath.class).apply(query);

                    if (qPath.isPresent()) {
                        Path p = qPath.get().getPath();
                        // A single-path query checks existence before calling the consumer. A
                        // missing file yields ResourceNotFound carrying its absolute path.
                        File file = new File(p.join(File.separator));
                        if (!file.exists()) {
                            return Result.err(
                                new DSErr(
                                    DSErr.DSErrType.ResourceNotFound,
                                    file.getAbsolutePath()
                                )
                            );
                        }

                        // An existing file becomes a one-element iterator. Its parent id is always
                        // kept, because no listing flag applies here.
                        ArrayList<File> v = new ArrayList<>(1);
                        v.add(file);

                        return consumer.apply(
                            wrap(DS.iteratorFrom(v), false)
                        );
                    }

                    Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> qIdChildren =
                        Queries.getMaster(QueryByFilterIdChildren.class).apply(query);

                    if (qIdChildren.isPresent()) {
                        Id id = qIdChildren.get().getParentId();
                        // Id-based queries join segments with a literal "/", while path-based ones
                        // use File.separator. On Unix both are the same character.
                        String path = id.join("/");
                        return getLocalPathChildren(path, consumer);
                    }

                    Optional<QueryByFilterId.QueryByFilterIdAccess> qId =
                        Queries.getMaster(QueryByFilterId.class).apply(query);

                    if (qId.isPresent()) {
                        Id id = qId.get().getId();
                        File file = new File(id.join("/"));

                        if (!file.exists()) {
                            return Result.err(
                                new DSErr(
                                    DSErr.DSErrType.ResourceNotFound,
                                    file.getAbsolutePath()
                                )
                            );
                        }

                        ArrayList<File> v = new ArrayList<>(1);
                        v.add(file);

                        // Any error from the provider call below is ignored. Only the flag
                        // matters, so the single file's DTO loses its parent id exactly when the
                        // provider flags that file's own path.
                        boolean[] alteredId = new boolean[]{false};

                        // only called to fill alteredId; the children themselves are not used
                        mProviderLocalChildren.getLocalPathChildren(file.getPath(), alteredId);

                        return consumer.apply(
                            wrap(DS.iteratorFrom(v), alteredId[0])
                        );
                    }

                    // No supported filter kind matched, so the query is rejected without ever
                    // invoking the consumer.
                    return Result.err(DSErr.invalidQuery(query));
                }
            }));
        }
        else if (clazz == DSPathRead.class) {
            return Result.<T, DSErr>ok((T)(new DSPathRead() {
                @Override
                public <Res> Result<Res, DSErr> read(
                    Path path,
                    ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> consumer
                ) {
                    // The Path is resolved relative to the process working directory unless its
                    // joined form is absolute.
                    File file = new File(path.join(File.separator));
                    try {
                        return VFSUnix.read(
                            file,
                            consumer
                        );
                    }
                    finally {
                        // Runs in finally, so onAfterRead fires whether the read succeeded,
                        // returned an error or threw. Callbacks receive the original Path, not the
                        // File.
                        for (VFSUnix.VFSUnixCallback callback : mVfsUnix.getCallbacks()) {
                            callback.onAfterRead(path);
                        }
                    }
                }
            }));
        }
        else if (clazz == DSPathDelete.class) {
            return Result.<T, DSErr>ok((T)(new DSPathDelete() {
                @Override
                public Result<None, DSErr> delete(Path path) {
                    File file = new File(path.join(File.separator));

                    try {
                        return VFSUnix.delete(file);
                    }
                    finally {
                        // As with read, onAfterDelete fires even when deletion fails or throws.
                        for (VFSUnix.VFSUnixCallback callback : mVfsUnix.getCallbacks()) {
                            callback.onAfterDelete(path);
                        }
                    }
                }
            }));
        }
        else if (clazz == DSPathMkDir.class) {
            return Result.<T, DSErr>ok((T)(new DSPathMkDir() {
                @Override
                public Result<None, DSErr> createDirectory(Path path) {
                    File file = new File(path.join(File.separator));
                    // Unlike read, write and delete, directory creation notifies no callbacks.
                    return VFSUnix.mkdirs(file);
                }
            }));
        }
        else if (clazz == DSPathWrite.class) {
            return Result.<T, DSErr>ok((T)(new DSPathWrite() {
                @Override
                public <Res> Result<Res, DSErr> write(
                    Path path,
                    ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> consumer
                ) {
                    File file = new File(path.join(File.separator));

                    try {
                        return VFSUnix.write(
                            file,
                            consumer
                        );
                    }
                    finally {
                        // onAfterWrite fires after the write returns or throws, whatever its
                        // result.
                        for (VFSUnix.VFSUnixCallback callback : mVfsUnix.getCallbacks()) {
                            callback.onAfterWrite(path);
                        }
                    }
                }
            }));
        }
        else if (clazz == DSPathWriteFSync.class) {
            return Result.<T, DSErr>ok((T)(new DSPathWriteFSync() {
                @Override
                public <Res> Result<Res, DSErr> write(
                    Path path,
                    ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> consumer
                ) {
                    File file = new File(path.join(File.separator));

                    try {
                        // The stream is opened directly instead of going through VFSUnix.write, so
                        // that the finally block can sync the descriptor before returning. A
                        // failure to open, for example a missing parent directory, is caught by
                        // the outer catch.
                        java.io.FileOutputStream channel = new FileOutputStream(
                            new File(path.join(File.separator))
                        );

                        try {
                            return consumer.apply(channel);
                        }
                        catch (IOException ex) {
                            // An IOException thrown by the consumer becomes a channel I/O error.
                            // The finally block still runs before this result is returned.
                            return Result.err(
                                DSErr.channelIoErr(
                                    "the consumer failed to apply",
                                    ex,
                                    "local-fs",
                                    Path.fromFile(file)
                                )
                            );
                        }
                        finally {
                            // flush comes first so that any buffered bytes reach the descriptor
                            // before getFD().sync() forces them to the device. close comes last
                            // because the descriptor is invalid once closed.
                            channel.flush();
                            channel.getFD().sync();
                            channel.close();
                        }
                    }
                    catch (IOException ex) {
                        // Covers failures to open the stream and failures from flush, sync or
                        // close. An exception from the finally block replaces whatever result the
                        // consumer returned.
                        return Result.err(
                            DS.mapDSErr(
                                ex,
                                "failed to write data: " + path,
                                "local-fs",
                                Path.fromFile(file)
                            )
                        );
                    }
                }
            }));
        }
        else if (clazz == DSPathSubSet.class) {
            return Result.<T, DSErr>ok((T)(new DSPathSubSet() {
                @Override
                public Result<DataSource, DSErr> subset(String subSetName, Path path) {
                    // The path becomes an Id rooted at this VFS's id. VFSSubId and VFSSubPath then
                    // present that subtree under subSetName. The result is always ok, and nothing
                    // checks that the path exists.
                    Id id = path.toId(mVfsUnix.getId());

                    VFSSubId vfsSubId = new VFSSubId(subSetName, mVfsUnix, id);
                    return Result.ok(new VFSSubPath(
                        subSetName,
                        vfsSubId,
                        path
                    ));
                }
            }));
        }
        else if (clazz == DSPathMove.class) {
            return Result.<T, DSErr>ok((T)(new DSPathMove() {
                @Override
                public Result<None, DSErr> move(
                    Path source,
                    Path target,
                    DSPathMove.CopyOption... options
                ) {
                    // Both paths are resolved the same way and the copy options pass through
                    // unchanged. Unlike the path read, write and delete operations, a move
                    // notifies no callbacks.
                    File resolvedSource = new File(source.join(File.separator));
                    File resolvedTarget = new File(target.join(File.separator));

                    return VFSUnix.move(resolvedSource, resolvedTarget, options);
                }
            }));
        }
        else if (clazz == DSIdRead.class) {
            return Result.<T, DSErr>ok((T)(new DSIdRead() {
                @Override
                public <Res> Result<Res, DSErr> read(
                    Id id,
                    ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> consumer
                ) {
                    // The Id-based read, delete and write operations join segments with
                    // File.separator and skip the callbacks that their path-based counterparts
                    // fire.
                    File file = new File(id.join(File.separator));
                    return VFSUnix.read(file, consumer);
                }
            }));
        }
        else if (clazz == DSIdDelete.class) {
            return Result.<T, DSErr>ok((T)(new DSIdDelete() {
                @Override
                public Result<None, DSErr> delete(Id id) {
                    File file = new File(id.join(File.separator));
                    return VFSUnix.delete(file);
                }
            }));
        }
        else if (clazz == DSIdMkDir.class) {
            // The anonymous class overrides nothing, so all of its behaviour comes from the
            // interface's default methods.
            return Result.<T, DSErr>ok((T)(new DSIdMkDir() {
            }));
        }
        else if (clazz == DSIdWrite.class) {
            return Result.<T, DSErr>ok((T)(new DSIdWrite() {
                @Override
                public <Res> Result<Res, DSErr> write(
                    Id id,
                    ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> consumer
                ) {
                    File file = new File(id.join(File.separator));
                    return VFSUnix.write(file, consumer);
                }
            }));
        }
        else if (clazz == DSIdMirroredLocalFileSystem.class) {
            return Result.<T, DSErr>ok((T)(new DSIdMirroredLocalFileSystem() {
                @Override
                public Result<File, DSErr> getLocalFile(Id id) {
                    // Always succeeds. The File is only built from the id's segments, with no
                    // existence check.
                    return Result.ok(new File(id.join(File.separator)));
                }
            }));
        }
        else if (clazz == DSPathMirroredLocalFileSystem.class) {
            // Like DSIdMkDir above, this relies entirely on the interface's default methods.
            return Result.<T, DSErr>ok((T)(new DSPathMirroredLocalFileSystem() {
            }));
        }
        // Reached for any class not listed above.
        return Result.err(DSErr.invalidAbstraction(clazz));
    }

    /**
     * Adapts a File iterator to a DTO iterator lazily. Size hint and move delegate unchanged, so
     * positions and counts match the underlying listing one-to-one.
     */
    private Iterator<DTO> wrap(Iterator<File> files, boolean discardParentId) {
        return new Iterator<DTO>() {
            @Override
            public Result<Long, DSErr> getSizeHint() {
                return files.getSizeHint();
            }

            @Override
            public Result<DTO, DSErr> getCurrent() {
                // Converts on every call, so calling getCurrent twice at the same position builds
                // two separate DTOs.
                return asDTO(files.getCurrent(), discardParentId);
            }

            @Override
            public Result<Long, DSErr> move(long diff) {
                return files.move(diff);
            }

            @Override
            public Result<Iterator<DTO>, DSErr> revalidate() {
                // Revalidation rewraps the new File iterator with the same flag, so parent-id
                // discarding survives revalidation. An error is cast through without conversion.
                Result<Iterator<File>, DSErr> revalidateOrErr = files.revalidate();
                if (revalidateOrErr.hasErr()) {
                    return Result.castErr(revalidateOrErr);
                }
                return Result.ok(wrap(revalidateOrErr.get(), discardParentId));
            }
        };
    }

    /**
     * An ok File becomes its FileAdapter DTO. With discardParentId set, that DTO is copied through
     * DTOBuilder and given a DTParentId holding an empty Id of this VFS. An error passes through
     * unchanged.
     */
    private Result<DTO, DSErr> asDTO(Result<File, DSErr> res, boolean discardParentId) {
        return res.matchR(
            (f) -> Result.ok(
                (!discardParentId ? (new VFSUnix.FileAdapter(mVfsUnix, f).getDTO()) : (
                    DTOBuilder.define(
                        new VFSUnix.FileAdapter(mVfsUnix, f).getDTO()
                    ).put(DTParentId.class, new DTParentId(Id.createEmpty(mVfsUnix.getId()))).create()
                ))
            ),
            (err) -> Result.err(err)
        );
    }
}
