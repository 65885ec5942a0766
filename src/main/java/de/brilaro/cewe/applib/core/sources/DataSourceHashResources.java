/*
 * Resolves content-addressed resources, identified by byte size and MD5 hex digest, to local
 * files, and exposes them as a data source with id "hr". Each resolved file is recorded in a small
 * JSON link file inside the album folder, named "." plus the MD5, which holds the target path and
 * expected size. A lookup first reuses a link whose target still has the recorded length, then
 * searches the app's files directory for a same-size file with a matching MD5, and finally
 * downloads the photo from the "cwcloud" data source into the album folder and writes a new link.
 * A static per-Id lock set serializes work on the same resource across all instances, and
 * HashResourceContext batches this resolution for a list of Ids with aggregated download progress.
 */
package de.brilaro.cewe.applib.core.sources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.cewe.cmp2.photos.PhotosEndpoint;
import de.brilaro.core.io.UtilHash;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.json.JSONTokener;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.log.Log;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import io.Base64;
import io.ByteProgress;
import io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Err;
import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.LockSet;
import std.concurrent.Progress;
import std.datasource.DSErr;
import std.datasource.DSStatic00PublicDeclarations;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTHashMD5;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTVersion;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;

/**
 * Each instance is bound to one pool, used to find the cloud photo source, and to one album
 * folder, where downloads and link files are written.
 */
public final class DataSourceHashResources implements DataSource {

    /**
     * getMD5HashHex rejects any Id whose data source id differs from this value, and the static
     * getLocalId looks the instance up in the global pool under it.
     */
    public static final String ID = "hr";
    /**
     * Shared by every instance and by the static locked(), so threads working on the same Id take
     * turns while opening links, scanning or downloading for it.
     */
    private static final LockSet<Id> sResourceLocks = LockSet.createLockHashSet();
    private final DataSourcePool mPool;
    private final File mAlbumFolder;
    /**
     * Holds a cached file index and is created once per instance, so its one-minute cache belongs
     * to this data source.
     */
    private final FilesystemScanner mScanner;
    private final Context mContext;

    /**
     * Controls how HashResourceContext treats an Id with no valid link: SCAN_FS searches the
     * filesystem index first, while JUST_DOWNLOAD marks the Id for download straight away.
     */
    public enum HRMode {
        SCAN_FS, JUST_DOWNLOAD
    }

    /**
     * Per-Id bookkeeping inside HashResourceContext. The size is parsed once from the Id's first
     * segment, and the status stays UNKOWN until init replaces it.
     */
    private static final class IdResource {
        private final Id mId;
        private final long mSize;
        private IdResourceStatus mStatus;
        private Softlink mSoftlink;

        IdResource(Id id) {
            mId = id;
            mSize = DataSourceHashResources.getSize(id);
            mStatus = IdResourceStatus.UNKOWN;
        }

        /**
         * init calls this exactly once per resource, always with LOCAL_AVAILABLE or NEED_DOWNLOAD,
         * and getBytesToTransfer relies on that.
         */
        void update(Softlink softlink, IdResourceStatus status) {
            mSoftlink = softlink;
            mStatus = status;
        }

        public long getSize() {
            return mSize;
        }

        public IdResourceStatus getStatus() {
            return mStatus;
        }

        public Id getId() {
            return mId;
        }


    }

    /**
     * Takes a snapshot, at construction, of which Ids in a batch are already on disk; later calls
     * report the download size and fetch the missing files. The statuses are fixed by init, and
     * downloadResources does not change them.
     */
    public static final class HashResourceContext {
        private final DataSourceHashResources mParent;
        private final HRMode mMode;
        private final List<IdResource> mIds;

        private HashResourceContext(DataSourceHashResources parent, HRMode mode, List<Id> ids) {
            mParent = parent;
            mMode = mode;
            mIds = init(ids);
        }

        /**
         * Builds the resource list in input order and drops foreign and duplicate Ids. It runs
         * inside the constructor, takes no locks and, in SCAN_FS mode, may hash many files on the
         * calling thread.
         */
        private List<IdResource> init(List<Id> ids) {
            final List<IdResource> res = new ArrayList<>();
            for (Id id : ids) {
                // we are only interested in id's from our parent
                if (!id.getDataSourceId().equals(mParent.getId())) {
                    continue;
                }

                // skip duplicates
                if (contained(id, res)) {
                    continue;
                }

                // try a first softlink
                final Softlink link = Softlink.open(mParent.getAlbumFolder(), getMD5HashHex(id));
                final IdResource idres = new IdResource(id);
                if (link != null && link.validatesNow(id)) {
                    LoggerFactory.getLogger(HashResourceContext.class).info("softlink validates {} -> {}", link.getHash(), link.getLocalPath());
                    idres.update(link, IdResourceStatus.LOCAL_AVAILABLE);
                } else {
                    // related resource is missing, try to restore reference
                    File f = null;
                    try {
                        // autoRefresh is false, so a stale index is rebuilt only when it is empty.
                        // interruptible is false, so the scan ignores the thread's interrupt flag.
                        // In JUST_DOWNLOAD mode no case matches and f stays null.
                        switch (mMode) {
                            case SCAN_FS:
                                f = mParent.getScanner()
                                        .matchMD5(getSize(id), getMD5HashHex(id), false, false);
                                break;
                        }
                    } catch (InterruptedException e) {
                        // f is null
                    }
                    if (f != null) {
                        // The found file becomes the new link target, and saving the link lets
                        // later lookups reuse it without scanning.
                        final Softlink link2 = Softlink.create(f, getMD5HashHex(id));
                        link2.save(mParent.getAlbumFolder());
                        LoggerFactory.getLogger(HashResourceContext.class)
                                .info("softlink recovered {} -> {}", link2
                                        .getHash(), link2.getLocalPath());
                        idres.update(link2, IdResourceStatus.LOCAL_AVAILABLE);
                    } else {
                        LoggerFactory.getLogger(HashResourceContext.class).info("softlink resource missing {} ", getMD5HashHex(id));
                        idres.update(null, IdResourceStatus.NEED_DOWNLOAD);
                    }
                }

                res.add(idres);
            }

            return res;
        }

        private boolean contained(Id id, List<IdResource> res) {
            for (IdResource cur : res) {
                if (cur.getId().equals(id)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sums the sizes encoded in the Ids that are still marked NEED_DOWNLOAD. For example, with
         * Ids of 1000, 2500 and 400 bytes where only the 2500-byte one is local, the result is
         * 1400. Any other status causes a Panic, and init never leaves one.
         */
        public long getBytesToTransfer() {
            long l = 0;
            for (IdResource idres : mIds) {
                switch (idres.getStatus()) {
                    case NEED_DOWNLOAD:
                        l += idres.getSize();
                        break;
                    case LOCAL_AVAILABLE:
                        // omit
                        break;
                    default:
                        throw new Panic();
                }
            }
            return l;
        }

        /**
         * Fetches every resource that init marked NEED_DOWNLOAD, one after another on the calling
         * thread, reporting progress as a single total across the batch.
         */
        public void downloadResources(Progress<ByteProgress> progress) {
            /**
             * Wrap the given progress in order to aggregate delta progress over all
             * resources
             */
            final Progress<ByteProgress> aggregateProgress = new Progress<ByteProgress>() {
                // Set once, when the wrapper is built, from the statuses decided at construction;
                // each published delta then advances this running total.
                private ByteProgress mTotal = ByteProgress.create(getBytesToTransfer());

                @Override
                public void publishProgress(ByteProgress pg) {
                    // Per-chunk deltas from downloadCMP are folded into one total, so the caller
                    // sees combined progress over all files. For example, with a total of 1500, a
                    // first chunk of 1024 bytes yields 1024 of 1500.
                    mTotal = mTotal.transfer(pg.getDelta());
                    if (progress != null) {
                        progress.publishProgress(mTotal);
                    }
                }

                @Override
                public boolean isInterrupted() {
                    // Only the caller's flag is reported; without a caller progress object the
                    // wrapper never reports an interruption.
                    if (progress != null) {
                        return progress.isInterrupted();
                    }
                    return false;
                }
            };

            /**
             * Download all resources which are still needed, double checking each softlink
             * before downloading
             */
            for (IdResource idres : mIds) {
                if (idres.getStatus() != IdResourceStatus.NEED_DOWNLOAD) {
                    continue;
                }
                try {
                    // The Id lock is held across the re-check and the download, so a concurrent
                    // reader does not fetch the same file at the same time; downloadCMP takes this
                    // same Id lock again inside.
                    sResourceLocks.lock(idres.getId());
                    try {
                        // This is re-checked because another thread, or an earlier Id in this
                        // batch with the same digest but a different name segment, may have
                        // written the link since init ran.
                        final Softlink link = Softlink.open(mParent.getAlbumFolder(),
                                getMD5HashHex(idres.getId()));
                        if (link != null && link.validatesNow(idres.getId())) {
                            LoggerFactory.getLogger(getClass())
                                    .info("softlink validates {} -> {}", link.getHash(), link
                                            .getLocalPath());
                            // resource is there, don't unnecessarily update
                        } else {
                            Result<Softlink, DSErr> dlres = mParent
                                    .downloadCMP(idres.getId(), aggregateProgress);
                            // Failures are only logged. The loop continues with the next resource,
                            // and the method returns normally.
                            if (dlres.hasErr()) {
                                LoggerFactory.getLogger(getClass())
                                        .warn("failed to download file {} -> {}", idres.getId(), dlres.getErr().asException());
                            }
                        }
                    } finally {
                        sResourceLocks.unlock(idres.getId());
                    }
                } catch (InterruptedException e) {
                    LoggerFactory.getLogger(HashResourceContext.class)
                            .warn("failed to download {}, was interrupted", idres.getId());
                    // just skip this id
                }

            }

        }

    }

    /**
     * Stores a path and length captured at scan time. matchMD5 filters on this stored length, not
     * on the file's current length.
     */
    private static final class FSEntry {
        private final String mPath;
        private final long mSize;

        public FSEntry(String path, long size) {
            mPath = path;
            mSize = size;
        }

        public long getSize() {
            return mSize;
        }

        public String getPath() {
            return mPath;
        }
    }

    /**
     * Holds a lazily built index of files under the app's files directory, guarded by
     * synchronizing on mEntries. Matching hashes only the files whose size equals the wanted size,
     * which keeps MD5 work low.
     */
    private static final class FilesystemScanner {
        /**
         * Age in milliseconds (60 000 ms, one minute) after which matchMD5 may rebuild the index.
         */
        private static final long LIFETIME = 60 * 1000;
        private final List<FSEntry> mEntries = new ArrayList<>();
        private final Context mContext;
        /**
         * Starts at zero, so the first matchMD5 call always sees a stale index and, because the
         * index is also empty, scans.
         */
        private long mLastUpdated;

        FilesystemScanner(Context context) {
            mContext = context;
        }

        /**
         * Replaces the whole index. Because the list is cleared first, an interrupted scan leaves
         * a partial index and does not advance mLastUpdated.
         */
        private void scan(boolean interruptible) throws InterruptedException {
            synchronized (mEntries) {
                mEntries.clear();
                Logger logger = LoggerFactory.getLogger(getClass());
                logger.info("scanning...");
                long t0 = System.currentTimeMillis();
                File startDir = mContext.getFilesDir();
                if (startDir != null) {

                    // reduce some list to avoid unecessary indexing
                    final File removeDirs[] = new File[] {

                    new File(startDir, "Android")};

                    // listFiles returns null on an I/O error; the index then stays empty but is
                    // still stamped as fresh.
                    File files[] = startDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            boolean ignore = false;
                            for (int i = 0; i < removeDirs.length; i++) {
                                if (f.equals(removeDirs[i])) {
                                    ignore = true;
                                    break;
                                }
                            }
                            if (!ignore) {
                                // insert lists children, so a plain file at this top level adds
                                // nothing; only files inside subdirectories are indexed.
                                insert(f, interruptible);
                            }
                        }
                    }
                }
                mLastUpdated = System.currentTimeMillis();
                logger.info("...scan complete, found {} files, took {}sec", mEntries.size(), (float) (mLastUpdated - t0) / 1000);
            }
        }

        /**
         * Returns the first indexed file whose stored size equals size and whose freshly computed
         * MD5 equals md5hec, ignoring case, or null. The index is rebuilt only when it is older
         * than LIFETIME and is empty or autoRefresh is set. For example, after a scan at 100 000
         * ms, a call at 150 000 ms reuses the index, while a call at 170 000 ms rescans only if
         * the index is empty or autoRefresh is set.
         */
        File matchMD5(long size, String md5hec, boolean autoRefresh, boolean interruptible) throws InterruptedException {
            synchronized (mEntries) {
                if (mLastUpdated + LIFETIME < System.currentTimeMillis()) {
                    if (mEntries.isEmpty() || autoRefresh) {
                        LoggerFactory.getLogger(getClass()).info("file cache out of date");
                        scan(interruptible);
                    }

                }
                for (FSEntry e : mEntries) {
                    if (e.getSize() != size) {
                        continue;
                    }
                    // Each candidate is hashed on every call because no digest is cached, so
                    // repeated lookups for the same size read the same files again.
                    String itemMD5 = UtilHash.getMD5(new File(e.getPath()));
                    // Lower-casing with Locale.US avoids locale-specific case rules, such as
                    // Turkish dotted and dotless i, when comparing hex digests.
                    if (itemMD5.toLowerCase(Locale.US).equals(md5hec.toLowerCase(Locale.US))) {
                        return new File(e.getPath());
                    }
                }
                return null;
            }
        }

        /**
         * Walks the tree depth-first, appending non-directory children and descending into
         * directories unless ignore() holds. When interruptible is set, the interrupt flag is
         * checked once for each directory visited.
         */
        private void insert(File f, boolean interruptible) throws InterruptedException {
            if (f == null) {
                return;
            }
            // isInterrupted does not clear the flag, so the interrupt stays set for the caller.
            if (interruptible) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
            }
            File children[] = f.listFiles();
            if (children == null) {
                return;
            }
            for (File item : children) {
                // Directories that are hidden or carry a .nomedia marker are not descended into.
                if (item.isDirectory() && !ignore(item)) {
                    insert(item, interruptible);
                } else {
                    mEntries.add(new FSEntry(item.getAbsolutePath(), item.length()));
                }
            }
        }

        /**
         * A name starting with "." counts as hidden. The album folder gets a .nomedia marker, so
         * if it lies under the files directory, the walk does not descend into it.
         */
        private boolean ignore(File f) {
            return f.getName().startsWith(".") ||
                    (new File(f, ".nomedia").exists());
        }

    }

    /**
     * Records where the file for one MD5 lives and how long it was when recorded. It is stored as
     * JSON, with "dst" holding the absolute path and "s" the size, in a hidden file named "." plus
     * the MD5 inside the album folder.
     */
    private static final class Softlink {
        private final File mLocalPath;
        private final long mSize;
        private final String mHash;

        private Softlink(File localPath, long size, String md5hexhash) {
            mLocalPath = localPath;
            mSize = size;
            mHash = md5hexhash;
        }

        /**
         * Captures the file's current length, so the link validates only while the file keeps that
         * length.
         */
        static Softlink create(File localPath, String hash) {
            return new Softlink(localPath, localPath.length(), hash);
        }

        /**
         * Any read or parse failure, including a missing link file, is logged and turned into
         * null. The hash comes from the argument, not from the file's contents.
         */
        static Softlink open(File albumFolder, String md5) {
            File f = new File(albumFolder, "." + md5);
            try {
                FileInputStream fin = new FileInputStream(f);
                try {
                    JSONObject root = new JSONObject(new JSONTokener(fin));
                    return new Softlink(new File(root.getString("dst")), root.getLong("s"), md5);
                } finally {
                    fin.close();
                }
            } catch (IOException | JSONException e) {
                LoggerFactory.getLogger(Softlink.class).warn("failed to open softlink: {}", f);
                return null;
            }
        }

        public String getHash() {
            return mHash;
        }

        /**
         * On FileNotFoundException the folder is created and the save is retried once. If the
         * folder already exists, the failure is logged and not retried. All other failures are
         * logged only, so callers get no signal that the link was not written.
         */
        void save(File albumFolder) {
            File f = new File(albumFolder, "." + mHash);
            try {
                // FileOutputStream truncates an existing link file, so saving replaces any earlier
                // target for this hash.
                FileOutputStream fout = new FileOutputStream(f);
                try {
                    JSONObject root = new JSONObject();
                    root.put("dst", mLocalPath.getAbsolutePath());
                    root.put("s", mSize);
                    root.write(fout);
                    return;
                } finally {
                    fout.close();
                }
            } catch (FileNotFoundException e) {
                if (albumFolder.isDirectory()) {
                    LoggerFactory.getLogger(Softlink.class).warn("failed to write softlink: {}", f);
                    return;
                }
                try {
                    Files.mkdirs(albumFolder);
                    save(albumFolder);
                    return;
                } catch (Files.AccessDeniedException e1) {
                    LoggerFactory.getLogger(Softlink.class)
                            .warn("failed to create softlink destination folder: {}", albumFolder);
                }
            } catch (IOException | JSONException e) {
                LoggerFactory.getLogger(Softlink.class).warn("failed to write softlink: {}", f);

            }
        }

        public File getLocalPath() {
            return mLocalPath;
        }

        public long getSize() {
            return mSize;
        }

        /**
         * Validity depends only on the target's current length matching the recorded size. The
         * content is not re-hashed, which keeps this check cheap enough to run before every use.
         */
        public boolean validatesNow(Id id) {
            if (mLocalPath.length() != mSize) {
                return false;
            }
            return true;
        }

    }

    /**
     * The .nomedia marker is created only if the folder already exists; downloadCMP adds it when
     * it has to create the output directory itself.
     */
    public DataSourceHashResources(Context ctx, DataSourcePool pool, File albumFolder) {
        mPool = pool;
        mAlbumFolder = albumFolder;
        mContext = ctx;
        mScanner = new FilesystemScanner(mContext);
        if (albumFolder.exists()) {
            try {
                // createNewFile does nothing and returns false when the marker already exists, so
                // constructing the source again is harmless.
                new File(albumFolder, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.e(DataSourceHashResources.class, "Tagging nomedia failed", e);
            }
        }
    }

    /**
     * Segments are, in order, the size, the literal "md5", the hex digest and an optional file
     * name. getSize reads segment 0 and getMD5HashHex reads segment 2, so this order must not
     * change. Forward slashes in the name become '_'; for example, ("ab12", 2048, "x/y.jpg") gives
     * 2048, md5, ab12, x_y.jpg.
     */
    public Id createMD5Id(String md5hex, long size, String fileName) {
        if (fileName == null) {
            return Id.create(getId(), Long.toString(size), "md5", md5hex);
        } else {
            return Id.create(getId(), Long.toString(size), "md5", md5hex, fileName
                    .replace('/', '_')
                    .replace('\\', '\\'));
        }

    }

    /**
     * Registers an existing file for a digest without scanning. No lock is taken, and the size is
     * read from the file at this moment.
     */
    public void updateLink(String md5hex, File localFile) {
        final Softlink softlink = Softlink.create(localFile, md5hex);
        softlink.save(mAlbumFolder);
    }

    public File getAlbumFolder() {
        return mAlbumFolder;
    }

    /**
     * The whole batch is resolved inside this call, on the calling thread, and in SCAN_FS mode
     * that can mean scanning and hashing files.
     */
    public HashResourceContext createProvider(HRMode mode, List<Id> ids) {
        return new HashResourceContext(this, mode, ids);
    }

    private enum IdResourceStatus {
        UNKOWN, LOCAL_AVAILABLE, NEED_DOWNLOAD
    }

    /**
     * The isolation level is ignored, and the callback runs directly against a new transaction
     * object; nothing is committed or rolled back.
     */
    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel level, Function<Result<T, DSErr>, DataSourceTransaction> doTx) {
        // this source does not provide transactions
        return doTx.apply(new DSHRTransaction());
    }

    /**
     * Holds no state of its own; each abstraction it hands out is a new anonymous object bound to
     * the enclosing source.
     */
    private class DSHRTransaction implements DataSourceTransaction {

        /**
         * Supports only DSIdRead and DSQuery, and any other class yields invalidAbstraction. The
         * unchecked cast to T holds because res is built for the exact class it was compared with.
         */
        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
            Object res = null;
            if (abstraction == DSIdRead.class) {
                res = new DSIdRead() {
                    @Override
                    public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> func) {
                        try {
                            // The lock covers only the resolution of the link; the file is opened
                            // and read after unlocking.
                            sResourceLocks.lock(id);
                            Result<Softlink, DSErr> softlink;
                            try {
                                softlink = provideSoftlink(id);

                            } finally {
                                sResourceLocks.unlock(id);
                            }

                            if (softlink.isOk()) {

                                FileInputStream fin = new FileInputStream(softlink.get()
                                        .getLocalPath());
                                try {
                                    // The stream is closed after func returns, so func must finish
                                    // reading within the call.
                                    return func.apply(fin);
                                } finally {
                                    fin.close();
                                }

                            } else {
                                return Result.castErr(softlink);
                            }
                        } catch (Throwable e) {
                            return Result.err(DSErr.auto(e));
                        }

                    }
                };
            }
            if (abstraction == DSQuery.class) {
                res = new DSQuery() {
                    @Override
                    public Result<Capabilities, DSErr> getCapabilities() {
                        Capabilities.CapabilitiesBuilder caps = Capabilities.CapabilitiesBuilder
                                .declare();
                        caps.addProjection(Capabilities.Cap.guaranteed(DTId.class));
                        caps.addProjection(Capabilities.Cap.guaranteed(DTBlobSize.class));
                        caps.addProjection(Capabilities.Cap.guaranteed(DTHashMD5.class));
                        caps.addProjection(Capabilities.Cap.guaranteed(DTVersion.class));
                        caps.addProjection(Capabilities.Cap.guaranteed(DTLastMod.class));
                        caps.addProjection(Capabilities.Cap.guaranteed(DTLocalFile.class));
                        caps.addProjection(Capabilities.Cap.guaranteed(DTRevision.class));
                        caps.addProjection(Capabilities.Cap.guaranteed(DTEntryType.class));
                        caps.addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default));
                        caps.addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None));
                        caps.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)));
                        return Result.ok(caps.create());
                    }

                    @Override
                    public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> func) {
                        try {
                            Optional<QueryByFilterId.QueryByFilterIdAccess> reader = Queries.getMaster(QueryByFilterId.class)
                                    .apply(query);
                            if (reader.isPresent()) {
                                Id id = reader.get().getId();
                                // An interrupt while waiting here reaches the outer catch. The
                                // RuntimeException catch below covers the wrappers that locked()
                                // throws.
                                sResourceLocks.lock(id);
                                Result<Softlink, DSErr> softlink;
                                try {
                                    softlink = provideSoftlink(id);

                                } catch (RuntimeException e) {
                                    return Result.err(DSErr.auto(e));
                                } finally {
                                    sResourceLocks.unlock(id);
                                }
                                List<DTO> list = new ArrayList<>(1);
                                if (softlink.isOk()) {
                                    list.add(DTO
                                            .define(getId())
                                            .put(DTId.class, new DTId(id))
                                            .put(DTBlobSize.class, new DTBlobSize(getSize(id)))
                                            .put(DTHashMD5.class, new DTHashMD5(getMD5HashHex(id)))
                                            .put(DTVersion.class, new DTVersion((long) getMD5HashHex(id)
                                                    .hashCode()))
                                            .put(DTLastMod.class, new DTLastMod(softlink.get()
                                                    .getLocalPath()
                                                    .lastModified()))
                                            .put(DTLocalFile.class, new DTLocalFile(softlink.get()
                                                    .getLocalPath()))
                                            .put(DTRevision.class, new DTRevision(getMD5HashHex(id)))
                                            .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
                                            .create());
                                }
                                return func.apply(new DSStatic00PublicDeclarations.ListIterator<DTO>(list));
                            } else {
                                // Any query other than QueryByFilterId is rejected here.
                                return Result.err(DSErr.invalidQuery(query));
                            }
                        } catch (InterruptedException e) {
                            return Result.err(DSErr.auto(e));
                        }
                    }

                };
            }
            if (res == null) {
                return Result.err(DSErr.invalidAbstraction(abstraction));
            }
            return Result.ok((T) res);
        }

        /**
         * Runs the full resolution chain used by both abstractions: reuse a valid link, else find
         * a same-size file with a matching MD5 (rescanning if the index is over a minute old, and
         * allowing interruption), else download without progress. It goes through locked(), so it
         * takes the Id lock even though its callers already hold it, and exceptions come back
         * wrapped in RuntimeException.
         */
        private Result<Softlink, DSErr> provideSoftlink(Id id) throws InterruptedException {
            return locked(id, new Callable<Result<Softlink,DSErr>>() {
                @Override
                public Result<Softlink, DSErr> call() throws Exception {
                    Softlink link = Softlink.open(mAlbumFolder, getMD5HashHex(id));
                    if (link != null) {
                        if (link.validatesNow(id)) {
                            LoggerFactory.getLogger(DSHRTransaction.this.getClass())
                                    .info("reused softlink {} -> {}", id
                                            .toDebug(), link.getLocalPath());
                            return Result.ok(link);
                        }
                    }

                    long size = getSize(id);
                    String md5hex = getMD5HashHex(id);
                    File file = mScanner.matchMD5(size, md5hex, true, true);
                    if (file != null) {
                        // we have to update our link file
                        return updateSoftlink(file, md5hex);
                    } else {
                        return downloadCMP(id, null);
                    }

                }
            });
        }

    }

    /**
     * Always returns ok because save failures are only logged, so the returned link may exist only
     * in memory.
     */
    private Result<Softlink, DSErr> updateSoftlink(File file, String md5hex) {
        Softlink softlink = Softlink.create(file, md5hex);
        softlink.save(mAlbumFolder);
        LoggerFactory.getLogger(DataSourceHashResources.class).info("updated softlink {} -> {}", md5hex, file);
        return Result.ok(softlink);
    }

    /**
     * Panics for Ids from any other source; the digest is segment 2, as laid out by createMD5Id.
     */
    public static String getMD5HashHex(Id id) {
        if (!id.getDataSourceId().equals(ID)) {
            throw new Panic("not a correct id: " + id);
        }
        return id.getSegment(2);
    }

    /**
     * Parses segment 0; a non-numeric segment throws NumberFormatException.
     */
    private static long getSize(Id id) {
        return Long.parseLong(id.getSegment(0));
    }

    @Override
    public String getId() {
        return ID;
    }

    private FilesystemScanner getScanner() {
        return mScanner;
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Called only after a download succeeded, and before the link to the new file is written.
     */
    private void notifyFile(File outFile) {
        // notify android about that change
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri uri = Uri.fromFile(outFile);
        intent.setData(uri);
        getContext().sendBroadcast(intent);
    }

    /**
     * Looks up the cloud photo source under the fixed pool id "cwcloud" and casts it to
     * DataSourceCeweMyPhotos, so a source of another type there throws ClassCastException. A
     * missing source maps to ResourceNotFound, and a session error maps to AuthenticationDenied
     * wrapping it.
     */
    private Result<ISession, DSErr> getCMP() {
        final DataSource ds = mPool.getDataSource("cwcloud").asNullable();
        if (ds == null) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the entire CMP datasource is missing"));
        }

        Result<ISession, DSErr> session = ((DataSourceCeweMyPhotos) ds).getSession();

        if (session.hasErr()) {
            return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied, "CMP session is not available {}", session
                    .getErr()));
        }
        return session;
    }

    /**
     * Consults only the existing link: it never scans or downloads and takes no lock, so
     * ResourceNotFound just means there is no valid link right now.
     */
    public Result<File, DSErr> getLocalFile(Id id){
        final Softlink link = Softlink.open(mAlbumFolder, getMD5HashHex(id));
        if (link != null) {
            if (link.validatesNow(id)) {
                LoggerFactory.getLogger(DataSourceHashResources.class).info("reused softlink {} -> {}", id
                        .toDebug(), link.getLocalPath());
                return Result.ok(link.getLocalPath());
            }
        }
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
    }

    /**
     * Maps an hr Id with a valid link to a "mediastore" Id built from the Base64 of the parent
     * directory path and the file name, and otherwise returns the input Id. It reaches the
     * instance through the global pool, and getBytes uses the platform default charset.
     */
    public static Id getLocalId(Id id) {
        DataSource hri = SM.get().getDataSourcePool().getDataSource(DataSourceHashResources.ID).get();
        Result<File, DSErr> file = ((DataSourceHashResources) hri).getLocalFile(id);
        if (file.isOk()) {
            return Id.create("mediastore",
                    Base64.encode(file.get().getParentFile().getAbsolutePath().getBytes()),
                    file.get().getName());
        } else {
            return id;
        }
    }

    /**
     * Runs fn while holding the lock for tmpId and always releases it. Any exception from fn is
     * rethrown wrapped in RuntimeException, and an interrupt while waiting for the lock becomes
     * InterruptedRuntimeException.
     */
    public static <T> T locked(Id tmpId, Callable<T> fn) {
        try {
            sResourceLocks.lock(tmpId);
            try {
                return fn.call();
            } catch (Throwable throwable) {
                throw new RuntimeException(throwable);
            } finally {
                sResourceLocks.unlock(tmpId);
            }
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException(e);
        }
    }

    /**
     * Ensures the digest has a valid link, downloading with progress if not; unlike
     * provideSoftlink, it does not search the filesystem.
     */
    private Result<None, DSErr> ensureLocalResource(Id id, Progress<ByteProgress> progress) {
        return locked(id, new Callable<Result<None, DSErr>>() {
            @Override
            public Result<None, DSErr> call() {

                // first we try a fast pass, if the link is available then we are good to go
                final Softlink link = Softlink.open(mAlbumFolder, getMD5HashHex(id));
                if (link != null) {
                    if (link.validatesNow(id)) {
                        return Result.none();
                    }
                }

                // need to download
                final Result<Softlink, DSErr> download = downloadCMP(id, progress);
                if (download.isOk()) {
                    return Result.none();
                } else {
                    return Result.castErr(download);
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps out a sibling that shares a prefix: /data/album does not contain /data/album2/x.jpg,
     * because that path does not start with "/data/album/". A canonicalization failure counts as
     * outside.
     */
    private static boolean isWithinFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Finds the photo in the cloud by its MD5, streams the download-size image into the album
     * folder, announces the file to the media scanner and records a link to it. Every error
     * becomes a DSErr tagged with the Id. The search and the choice of name happen before the Id
     * lock is taken, and the copy runs under it.
     */
    private Result<Softlink, DSErr> downloadCMP(Id id, final Progress<ByteProgress> progress) {

        Log.d(DataSourceHashResources.class, String.format("Downloading %s", id.toString()));

        String md5hex = getMD5HashHex(id);
        // The session is checked only here; the later getCMP().get() calls fetch it again.
        Result<ISession, DSErr> cmpErr = getCMP();
        if (cmpErr.hasErr()) {
            cmpErr.getErr().setId(id);
            return Result.castErr(cmpErr);
        }
        Result<List<CMPPhoto>, DSErr> photoSearch = getCMP()
                .get()
                .search("md5Hash", md5hex);
        if (photoSearch.hasErr()) {
            // A failed search and an empty result are both reported as ResourceNotFound, and the
            // failed search also wraps the search error.
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, photoSearch.getErr()).setFailedId(id));
        }

        if (photoSearch.get().isEmpty()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound).setFailedId(id));
        }
        final List<CMPPhoto> result = photoSearch.get();

        // assume the first one

        CMPPhoto photo = result.get(0);
        String fileName = getCMP().get().tryGuessOriginalFilename(photo);
        if (fileName == null) {
            // Without a guessed name, the digest plus ".jpg" is used, whatever the photo's actual
            // format.
            fileName = md5hex + ".jpg";
        }

        File outFile = new File(mAlbumFolder, fileName);
        // A guessed name that would resolve outside the album folder, for example through "../",
        // or that names an existing file, is replaced with md5 + ".jpg".
        if (!isWithinFolder(mAlbumFolder, outFile) || outFile.exists()) {
            fileName = md5hex + ".jpg";
            outFile = new File(mAlbumFolder, fileName);
        }

        try {
            sResourceLocks.lock(id);
        } catch (InterruptedException e) {
            return Result.err(DSErr.auto(e).setFailedId(id));
        }
        try {
            FileOutputStream fout = null;
            try {
                // Only when the output directory is missing is it created and the album folder
                // tagged with .nomedia.
                if (!outFile.getParentFile().exists()) {
                    Files.mkdirs(outFile.getParentFile());
                    try {
                        new File(mAlbumFolder, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        Log.e(this.getClass(), "Tagging nomedia failed", e);
                    }
                }

                // When the md5 fallback name already exists, this overwrites that file.
                fout = new FileOutputStream(outFile);

                final FileOutputStream finalFout = fout;
                final Result<None, DSErr> downloadRes = getCMP().get().downloadPhoto(photo,
                        PhotosEndpoint.PhotoSize.SizeDownload,
                        new ExceptionalFunction<Result<None, Err>, InputStream, IOException>() {
                            @Override
                            public Result<None, Err> apply(InputStream inputStream) throws IOException {
                                int l;
                                // Copies in 1024-byte chunks and reports each chunk's length l
                                // through a new ByteProgress, which the aggregating wrapper in
                                // HashResourceContext reads back through getDelta.
                                final byte buf[] = new byte[1024];
                                while ((l = inputStream.read(buf)) != -1) {
                                    finalFout.write(buf, 0, l);
                                    if (progress != null) {
                                        progress.publishProgress(ByteProgress.create(l, 0, 0));
                                    }
                                }
                                return Result.none();
                            }
                        });

                // A download error is rethrown as IOException so that the single catch below turns
                // it into a DSErr; the finally block closes the stream first.
                if (!downloadRes.isOk()) {
                    throw new IOException("Failed to download: " + fileName, downloadRes.getErr()
                            .asException());
                }
            } finally {

                if (fout != null) {
                    fout.close();
                }

            }
            // Reached only after the stream is closed and the download succeeded, so both the
            // media scanner and the new link see the complete file.
            notifyFile(outFile);
            final Result<Softlink, DSErr> updateRes = updateSoftlink(outFile, md5hex);

            return updateRes;
        } catch (IOException e) {
            return Result.err(DSErr.auto(e).setFailedId(id));
        } finally {
            // The Id lock is released on every path, whether the download succeeded or failed.
            sResourceLocks.unlock(id);
        }
    }


}
