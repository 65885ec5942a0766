/*
 * Reads whole blobs into byte arrays and writes byte arrays to a path or an id. Handle overloads
 * unwrap delegate wrappers and dispatch by runtime type. DataSource overloads wrap the call in a
 * Default transaction. In every write overload a null array means delete the entry instead of
 * writing it.
 */
package std.datasource;

import io.Streams;

import std.Lang;
import std.None;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;

class DSStatic10Bytes extends DSStatic09Get {
    public static Result<byte[], DSErr> readBytes(DSHandleLocal ds, Path path) {
        return Lang.match(ds,
                Lang.unmatched(o -> DSStatic00PublicDeclarations.unsupportedInstance(ds)),
                Lang.is(DataSourceTransaction.class, it -> readBytes(it, path)),
                Lang.is(DelegateDataSourceTransaction.class, it -> readBytes(it.getDataSourceTransaction(), path)),
                Lang.is(DataSource.class, it -> readBytes(it, path)),
                Lang.is(DelegateDataSource.class, it -> readBytes(it.getDataSource(), path)));
    }

    public static Result<byte[], DSErr> readBytes(DataSourceTransaction dsTx, Path path) {
        return dsTx.getAbstraction(DSPathRead.class)
                .flatMap(access -> access.read(path, is -> {
                    // When available() is positive it is used as the starting buffer size;
                    // otherwise 4 KiB is used. The number only sizes the buffer and does not limit
                    // how much is read.
                    int estSize = is.available() > 0 ? is.available() : 4 * 1024;
                    var os = new Streams.ByteArrayOutputStream(estSize);
                    Streams.transfer(is, os);
                    // When the estimate exactly matches the data, for example available() gives 10
                    // and 10 bytes arrive, the backing array is returned without a copy. Otherwise
                    // toByteArray produces the result.
                    if (os.getBackingArray().length == os.size()) {
                        return Result.ok(os.getBackingArray());
                    } else {
                        return Result.ok(os.toByteArray());
                    }
                }));
    }

    public static Result<byte[], DSErr> readBytes(DataSource dsTx, Path path) {
        return DS.executeTransaction(dsTx, DataSource.IsolationLevel.Default, tx -> {
            return readBytes(tx, path);
        });
    }

    public static Result<None, DSErr> writeBytes(DSHandleLocal ds, Path path, byte[] bytes) {
        return Lang.match(ds,
                Lang.unmatched(o -> DSStatic00PublicDeclarations.unsupportedInstance(ds)),
                Lang.is(DataSourceTransaction.class, it -> writeBytes(it, path, bytes)),
                Lang.is(DelegateDataSourceTransaction.class, it -> writeBytes(it.getDataSourceTransaction(), path, bytes)),
                Lang.is(DataSource.class, it -> writeBytes(it, path, bytes)),
                Lang.is(DelegateDataSource.class, it -> writeBytes(it.getDataSource(), path, bytes)));
    }

    public static Result<None, DSErr> writeBytes(DataSourceTransaction dsTx, Path path, byte[] bytes) {
        // A null array gives len 0, and the five-argument overload then deletes the path instead
        // of writing.
        return writeBytes(dsTx, path, bytes, 0, bytes == null ? 0 : bytes.length);
    }

    public static Result<None, DSErr> writeBytes(DataSource dsTx, Path path, byte[] bytes) {
        return DS.executeTransaction(dsTx, DataSource.IsolationLevel.Default, tx -> {
            return writeBytes(tx, path, bytes, 0, bytes == null ? 0 : bytes.length);
        });
    }

    public static Result<None, DSErr> writeBytes(DataSource ds, Id id, byte[] bytes) {
        return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, tx -> {
            return writeBytes(tx, id, bytes, 0, bytes == null ? 0 : bytes.length);
        });
    }

    public static Result<None, DSErr> writeBytes(DataSourceTransaction dsTx, Id id, byte[] bytes, int off, int len) {
        // A null array deletes by id through DSIdDelete. In that case off and len are ignored.
        if (bytes == null) {
            return dsTx.getAbstraction(DSIdDelete.class).flatMap(access -> access.delete(id));
        }
        return dsTx.getAbstraction(DSIdWrite.class)
                .flatMap(access -> access.write(id, os -> {
                    // Only the len bytes starting at off are written, and the callback reports no
                    // value.
                    os.write(bytes, off, len);
                    return Result.none();
                }));
    }

    public static Result<None, DSErr> writeBytes(DataSourceTransaction dsTx, Path path, byte[] bytes, int off, int len) {
        // A null array deletes the path through DSPathDelete. Otherwise the given slice becomes
        // the whole new content.
        if (bytes == null) {
            return dsTx.getAbstraction(DSPathDelete.class).flatMap(access -> access.delete(path));
        }
        return dsTx.getAbstraction(DSPathWrite.class)
                .flatMap(access -> access.write(path, os -> {
                    os.write(bytes, off, len);
                    return Result.none();
                }));
    }
}
