/*
 * Copies blob contents and whole directory trees between data sources, and supplies a local
 * java.io.File for an id, filling the pool cache when needed. Each DataSource overload opens a
 * Default-isolation transaction on the source, opens one on the destination inside it, and then
 * calls the transaction overload. Blob copies take a read abstraction from the source and a write
 * abstraction from the destination and pipe one stream into the other, returning the transferred
 * count. Directory copies list entries recursively, then create directories and copy regular files
 * one after another, reporting progress by byte size.
 */
package std.datasource;

import io.IOErr;
import io.Streams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import std.Result;
import std.concurrent.Progress;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.cts.Capabilities;
import std.datasource.implementations.DataSourceCache;

class DSStatic08Copy extends DSStatic07Write {

    public static Result<Long, DSErr> copyBlob(DataSourceTransaction src,
                                               Path srcPath,
                                               DataSourceTransaction dst,
                                               Path dstPath) {
        // The destination stream is opened inside the source read callback, so both streams are
        // open while bytes move. If either abstraction is missing, flatMap returns that error
        // before any stream is opened. The Long is the count returned by Streams.transfer.
        return src.getAbstraction(DSPathRead.class)
                .flatMap(srcAccess -> dst
                        .getAbstraction(DSPathWrite.class)
                        .flatMap(dstAccess ->
                                srcAccess.read(srcPath, srcStream -> dstAccess.write(dstPath, dstStream ->
                                        Result.ok(Streams.transfer(srcStream, dstStream))))));
    }

    public static Result<Long, DSErr> copyBlob(DataSource src,
                                               Path srcPath,
                                               DataSource dst,
                                               Path dstPath) {
        // The destination transaction is nested inside the source transaction, so both are open
        // for the whole copy. The inner copy result is passed out unchanged.
        return DS.executeTransaction(src, DataSource.IsolationLevel.Default, srcTx ->
                DS.executeTransaction(dst, DataSource.IsolationLevel.Default, dstTx ->
                        copyBlob(srcTx, srcPath, dstTx, dstPath)));
    }

    public static Result<Long, DSErr> copyBlob(DataSourceTransaction src,
                                               Id srcId,
                                               DataSourceTransaction dst,
                                               Path dstPath) {
        // Same flow as the path-to-path copy, except that the source is read by Id through
        // DSIdRead instead of by path.
        return src.getAbstraction(DSIdRead.class)
                .flatMap(srcAccess -> dst
                        .getAbstraction(DSPathWrite.class)
                        .flatMap(dstAccess -> srcAccess.read(srcId, src_stream -> {
                            return dstAccess.write(dstPath, dstStream -> {
                                return Result.ok(Streams.transfer(src_stream, dstStream));
                            });
                        })));
    }

    public static Result<Long, DSErr> copyDirectory(DataSource src,
                                                    Path srcPath,
                                                    DataSource dst,
                                                    Path dstPath,
                                                    Progress<Float> progress) {
        return DS.executeTransaction(src, DataSource.IsolationLevel.Default, srcTx ->
                DS.executeTransaction(dst, DataSource.IsolationLevel.Default, dstTx ->
                        copyDirectory(srcTx, srcPath, dstTx, dstPath, progress)));
    }

    public static Result<Long, DSErr> copyDirectory(DataSourceTransaction src,
                                                    Path srcPath,
                                                    DataSourceTransaction dst,
                                                    Path dstPath,
                                                    Progress<Float> progress) {
        var dtos = new ArrayList<DTO>();
        // listRecursive fills dtos with the entries under srcPath. If listing fails, the method
        // returns before any directory is created or any blob is copied.
        var list_result = listRecursive(src, srcPath, dtos);
        if (list_result.hasErr()) {
            return Result.castErr(list_result);
        }
        // maxSize is the progress denominator: the sum of DTBlobSize over all listed entries, with
        // entries that have no size counted as 0.
        long maxSize = 0;
        for (var dto : dtos) {
            maxSize += dto.get(DTBlobSize.class, 0L);
        }
        long currentSize = 0;
        for (var dto : dtos) {
            var entryTypeRes = dto.getAbstraction(DTEntryType.class);
            if (entryTypeRes.hasErr()) {
                return Result.castErr(entryTypeRes);
            }
            var pathRes = dto.getAbstraction(DTPath.class);
            if (pathRes.hasErr()) {
                return Result.castErr(pathRes);
            }

            // The destination path is built by taking the entry's path relative to srcPath and
            // merging it onto dstPath, so the source tree shape is kept under dstPath.
            var targetPath = Path.merge(dstPath, pathRes.get().getValue().relativeTo(srcPath));

            // Only Regular entries are copied as blobs. Every other entry type goes to the else
            // branch and is created as a directory on the destination.
            if (entryTypeRes.get().getValue() == DTEntryType.EntryType.Regular) {
                var result = copyBlob(src, pathRes.get().getValue(), dst, targetPath);
                if (result.hasErr()) {
                    // The first failing blob copy ends the loop and its error is returned. Entries
                    // copied before it are not revisited.
                    return result;
                }

                // Worked example for progress: with two files of sizes 100 and 300, maxSize is
                // 400, so progress is 0.25 after the first file and 1.0 after the second.
                currentSize += dto.get(DTBlobSize.class, 0L);
                if (progress != null) {
                    float currentProgress = currentSize / (float) maxSize;
                    progress.publishProgress(currentProgress);
                    // Interruption is checked only after a regular file finishes, and only when a
                    // progress object was supplied. It is reported as an Io channel error of type
                    // Interrupt.
                    if (progress.isInterrupted()) {
                        return Result.err(new DSErr(DSErr.DSErrType.ChannelError, new DSErr.DSChannelErr(DSErr.DSChannelErrType.Io, new IOErr(IOErr.IOErrType.Interrupt))));
                    }
                }
            } else {
                var result = dst.getAbstraction(DSPathMkDir.class)
                        .flatMap(_it -> _it.createDirectory(targetPath));
                if (!result.isOk())
                    return Result.castErr(result);
            }

        }

        // The returned total is the sum of DTBlobSize values of the copied files, not the byte
        // counts that copyBlob returned.
        return Result.ok(currentSize);
    }

    public static File provideLocalFile(DataSourcePool pool, Id id) throws IOException {
        {
            // try to resolve the file directly
            var dataSource = pool.getDataSource(id);
            if (dataSource.isPresent()) {
                // First route: if the id's own data source provides DSIdMirroredLocalFileSystem
                // and gives a file, that file is returned without copying. Any error on this route
                // falls through to the cache route.
                var localFileRes = DS.executeTransaction(dataSource.get(), DataSource.IsolationLevel.Default, tx -> {
                    return tx.getAbstraction(DSIdMirroredLocalFileSystem.class)
                            .flatMap(_it -> _it.getLocalFile(id));
                });
                if (localFileRes.isOk()) return localFileRes.get();
            }
        }

        // From this point a cache is required, and its capabilities must guarantee the DTLocalFile
        // projection, because the result is read from that projection. Each missing piece throws
        // IOException.
        var cacheRes = pool.getCache();
        if (!cacheRes.isPresent()) {
            throw new IOException("expected to have a cache");
        }
        var cachedCaps = DS.getCapabilities(cacheRes.get());
        if (cachedCaps.hasErr())
            throw new IOException("caps missing");

        if (!cachedCaps.get().hasProjection(Capabilities.AvailabilityCategory.Guaranteed, DTLocalFile.class)) {
            throw new IOException("the cache needs to guarantee DTLocalFile");
        }
        var path = DataSourceCache.getCachePath(id, DataSourceCache.CacheElement.Blob);
        var dto = DS.get(cacheRes.get(), path);
        // A cache entry already stored at the blob cache path is returned at once. assertOk
        // expects that entry to carry DTLocalFile.
        if (dto.isOk()) {
            return dto.get().get(DTLocalFile.class).assertOk().get();
        }

        // copy the blob into the cache
        var srcDataSource = pool.getDataSource(id);
        if (!srcDataSource.isPresent()) {
            throw new IOException("expected to have a data source for the id");
        }
        // The source transaction is the outer one and the cache transaction is nested inside it.
        // The blob is copied by id into the cache path computed above.
        var result = DS.executeTransaction(srcDataSource.get(), DataSource.IsolationLevel.Default, tx -> {
            return cacheRes.get().execute(DataSource.IsolationLevel.Default, cacheTx -> {
                return copyBlob(tx, id, cacheTx, path);
            });
        });

        if (result.hasErr()) {
            // The id is attached only when the error has neither an id nor a data source id, so
            // context set by deeper calls is kept.
            if (!result.getErr().getId().isPresent() && !result.getErr().getDataSourceId().isPresent()) {
                result.getErr().setId(id);
            }
            throw new IOException(result.getErr().asException());
        }

        // After a successful copy the entry is read from the cache again. The unchecked get calls
        // rely on the copy having created it.
        return DS.get(cacheRes.get(), path).get().get(DTLocalFile.class).assertOk().get();
    }
}
