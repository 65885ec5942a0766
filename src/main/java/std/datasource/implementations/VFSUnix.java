/*
 * Exposes the local file system as a DataSource. FileAdapter turns a java.io.File into a DTO of
 * path, id, parent, type, size, timestamp and revision attributes. Static helpers delete and
 * create directories, write files copy-on-write with an fsync, read them and move them, all
 * reporting failure as DSErr results. execute hands each task one of two transaction objects, both
 * built once in the constructor and reused for every call. The object also keeps a list of
 * listeners and a list of transaction-root paths.
 */
package std.datasource.implementations;

import io.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdCreate;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdMkDir;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathTransactionRoot;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteFSync;
import std.datasource.cts.Capabilities;
import std.datasource.cts.Capabilities.Cap;
import std.datasource.cts.Capabilities.CapabilitiesBuilder;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

public class VFSUnix implements DataSource {

    /**
     * Listener hooks; each method receives the Path that was affected.
     */
    public interface VFSUnixCallback {
        void onAfterWrite(Path path);

        void onAfterRead(Path path);

        void onAfterDelete(Path path);
    }

    /**
     * A copy-on-write list lets listeners be added or removed while another thread iterates,
     * without a ConcurrentModificationException; getCallbacks returns this live list, so callers
     * register by adding to it.
     */
    private final List<VFSUnixCallback> mCallbacks = new CopyOnWriteArrayList<>();

    List<VFSUnixCallback> getCallbacks() {
        return mCallbacks;
    }

    /**
     * Builds the DTO once, in the constructor, so it is a snapshot of the file's metadata at that
     * moment; later changes to the file do not show in it.
     */
    static class FileAdapter {
        private final DTO mDTO;

        public FileAdapter(DataSource ds, File file) {
            final Path path = createFromFile(ds.getId(), file).toPath();
            final DTOBuilder pb = DTO.define(ds.getId());
            pb.put(DTPath.class, new DTPath(path));
            pb.put(DTLocalFile.class, new DTLocalFile(file));
            pb.put(DTEntryType.class, DTEntryType.fromFile(file));
            pb.put(DTLastMod.class, new DTLastMod(file.lastModified()));
            pb.put(DTId.class, new DTId(Id.create(ds.getId(), path)));
            pb.put(DTDisplayName.class, new DTDisplayName(file.getName()));
            pb.put(DTBlobSize.class, new DTBlobSize(file.length()));

            // A path with no parent, such as the root, simply gets no parent path or parent id.
            if (path.getParent().isPresent()) {
                pb.put(DTParentPath.class, new DTParentPath(path.getParent().get()));
                pb.put(DTParentId.class, new DTParentId(Id.create(ds.getId(), path.getParent().get())));
            }
            long time = file.lastModified();
            long length = file.length();
            // The revision depends only on modification time and length: each long has its high
            // half XORed into its low half, then they are combined as time*31+length. For time
            // 0x10 and length 5 this gives 16*31+5 = 501, which is "1f5". Content that changes
            // while keeping both values keeps the same revision.
            final String revisionStr = Long.toHexString(((time ^ (time >>> 32)) * 31L + (length ^ (length >>> 32))));

            pb.put(DTRevision.class, new DTRevision(revisionStr));

            mDTO = pb.create();
        }

        DTO getDTO() {
            return mDTO;
        }
    }

    /**
     * Both transaction objects are shared by every execute call on this instance.
     */
    private final VFSUnixNoneVFSTransaction mNoneTransaction;
    private final VFSUnixSerializableVFSTransaction mSerializableTransaction;


    /**
     * Only the None transaction gets the children provider; the Serializable one receives just
     * this data source.
     */
    public VFSUnix(IProviderLocalChildren providerLocal) {
        mNoneTransaction = new VFSUnixNoneVFSTransaction(this, providerLocal);
        mSerializableTransaction = new VFSUnixSerializableVFSTransaction(this);
        mTransactionsRoots = new CopyOnWriteArrayList<>();
    }


    /**
     * Walks from the file up through getParentFile, prepending each non-empty name. The root's
     * name is empty and is skipped, so /home/a.txt gives the elements [home, a.txt]. A relative
     * File yields only its relative elements, and a File whose names are all empty gives an empty
     * Id.
     */
    public static Id createFromFile(String sourceId, File file) {
        final LinkedList<String> elements = new LinkedList<>();
        while (file != null) {
            if (file.getName().length() > 0) {
                elements.addFirst(file.getName());
            }
            file = file.getParentFile();
        }
        if (elements.size() == 0) {
            return Id.createEmpty(sourceId);
        }

        String[] elementsArray = new String[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            elementsArray[i] = elements.get(i);
        }

        return Id.create(sourceId, elementsArray);
    }

    /**
     * Uses the fixed source id "none" because only the path part of the Id is kept.
     */
    public static Path createFromFile(File file) {
        return createFromFile("none", file).toPath();
    }

    public VFSUnix() {
        this(new ProviderLocalChildrenVFSUnix());
    }

    /**
     * Deletes depth-first. A missing file counts as success, and the results of the child
     * deletions are ignored. If anything below is left behind, the parent delete fails, and the
     * final exists check then reports ResourceLocked.
     */
    public static Result<None, DSErr> delete(File file) {

        if (!file.exists()) {
            return Result.none();
        }

        if (file.isDirectory()) {

            File[] children = file.listFiles();

            // listFiles returns null on an I/O error, and the directory delete is then still
            // attempted.
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }

            file.delete();
        } else {
            file.delete();
        }

        if (file.exists()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, "unable to delete " + file));
        }

        return Result.none();
    }

    /**
     * An existing directory succeeds at once. Anything else at the path, such as a regular file,
     * is deleted first so the directory can take its place. Deleting a path that does not exist is
     * harmless.
     */
    public static Result<None, DSErr> mkdirs(File file) {

        if (file.isDirectory()) {
            return Result.none();
        }

        file.delete();
        if (file.exists()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, "unable to delete " + file));
        }

        file.mkdirs();
        if (!file.exists()) {
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "unable to create " + file));
        }

        return Result.none();
    }

    /**
     * The consumer may close the wrapper freely; the real stream stays open for the owning method,
     * which closes it itself.
     */
    private static InputStream protect(InputStream is) {
        return new Streams.DelegatedInputStream(is) {
            @Override
            public void close() throws IOException {
                // do nothing
            }
        };
    }

    private static OutputStream protect(OutputStream os) {
        return new Streams.DelegatedOutputStream(os) {
            @Override
            public void close() throws IOException {
                // do nothing
            }
        };
    }


    /**
     * Copy-on-write: the data goes to a temporary UUID-named file in the target's folder and is
     * flushed and fsynced. Any existing target is renamed aside to a second UUID name, the
     * temporary file is renamed onto the target, and the set-aside copy is deleted. Keeping both
     * names in the same folder keeps the renames in one directory. On success the consumer's own
     * result is returned.
     */
    public static <Res> Result<Res, DSErr> write(File file, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> consumer) {

        // A directory at the target is removed recursively, and the result of that removal is
        // ignored.
        if (file.isDirectory()) {
            delete(file);
        }

        final File folder = file.getParentFile();

        // Missing parent directories are created so the temporary file can be opened; the result
        // is not checked here.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        final File dst = new File(folder, UUID.randomUUID().toString());

        try {

            final FileOutputStream fos = new FileOutputStream(dst);

            try {

                final Result<Res, DSErr> consumerResult = consumer.apply(protect(fos));
                // Flush, sync and close run before the consumer's error is examined, so the stream
                // is closed in both cases.
                fos.flush();
                fos.getFD().sync();
                fos.close();

                // A consumer error is raised as an IOException, so the inner catch deletes the
                // temporary file; the existing target has not been touched yet.
                if (consumerResult.hasErr()) {
                    throw new IOException(consumerResult.getErr().asException());
                }

                final File archive = new File(folder, UUID.randomUUID().toString());

                // When the target does not exist, no archive file is created, and the later
                // archive.delete has nothing to remove.
                if (file.exists()) {
                    if (!file.renameTo(archive)) {
                        return Result.err(DSErr.channelIoErrOther("COW: unable pseudo-delete dst: " + file + "->" + archive, "local-fs", Path.fromFile(file)));
                    }
                }

                // On failure the temporary file is removed and the set-aside original is renamed
                // back. If the target had not existed, that rename fails and nothing is restored.
                if (!dst.renameTo(file)) {
                    dst.delete(); // cleanup
                    if (!archive.renameTo(file)) {
                        // hard fail - data is lost
                    }
                    return Result.err(DSErr.channelIoErrOther("COW: unable to complete: " + dst + "->" + file, "local-fs", Path.fromFile(file)));
                }

                // The old contents are dropped only after the new file is in place; the outcome of
                // this delete is ignored.
                archive.delete();

                return consumerResult;
            } catch (IOException e) {
                dst.delete();
                return Result.err(DSErr.channelIoErr("the consumer failed to apply", e, "local-fs", Path.fromFile(file)));
            }
        } catch (IOException e) {
            dst.delete();
            return Result.err(DS.mapDSErr(e, "failed to write data: " + file, "local-fs", Path.fromFile(file)));
        }
    }

    /**
     * Only regular files are read, so a directory or missing path gives ResourceNotFound. The
     * consumer's Result is returned unchanged, and an IOException it throws becomes channelIoErr.
     * An exception from the close in finally replaces any result and reaches the outer catch.
     */
    public static <Res> Result<Res, DSErr> read(File file, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> consumer) {

        if (!file.isFile()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a file: " + file.toString()));
        }

        try {

            FileInputStream fis = new FileInputStream(file);

            try {
                return consumer.apply(protect(fis));
            } catch (IOException e) {
                return Result.err(DSErr.channelIoErr("the consumer failed to apply", e, "local-fs", Path.fromFile(file)));
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            return Result.err(DS.mapDSErr(e, "failed to read data: " + file.getAbsolutePath(), "local-fs", Path.fromFile(file)));
        }
    }

    public static Result<None, DSErr> move(File file, File dst, DSPathMove.CopyOption... options) {

        // A single File.renameTo; any failure, whatever the cause, is reported as
        // PermissionDenied.
        if (file.renameTo(dst)) {
            return Result.none();
        }

        return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "unable to rename/move " + file.toPath().toString() + " to " + dst.toPath().toString()));
    }


    /**
     * Serializable isolation is declared optional; None and every listed query, abstraction and
     * projection are declared guaranteed.
     */
    private final Capabilities mCapabilities = CapabilitiesBuilder.declare()
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPath.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPathChildren.class)))

            .addIsolation(Cap.guaranteed(IsolationLevel.None))
            .addIsolation(Cap.optional(IsolationLevel.Serializable, "only if you have configured a transaction root and your transaction is within that root"))

            .addAbstraction(Cap.guaranteed(DSPathRead.class))
            .addAbstraction(Cap.guaranteed(DSPathMkDir.class))
            .addAbstraction(Cap.guaranteed(DSPathDelete.class))
            .addAbstraction(Cap.guaranteed(DSPathMove.class))
            .addAbstraction(Cap.guaranteed(DSPathId.class))
            .addAbstraction(Cap.guaranteed(DSPathWrite.class))
            .addAbstraction(Cap.guaranteed(DSPathWriteFSync.class))
            .addAbstraction(Cap.guaranteed(DSPathTransactionRoot.class))

            .addAbstraction(Cap.guaranteed(DSIdCreate.class))
            .addAbstraction(Cap.guaranteed(DSIdRead.class))
            .addAbstraction(Cap.guaranteed(DSIdWrite.class))
            .addAbstraction(Cap.guaranteed(DSIdDelete.class))
            .addAbstraction(Cap.guaranteed(DSIdMkDir.class))

            .addProjection(Cap.guaranteed(DTId.class))
            .addProjection(Cap.guaranteed(DTParentId.class))
            .addProjection(Cap.guaranteed(DTPath.class))
            .addProjection(Cap.guaranteed(DTParentPath.class))
            .addProjection(Cap.guaranteed(DTLastMod.class))
            .addProjection(Cap.guaranteed(DTEntryType.class))
            .addProjection(Cap.guaranteed(DTRevision.class))
            .addProjection(Cap.guaranteed(DTDisplayName.class))
            .addProjection(Cap.guaranteed(DTLocalFile.class))
            .addProjection(Cap.guaranteed(DTBlobSize.class))


            .create();

    Capabilities getCapabilities() {
        return mCapabilities;
    }


    /**
     * Thread-safe list of transaction-root paths, empty after construction.
     */
    protected final List<Path> mTransactionsRoots;

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolation, Function<Result<T, DSErr>, DataSourceTransaction> task) {

        // The task runs synchronously on the caller's thread, and its result is returned as is.
        if (isolation == IsolationLevel.None) {
            return task.apply(mNoneTransaction);
        }

        if (isolation == IsolationLevel.Serializable) {
            return task.apply(mSerializableTransaction);
        }

        // Default is served by the None transaction; any other level yields invalidIsolationLevel.
        if (isolation == IsolationLevel.Default) {
            return task.apply(mNoneTransaction);
        }

        return Result.err(DSErr.invalidIsolationLevel(isolation));

    }

    @Override
    public String getId() {
        // The same "local-fs" id is used as the source id of every Id and DTO built by
        // FileAdapter.
        return "local-fs";
    }
}
