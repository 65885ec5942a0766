/*
 * Serves one data source's reads, listings, deletes, directory creation, moves and thumbnail reads
 * by forwarding them to the virtual file system held by the owning FileSystemDataSource. Id-based
 * operations convert the id to a path and reuse the path-based method, and thumbnail reads reuse
 * the plain path read with a size suffix added to the path. Every file-system call takes its
 * context from getContext, and each try block turns a caught exception into a DSErr via
 * FileSystemDataSource.auto, tagged with the parent's id. Listings hand their entries to the
 * caller's consumer wrapped in a DTOIterator, over either a page-loaded directory or a single
 * entry.
 */
package de.brilaro.go.datasource;

import de.brilaro.cewe.std.Context;
import de.brilaro.cewe.std.Std;
import de.brilaro.cewe.vfs.Blob;
import de.brilaro.cewe.vfs.Entry;
import de.brilaro.cewe.vfs.ResultSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdCreate;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdMkDir;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteFSync;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterIdChildrenEntryType;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeType;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModDsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModDsc;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

class FileSystemTransaction implements DataSourceTransaction,
        DSPathRead, DSPathMkDir, DSPathDelete, DSPathMove, DSPathId,
        DSPathWrite, DSPathWriteFSync, DSIdCreate, DSIdRead,
        DSIdWrite, DSIdDelete, DSIdMkDir, DSQuery, DSImageThumbnails, DSRemote {
    /**
     * The thumbnail read switches on ids 1, 2 and 3 of these mappings to pick a path suffix, so
     * changing an id here means changing that switch too.
     */
    private final static DSImageThumbnails.ThumbnailMapping SMALL_THUMBNAIL = DSImageThumbnails.ThumbnailMapping.createWithId(1);
    private final static DSImageThumbnails.ThumbnailMapping MEDIUM_THUMBNAIL = DSImageThumbnails.ThumbnailMapping.createWithId(2);
    private final static DSImageThumbnails.ThumbnailMapping EXTRA_LARGE_THUMBNAIL = DSImageThumbnails.ThumbnailMapping.createWithId(3);
    /**
     * Owner supplying the file system, capabilities, data source id and context; every operation
     * of this transaction goes through it.
     */
    private final FileSystemDataSource parent;

    public FileSystemTransaction(FileSystemDataSource parent) {
        this.parent = parent;
    }

    /**
     * Hands out this object for any requested type it can be assigned to, such as DSPathRead or
     * DataSourceTransaction, and an invalidAbstraction error for anything else; the unchecked cast
     * holds because of that assignability check.
     */
    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
        if (abstraction.isAssignableFrom(FileSystemTransaction.class)) {
            return Result.ok((T) this);
        }

        return Result.err(DSErr.invalidAbstraction(abstraction));
    }

    /**
     * Delegates to the path overload, so the id's path form names the file that is opened.
     */
    @Override
    public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamConsumer) {
        return this.read(id.toPath(), streamConsumer);
    }

    @Override
    public Result<Capabilities, DSErr> getCapabilities() {
        return Result.ok(this.parent.getCapabilities());
    }

    /**
     * Tries each supported query shape in turn and answers with the first whose master accessor
     * matches; a query matching none yields invalidQuery. Path-children queries and every
     * id-children variant, including the sort, MIME-type and entry-type ones, list the parent
     * directory through getLocalPathChildren, using the parent's segments joined with "/", while
     * path and id lookups return a single entry.
     */
    @Override
    public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> consumer) {
        Optional<QueryByFilterPathChildren.QueryByFilterPathChildrenAccess> access = Queries.getMaster(QueryByFilterPathChildren.class).apply(query);
        if (access.isPresent()) {
            return this.getLocalPathChildren(access.get().getParentPath().join("/"), consumer);
        }

        Optional<QueryByFilterPath.QueryByFilterPathAccess> access2 = Queries.getMaster(QueryByFilterPath.class).apply(query);
        if (access2.isPresent()) {
            // Single-entry lookup: the attributes of the one path are read and wrapped in a
            // one-element iterator, with the parent path taken from getParent() and Path.getRoot()
            // passed to get, so the consumer sees the same iterator shape as for a listing.
            Path p = access2.get().getPath();
            try {
                Entry entry = this.parent.getFileSystem().readAttrs(this.getContext(), p.toString(), null);
                ArrayList<Entry> tmp = new ArrayList<>(1);
                tmp.add(entry);
                return consumer.apply(new DTOIterator(this.parent.getId(), this.parent.context, p.getParent().get(Path.getRoot()), DS.iteratorFrom(tmp)));
            } catch (Exception e) {
                return Result.err(FileSystemDataSource.auto(e, this.parent.getId()));
            }
        }

        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> idChildrenAccess = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
        if (idChildrenAccess.isPresent()) {
            return this.getLocalPathChildren(idChildrenAccess.get().getParentId().join("/"), consumer);
        }

        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> sortLastModAscAccess = Queries.getMaster(QueryByFilterIdChildrenSortLastModAsc.class).apply(query);
        if (sortLastModAscAccess.isPresent()) {
            return this.getLocalPathChildren(sortLastModAscAccess.get().getParentId().join("/"), consumer);
        }

        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> sortLastModDscAccess = Queries.getMaster(QueryByFilterIdChildrenSortLastModDsc.class).apply(query);
        if (sortLastModDscAccess.isPresent()) {
            return this.getLocalPathChildren(sortLastModDscAccess.get().getParentId().join("/"), consumer);
        }

        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> mimeTypeSortLastModDscAccess = Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModDsc.class).apply(query);
        if (mimeTypeSortLastModDscAccess.isPresent()) {
            return this.getLocalPathChildren(mimeTypeSortLastModDscAccess.get().getParentId().join("/"), consumer);
        }

        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> mimeTypeSortLastModAscAccess = Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModAsc.class).apply(query);
        if (mimeTypeSortLastModAscAccess.isPresent()) {
            return this.getLocalPathChildren(mimeTypeSortLastModAscAccess.get().getParentId().join("/"), consumer);
        }


        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> mimeTypeAccess = Queries.getMaster(QueryByFilterIdChildrenMimeType.class).apply(query);
        if (mimeTypeAccess.isPresent()) {
            return this.getLocalPathChildren(mimeTypeAccess.get().getParentId().join("/"), consumer);
        }

        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> entryTypeAccess = Queries.getMaster(QueryByFilterIdChildrenEntryType.class).apply(query);
        if (entryTypeAccess.isPresent()) {
            return this.getLocalPathChildren(entryTypeAccess.get().getParentId().join("/"), consumer);
        }


        // Same single-entry handling as the path lookup above, after converting the id into a
        // path.
        Optional<QueryByFilterId.QueryByFilterIdAccess> idAccess = Queries.getMaster(QueryByFilterId.class).apply(query);
        if (idAccess.isPresent()) {
            Path p = idAccess.get().getId().toPath();
            try {
                Entry entry = this.parent.getFileSystem().readAttrs(this.getContext(), p.toString(), null);
                ArrayList<Entry> tmp = new ArrayList<>(1);
                tmp.add(entry);
                return consumer.apply(new DTOIterator(this.parent.getId(), this.parent.context, p.getParent().get(Path.getRoot()), DS.iteratorFrom(tmp)));
            } catch (Exception e) {
                return Result.err(FileSystemDataSource.auto(e, this.parent.getId()));
            }
        }

        return Result.err(DSErr.invalidQuery(query));
    }

    /**
     * Opens the directory as a result set and wraps it in a PagedEntryIterator, so pages are
     * fetched only as the consumer moves through the entries; the path string is parsed back into
     * a Path to serve as the parent of each DTO. Because the consumer runs inside the try, its
     * exceptions are also mapped to a DSErr.
     */
    private <T> Result<T, DSErr> getLocalPathChildren(String path, Function<Result<T, DSErr>, Iterator<DTO>> consumer) {
        try {
            ResultSet resultSet = this.parent.getFileSystem().readBucket(this.getContext(), path, null);
            Iterator<Entry> entryIterator = new PagedEntryIterator(this.getContext(), resultSet, this.parent.getId());
            return consumer.apply(new DTOIterator(this.parent.getId(), this.parent.context, FileSystemDataSource.parse(path), entryIterator));
        } catch (Exception e) {
            return Result.err(FileSystemDataSource.auto(e, this.parent.getId()));
        }
    }

    /**
     * Every file-system call in this class takes its context from here, asking Std.background()
     * for it each time.
     */
    private Context getContext() {
        return Std.background();
    }

    @Override
    public Result<None, DSErr> delete(Id id) {
        return this.delete(id.toPath());
    }

    @Override
    public <Res> Result<Res, DSErr> write(Id id, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> streamProducer) {
        return this.write(id.toPath(), streamProducer);
    }

    /**
     * Deletion, directory creation and move each make one file-system call with the paths passed
     * as strings, and report success as Result.none().
     */
    @Override
    public Result<None, DSErr> delete(Path path) {
        try {
            this.parent.getFileSystem().delete(this.getContext(), path.toString());
            return Result.none();
        } catch (Exception e) {
            return Result.err(FileSystemDataSource.auto(e, this.parent.getId()));
        }
    }

    @Override
    public Result<None, DSErr> createDirectory(Path path) {
        try {
            this.parent.getFileSystem().mkBucket(this.getContext(), path.toString(), null);
            return Result.none();
        } catch (Exception e) {
            return Result.err(FileSystemDataSource.auto(e, this.parent.getId()));
        }
    }

    @Override
    public Result<None, DSErr> move(Path src, Path dst, DSPathMove.CopyOption... copyOptions) {
        try {
            this.parent.getFileSystem().rename(this.getContext(), src.toString(), dst.toString());
            return Result.none();
        } catch (Exception e) {
            return Result.err(FileSystemDataSource.auto(e, this.parent.getId()));
        }
    }

    /**
     * The finally block closes the blob once the consumer returns or throws, so the stream must be
     * fully used inside the consumer and not kept afterwards; failures from opening or consuming,
     * IOException included, land in the outer catch.
     */
    @Override
    public <Res> Result<Res, DSErr> read(Path src, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamConsumer) {
        try {
            Blob blob = this.parent.getFileSystem().open(this.getContext(), src.toString(), 0, null);
            try {
                return streamConsumer.apply(new BlobInputStream(blob));
            } finally {
                blob.close();
            }
        } catch (Exception e) {
            return Result.err(FileSystemDataSource.auto(e, this.parent.getId()));
        }
    }

    @Override
    public <Res> Result<Res, DSErr> write(Path dst, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> streamProducer) {
        throw new RuntimeException("not implemented");
    }

    /**
     * Picks the smallest size whose bound covers both dimensions, with inclusive bounds: 200x100
     * fails the 160 check but passes 320, giving MEDIUM_THUMBNAIL, while 2000x10 exceeds 1280 and
     * yields none.
     */
    @Override
    public Optional<ThumbnailMapping> mapSize(int targetWidth, int targetHeight) {
        if (targetWidth <= 160 && targetHeight <= 160) {
            return Optional.some(SMALL_THUMBNAIL);
        }

        if (targetWidth <= 320 && targetHeight <= 320) {
            return Optional.some(MEDIUM_THUMBNAIL);
        }

        if (targetWidth <= 1280 && targetHeight <= 1280) {
            return Optional.some(EXTRA_LARGE_THUMBNAIL);
        }

        return Optional.none();
    }

    /**
     * Reads a stored thumbnail by appending ":" and a size suffix to the original path, so id path
     * /photos/a.jpg with mapping id 1 reads /photos/a.jpg:sm; mapping ids other than 1 to 3 give a
     * ResourceNotFound error without touching the file system.
     */
    @Override
    public <Res> Result<Res, DSErr> read(Id id, ThumbnailMapping thumbnailMapping, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamConsumer) {
        String origin = id.toPath().toString();
        String suffix;
        switch ((int) thumbnailMapping.getId()) {
            case 1:
                suffix = "sm";
                break;
            case 2:
                suffix = "m";
                break;
            case 3:
                suffix = "xl";
                break;
            default:
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "invalid thumbnail size"));
        }

        return this.read(Path.parse(origin + ":" + suffix).get(), streamConsumer);
    }
}
