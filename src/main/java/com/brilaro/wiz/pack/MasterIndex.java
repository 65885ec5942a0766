/*
 * Maps node hashes to the pack file and in-pack location that hold them, kept in one index file
 * made of a fixed header, a hash table of fixed-size slots, a file offset table, and an append
 * area that holds both overflow chain entries and pack name records. MasterIndex is the public
 * face: it opens the file through an IndexEngine in one of several I/O modes, rebuilds it by
 * scanning pack files under a root folder when loading fails or a pending flag is found, and
 * answers a full table by doubling both tables. IndexEngine owns the open handle and all cursor
 * movement, guarding them with one lock. A counter and a sibling flag file bracket modifications,
 * so an interrupted modification forces a rebuild on the next open. Start and stop calls must
 * balance, whether made by the caller or by put itself.
 */
package com.brilaro.wiz.pack;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.VisitResult;
import com.brilaro.wiz.exception.CorruptedMasterIndexException;
import com.brilaro.wiz.node.NodeIndex;

import io.BufferedRandomAccess;
import io.Files;
import io.RandomAccess;
import io.RandomAccessArray;
import io.RandomAccessUninterruptible;
import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.ExceptionalFunction;
import std.Panic;
import std.ThreadSafe;
import std.concurrent.Progress;
import std.datasource.abstractions.dao.Path;

/**
 * A MasterIndex transforms a global hash to a pack entry.
 * <p>
 * File layout (format version 1):
 * <pre>
 * {@link DataOutput#write(byte[])} - Magic             (4 byte)
 *
 * {@link DataOutput#writeInt(int)} - Version           (4 byte)
 *
 * {@link DataOutput#writeLong(long)} - transaction     (8 byte)
 * {@link DataOutput#writeLong(long)} - transactionEnd  (8 byte)
 *
 * {@link DataOutput#writeLong(long)} - nodesSize       (8 byte) // hash table size
 * {@link DataOutput#writeInt(int)} - filesSize         (4 byte) // file table size
 *
 * /// statistics
 * {@link DataOutput#writeLong(long)} - nodesCount      (8 byte)
 * {@link DataOutput#writeInt(int)} - filesCount        (4 byte)
 *
 * /// hmap table: open addressing with chaining
 * [nodesSize x {
 *      {@link DataOutput#writeByte(int)} - active        (1 byte) // 0 marks an empty slot
 *      hash                                              (size of the configured hash algorithm)
 *      {@link DataOutput#writeByte(int)} - nodeType      (1 byte)
 *      {@link DataOutput#writeByte(int)} - flags         (1 byte)
 *      {@link DataOutput#writeLong(long)} - offset       (8 byte)
 *      {@link DataOutput#writeInt(int)} - fileIdx        (4 byte)
 *      {@link DataOutput#writeLong(long)} - nextNodeOffset (8 byte) // 0 if end of chain
 * }]
 * // here begins the file map, more specifically each entry stores the absolute offset of the fpack entry
 * [filesSize x {
 * {@link DataOutput#writeLong(long)} - offset           (8byte)
 * }]
 *
 * // pack file entries, appended at the end of data
 * [* {
 * {@link DataOutput#writeUTF(String)} - path            (at least 2 bytes)
 * {@link DataOutput#writeLong(long)} - size             (8byte)
 * }]
 * </pre>
 */
public final class MasterIndex implements Destroyable {
    /**
     * Written first by clear and compared byte for byte by load; any other four bytes make load
     * report Damaged.
     */
    private static final byte[] MAGIC = new byte[]{'w', 'i', 'd', 'x'};
    /**
     * All storage work is delegated here; rebuild also synchronizes on this object, which is a
     * different monitor from the engine's internal lock.
     */
    private final AccessEngine engine;
    private final Options options;
    /**
     * Copied from the options once at construction; chooses in rebuild between filling a separate
     * RWA-opened index and clearing and refilling the current engine in place.
     */
    private boolean inMemoryRebuild;

    /**
     * The checks short-circuit in order: with checkDamaged true, load() runs first and a Damaged
     * result triggers a rebuild without consulting the pending flag; only after a successful load
     * does the pending flag decide. With both flags false, as rebuild uses for its temporary
     * index, the engine stays unloaded until clear() is called on it.
     */
    private MasterIndex(Options options, AccessEngine engine, File root, boolean checkDamaged, boolean checkPending) throws IOException {
        this.engine = engine;
        this.options = options;
        this.inMemoryRebuild = options.isMasterIndexInMemoryRebuild();

        if ((checkDamaged && engine.load() == LoadResult.Damaged) || (checkPending && engine.isPending())) {
            // index is damaged or an unfinished modification was detected
            LoggerFactory.getLogger(MasterIndex.class).warn("failed to load index, rebuilding folder... {}", root);
            // A null root here makes rebuild only reset the tables to their configured initial
            // sizes.
            rebuild(root);
        }
    }

    /**
     * Opens an index at the given location.
     *
     * @param options the configuration.
     * @param dst     location of index
     * @param root    root from where to rebuild if something is wrong
     * @throws IOException any io/os error
     */
    public static MasterIndex open(Options options, File dst, File root) throws IOException {

        // The modes differ only in how the index file handle is opened; all four construct the
        // index with both checks on, so a damaged index or a leftover pending flag leads to a
        // rebuild from root before the index is returned.
        switch (options.getMasterIndexMode()) {
            case ON_DISK: {
                IndexEngine engine = new IndexEngine(options, dst, target -> {
                    return Streams.openRandomAccessFile(target, Streams.OpenMode.RWU);
                });
                return new MasterIndex(options, engine, root, true, true);
            }
            case IN_MEMORY: {
                IndexEngine engine = new IndexEngine(options, dst, target -> {
                    return Streams.openRandomAccessFile(target, Streams.OpenMode.RWA);
                });
                return new MasterIndex(options, engine, root, true, true);
            }
            case MMAP: {
                IndexEngine engine = new IndexEngine(options, dst, target -> {
                    return Streams.openRandomAccessFile(target, Streams.OpenMode.RWMP);
                });
                return new MasterIndex(options, engine, root, true, true);
            }
            case ON_DISK_MEM_PAGING: {
                IndexEngine engine = new IndexEngine(options, dst, target -> {
                    // The paging mode wraps an RWU handle in a BufferedRandomAccess, so a buffer
                    // sits between the engine and the file.
                    return new BufferedRandomAccess(Streams.openRandomAccessFile(target, Streams.OpenMode.RWU)); // we add our own buffered I/O layer
                });


                return new MasterIndex(options, engine, root, true, true);
            }
            default:
                // Reached for any mode value not handled by the cases above.
                throw new Panic();
        }
    }

    /**
     * Marks the beginning of a logical transaction. Nested modifications are simply counted. When the first
     * modification is started, the pending flag is written to the disk in order to signal that a broken index needs
     * a rebuild. {@link #stopModification()} removes that flag, if the modification counter is balanced, which means
     * that the counter reaches zero. If a crash happens before the counter has reached 0, the pending flag remains on
     * disk and {@link #open(Options, File, File)} rebuilds the index by a folder traversal again.
     */
    public void startModification() throws IOException {
        // The profiler is stopped in the finally block even if creating the pending flag throws.
        options.getProfiler().start(MasterIndex.class, "startModification()");
        try {
            engine.startModification();
        } finally {
            options.getProfiler().stop();
        }
    }

    /**
     * Marks the end of a logical transaction. Throws if the modifications are unbalanced.
     */
    public void stopModification() throws IOException {
        // Not profiled, unlike startModification; a Panic from the engine signals more stops than
        // starts.
        engine.stopModification();
    }

    /**
     * Rebuilds the whole index.
     */
    public void rebuild(File root) throws IOException {
        // Passes no progress sink, so no progress is published.
        rebuild(root, null);
    }

    /**
     * Rebuilds the whole index.
     */
    public void rebuild(File root, Progress<Float> progress) throws IOException {
        // The whole rebuild holds the engine's monitor and runs inside one modification, so the
        // pending flag is set from here until the closing stopModification.
        synchronized (engine) {
            startModification();
            if (inMemoryRebuild) {
                // Without a root there is nothing to scan, so the tables are only reset and the
                // modification closed before returning early.
                if (root == null) {
                    engine.clear(options.getIndexInitialNodes(), options.getIndexInitialFiles());
                    stopModification();
                    return;
                }

                long nodes;
                int files;
                // reuse the current table sizes if the index is loaded
                if (engine.isReady()) {
                    boolean failure = false;
                    IndexStats stats = null;
                    try {
                        stats = engine.getStats();
                    } catch (Exception e) {
                        LoggerFactory.getLogger(getClass()).warn("failed to determine stats for progress", e);
                        failure = true;
                    }

                    if (failure) {
                        nodes = options.getIndexInitialNodes();
                        files = options.getIndexInitialFiles();
                    } else {
                        nodes = stats.nodesSize;
                        files = stats.filesSize;
                    }
                } else {
                    nodes = options.getIndexInitialNodes();
                    files = options.getIndexInitialFiles();
                }

                // The current handle must be released before a second engine opens the same index
                // file; unload keeps the engine usable, so load() can reopen it after the rebuild.
                engine.unload(); // close

                IndexEngine fastEngine = new IndexEngine(options, engine.getIndexFile(), target -> {
                    return Streams.openRandomAccessFile(target, Streams.OpenMode.RWA);
                });

                // Both checks are off, so constructing this index neither loads nor rebuilds; the
                // clear below writes a fresh header and leaves its engine ready for puts.
                MasterIndex fastIndex = new MasterIndex(options, fastEngine, root, false, false);

                fastIndex.engine.clear(nodes, files);
                // Pack names are stored relative to the root's parent, so each name includes the
                // root folder's own name as its first part.
                File rootDir = root.getParentFile();
                // The recursive listing also yields directories; they are skipped for indexing but
                // still count toward progress.
                List<File> children = Files.listRecursive(root);
                for (int i = 0; i < children.size(); i++) {
                    File f = children.get(i);
                    if (f.isFile()) {
                        FPack fpack = FPack.create(rootDir, f);
                        try {
                            Iterable<NodeIndex.IndexEntry> entries = NodeIndex.read(options, f);
                            for (NodeIndex.IndexEntry entry : entries) {
                                // Transactions are off per entry because the whole rebuild already
                                // sits inside one modification.
                                fastIndex.put(fpack, entry, false);
                            }
                        } catch (IOException e) {
                            // A pack that cannot be read is logged and skipped; entries put before
                            // the failure remain in the index.
                            LoggerFactory.getLogger(getClass()).warn("failed to index pack file: {}. Reason: ", f, e);
                        }
                    }

                    if (progress != null) {
                        // Progress is the share of listed paths already passed, so with 4 children
                        // it reports 0, 0.25, 0.5 and 0.75 and never reaches 1.
                        progress.publishProgress(i / (float) children.size());
                    }
                }
                // Closing the temporary index syncs it when fsync is enabled and releases its
                // handle before the original engine reloads the file.
                fastIndex.close(); // sync and release
                // reload index again
                if (engine.load() != LoadResult.Ok) {
                    // should not happen
                    throw new IOException("failed to rebuild index");
                }

            } else {
                // inline rebuild of the index from folder
                engine.clear(options.getIndexInitialNodes(), options.getIndexInitialFiles());

                // The in-place path clears first, so a null root still leaves an empty index of
                // the configured initial size.
                if (root == null) {
                    stopModification();
                    return;
                }


                File rootDir = root.getParentFile();
                List<File> children = Files.listRecursive(root);
                for (int i = 0; i < children.size(); i++) {
                    File f = children.get(i);
                    if (f.isFile()) {
                        FPack fpack = FPack.create(rootDir, f);
                        try {
                            Iterable<NodeIndex.IndexEntry> entries = NodeIndex.read(options, f);
                            for (NodeIndex.IndexEntry entry : entries) {
                                // Entries go straight into this engine; if a table fills, put
                                // rebalances it in the middle of the scan.
                                put(fpack, entry, false);
                            }
                        } catch (IOException e) {
                            LoggerFactory.getLogger(getClass()).warn("failed to index pack file: {}. Reason: ", f, e);
                        }
                    }

                    if (progress != null) {
                        progress.publishProgress(i / (float) children.size());
                    }
                }
            }
            // Balances the startModification at the top, removing the pending flag once no other
            // modification is open.
            stopModification();
        }
    }

    /**
     * Registers the entry's pack by name and size and stores the entry in the hash table. When the
     * engine reports depletion, both tables are doubled, for example 1024 slots and 64 files
     * becoming 2048 and 128, and the put is retried through a recursive call that makes its own
     * start and stop, so the modification counter stays balanced. With withTransactions false, the
     * caller brackets the call.
     */
    public void put(FPack fpack, NodeIndex.IndexEntry entry, boolean withTransactions) throws IOException {
        options.getProfiler().start(MasterIndex.class, "put(FPack,IndexEntry,boolean)");
        try {
            if (withTransactions) {
                startModification();
            }
            try {
                engine.put(entry, fpack.getName(), fpack.getSize());
            } catch (DepletedException e) {
                LoggerFactory.getLogger(getClass()).warn("MasterIndex depleted, need rebuild...");
                // Doubling both capacities meets rebalance's rule that each new size be strictly
                // larger than the current one.
                engine.rebalance(engine.getSizeNodesTable() * 2L, engine.getSizeFilesTable() * 2);
                IndexStats indexStats = getStats();
                LoggerFactory.getLogger(getClass()).warn("hashtable rebalanced ({}/{} nodes)", indexStats.nodesCount, indexStats.nodesSize);
                put(fpack, entry, withTransactions);
            }

            if (withTransactions) {
                stopModification();
            }
        } finally {
            options.getProfiler().stop();
        }

    }

    /**
     * Resolves the hash through the engine and pairs the stored location with its pack; returns
     * null when neither the slot nor its chain carries the hash. If several packs hold the same
     * hash, the first one found on the chain wins.
     */
    public FPackEntry get(Hash hash) throws IOException {
        HMapTableEntry entry = engine.get(hash);
        if (entry == null) {
            return null;
        }

        return new FPackEntry(engine.getFile(entry), entry.asEntry());
    }

    /**
     * Delegates to the engine, which syncs when fsync is enabled and releases the handle; later
     * lookups fail the engine's state check.
     */
    public void close() throws IOException {
        engine.close();
    }

    /**
     * Returns a fresh snapshot that includes a full scan of every slot and chain, so its cost
     * grows with the table size.
     */
    public IndexStats getStats() throws IOException {
        return engine.getStats();
    }

    /**
     * Closes the index and logs any failure.
     */
    @Override
    public void destroy() {
        // The IOException is logged and swallowed, so destroy can be used in cleanup paths that
        // declare no checked exceptions.
        try {
            close();
        } catch (IOException e) {
            LoggerFactory.getLogger(MasterIndex.class).warn("failed to destroy: ", e);
        }
    }

    /**
     * Ok marks the engine loaded; Damaged leaves it unloaded and, from the constructor, triggers a
     * rebuild.
     */
    enum LoadResult {
        Ok, // index loaded, considered to be healthy
        Damaged; // index damaged, something does not fit in the expectations
    }

    // (byte)active :: (byte[])hash :: (byte)type :: (byte)flags :: (long)offset :: (int)fileIdx :: (long)nextNodeOffset
    final static class HMapTableEntry {

        private final byte EMPTY_FLAGS = 0;
        private final int FLAG_DELETED = 0;
        /**
         * Instances are immutable; changing a chain link means building a copy with
         * setNextNodeOffset and writing it back over the old bytes.
         */
        final Hash hash;
        final NodeType type;
        final byte flags;
        final long offset;
        final int fileIndex;
        /**
         * File position of the next chain entry in the append area; zero ends the chain, and
         * position zero always holds the header, never an entry.
         */
        final long nextNodeOffset;
        final byte active;


        /**
         * Used by read and setNextNodeOffset; active is derived from fileIndex, so a negative file
         * index produces an entry that is written as an empty slot.
         */
        private HMapTableEntry(Hash hash, NodeType type, long offset, byte flags, int fileIndex, long nextNodeOffset) {
            this.hash = hash;
            this.type = type;
            this.flags = flags;
            this.offset = offset;
            this.fileIndex = fileIndex;
            this.nextNodeOffset = nextNodeOffset;
            this.active = (byte) (fileIndex >= 0 ? 1 : 0);
        }

        /**
         * Builds the entry that put writes, taking hash, type, offset and flags from the pack's
         * own index entry.
         */
        public HMapTableEntry(NodeIndex.IndexEntry entry, int fileIndex, long nextNodeOffset) {
            this.hash = entry.getHash();
            this.type = entry.getType();
            this.offset = entry.getOffset();
            this.flags = entry.getFlags();
            this.fileIndex = fileIndex;
            this.nextNodeOffset = nextNodeOffset;
            this.active = (byte) (fileIndex >= 0 ? 1 : 0);
        }

        public Hash getHash() {
            return hash;
        }

        /**
         * Returns a copy with only the link replaced; put uses it when appending to the end of a
         * chain.
         */
        HMapTableEntry setNextNodeOffset(long offset) {
            return new HMapTableEntry(hash, type, this.offset, flags, fileIndex, offset);
        }

        long getNextNodeOffset() {
            return nextNodeOffset;
        }

        int getFileIndex() {
            return fileIndex;
        }

        /**
         * Field order and widths must match read and bytesPerTableEntry: one active byte, the
         * hash, then 22 more bytes, for example 55 bytes in total with a 32-byte hash.
         */
        public void write(DataOutput out) throws IOException {
            out.writeByte(active);
            Streams.writeBytes(out, hash);
            out.writeByte(type.getId());
            out.writeByte(flags);
            out.writeLong(offset);
            out.writeInt(fileIndex);
            out.writeLong(nextNodeOffset);
        }

        public static HMapTableEntry read(Options options, DataInput in) throws IOException {
            // An empty slot still consumes a full entry width, the hash size plus 22 bytes after
            // the active byte, so a scan through the table stays aligned on slot boundaries.
            boolean notnull = in.readByte() != 0;
            if (!notnull) {
                // consume but skip whole entry
                in.skipBytes(options.getHashAlgorithm().getSize() + 1 + 1 + 8 + 4 + 8);
                return null;
            }

            // Active entries are decoded in write order; the type byte is mapped back through
            // NodeType.fromId.
            byte[] hash = new byte[options.getHashAlgorithm().getSize()];
            in.readFully(hash);
            NodeType type = NodeType.fromId(in.readByte());
            byte flags = in.readByte();
            long offset = in.readLong();
            int fileIndex = in.readInt();
            long nextNodeOffset = in.readLong();

            return new HMapTableEntry(new Hash(hash), type, offset, flags, fileIndex, nextNodeOffset);
        }

        /**
         * Drops the pack and chain information, keeping only what the pack's own index records.
         */
        public NodeIndex.IndexEntry asEntry() {
            return new NodeIndex.IndexEntry(hash, type, offset, flags);
        }
    }

    /**
     * Filled only by IndexEngine.getStats; the fields are private, so code outside MasterIndex
     * reads the snapshot through toString.
     */
    public static final class IndexStats {
        private int filesCount;
        private int filesSize;
        private long nodesCount;
        private long nodesSize;
        /**
         * Byte length of the index file, taken by seeking to its end.
         */
        private long size;
        /**
         * Number of startModification calls on this engine instance, not the transaction fields in
         * the header.
         */
        private long transaction;
        /**
         * Keyed by the file position just after each slot, valued by how many entries that slot
         * and its chain hold.
         */
        private Map<Long, Integer> occupations = new TreeMap<>();

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("version: 1").append("\n");
            sb.append("size: ").append(size).append(" byte (").append(((float) size / 1024f / 1024f)).append(" MiB)").append("\n");
            sb.append("transaction: ").append(transaction).append("\n");
            sb.append("nodesSize: ").append(nodesSize).append("\n");
            sb.append("nodesCount: ").append(nodesCount).append("\n");
            sb.append("filesSize: ").append(filesSize).append("\n");
            sb.append("filesCount: ").append(filesCount).append("\n");
            sb.append("table incidents:").append("\n");
            // Inverts occupations into a histogram of slot occupancy; for occupancies 0, 1, 1 and
            // 3 across four slots it maps 0 to 1, 1 to 2 and 3 to 1.
            TreeMap<Integer, Integer> incidents = new TreeMap<>();
            for (Map.Entry<Long, Integer> e : occupations.entrySet()) {
                Integer cnt = incidents.get(e.getValue());
                if (cnt == null) {
                    incidents.put(e.getValue(), 1);
                } else {
                    incidents.put(e.getValue(), cnt + 1);
                }
            }

            List<Integer> sortedIncidents = new ArrayList<>(incidents.keySet());
            Collections.sort(sortedIncidents);

            int totalCollisions = 0;

            for (Integer key : sortedIncidents) {
                sb.append(key).append(" entries: ");
                sb.append(incidents.get(key)).append("x ");
                if (key == 0) {
                    sb.append("[empty]");
                } else if (key == 1) {
                    sb.append("[perfect]");
                } else {
                    // Collisions count slots holding two or more entries, not the surplus entries,
                    // so in the example above one slot adds 1 and yields 25% of four slots.
                    totalCollisions += incidents.get(key);
                    sb.append("[collision]");
                }
                // Each line's percentage is its slot count over the table size; with nodesSize
                // zero the float division yields NaN or infinity rather than an exception.
                sb.append(" -> ").append(incidents.get(key) / (float) nodesSize * 100).append("% ");
                sb.append("\n");
            }

            sb.append("total collisions: ").append(totalCollisions / (float) nodesSize * 100).append("%").append("\n");

            return sb.toString();
        }
    }

    /**
     * Owns the index file handle and mirrors the header and the pack table in memory. Every
     * operation that moves the cursor holds lock, because reads and writes share the single
     * position of file. Table geometry comes from load() or clear(), and check() refuses table
     * work until one of them has succeeded.
     */
    private static class IndexEngine implements AccessEngine {

        private final File dst;
        private final File dstParent;
        /**
         * Sibling file named after the index with a .pending suffix; only its existence is used,
         * marking an open or interrupted modification.
         */
        private final File transactionFlag;
        private final Options options;
        private final int bytesPerHash;
        /**
         * Fixed width of one hash table slot and of one chain entry in the append area.
         */
        private final int bytesPerTableEntry;
        private final int bytesPerFileTableEntry;
        /**
         * Zero-filled source for writing empty slots in clear; its length must be at least
         * bytesPerTableEntry.
         */
        private final byte[] tmpBuffer;
        /**
         * Guards the handle, the cursor and all mirrored fields; MasterIndex.rebuild synchronizes
         * on the engine object itself, which is a separate monitor.
         */
        private final Object lock;
        /**
         * Decides how each handle is opened, and so which I/O mode the engine uses; load, clear
         * and rebalance all go through it.
         */
        private ExceptionalFunction<RandomAccess, File, IOException> openFunction;
        private RandomAccess file;
        /**
         * Maps a pack name to its index in files and in the on-disk file table, letting
         * getFileIndex reuse packs already registered.
         */
        private Map<String, Integer> fileCache;
        /**
         * Indexed by the file index stored in each entry; sized to the file table capacity while
         * only the first countFiles positions are filled.
         */
        private FPack[] files; // should be a packed arraylist
        private long sizeNodes;
        private long countNodes;
        /**
         * File position of slot zero, directly after the 48-byte header.
         */
        private long offsetNodes;
        /**
         * File position of the first file table entry, directly after the last slot.
         */
        private long offsetFiles;
        private int countFiles;
        private int sizeFiles;
        /**
         * Current end of the file; chain entries and pack records are appended here, and it
         * advances past each write.
         */
        private long endOfData;
        private boolean loaded;
        private boolean destroyed;
        /**
         * Depth of open modifications; the pending flag is created when it reaches 1 and removed
         * when it returns to 0.
         */
        private long transactionBalanceCounter;
        private long transactionCount;

        // table sizes are set later by load() or clear()
        private IndexEngine(Options options, File dst, ExceptionalFunction<RandomAccess, File, IOException> openFunction) throws IOException {
            this.dst = dst;
            this.dstParent = dst.getParentFile();
            this.transactionFlag = new File(dstParent, dst.getName() + ".pending");
            this.openFunction = openFunction;
            this.options = options;
            this.bytesPerHash = options.getHashAlgorithm().getSize();
            this.bytesPerTableEntry = getBytesPerTableEntry(options);
            // Each file table entry is one long holding the absolute position of a pack record.
            this.bytesPerFileTableEntry = 8;

            this.tmpBuffer = new byte[65545];
            this.lock = new Object();
        }

        /**
         * Mirrors HMapTableEntry.write: active byte, hash, type, flags, offset, file index and
         * next link.
         */
        private static int getBytesPerTableEntry(Options options) {
            return 1 + options.getHashAlgorithm().getSize() + 1 + 1 + 8 + 4 + 8;
        }

        /**
         * Throws IllegalStateException before any table access when no load or clear has
         * succeeded, or after close.
         */
        private void check() {
            if (!loaded) {
                throw new IllegalStateException("not yet loaded");
            }

            if (destroyed) {
                throw new IllegalStateException("already destroyed");
            }
        }


        @Override
        public boolean isReady() {
            // Ready means a load or clear succeeded and close has not run; unload makes it false
            // again without preventing a later load.
            return !destroyed && loaded;
        }

        @Override
        public File getIndexFile() {
            return dst;
        }

        @Override
        public void close() throws IOException {
            // Once destroyed is set, further calls return at once; if sync throws, the finally
            // block still closes the handle, but destroyed stays false and the exception
            // propagates.
            synchronized (lock) {
                if (destroyed) {
                    return;
                }

                try {
                    if (options.isFsync()) {
                        sync();
                    }
                } finally {
                    if (file != null) {
                        file.close();
                    }
                }

                destroyed = true;
            }
        }

        @Override
        public void unload() throws IOException {
            // Unlike close, this leaves destroyed false, so load() or clear() may reopen the same
            // file afterwards; rebuild relies on this to hand the file to a second engine.
            if (file != null) {
                file.close();
                file = null;
            }
            loaded = false;
        }

        @Override
        public LoadResult load() {
            RandomAccess raf;
            try {
                // close any open handle before reopening the index file
                if (file != null) {
                    // The previous handle is closed first so a reload does not keep it open
                    // alongside the new one.
                    file.close();
                }
                file = openFunction.apply(dst);
                raf = file;
            } catch (IOException e) {
                // A failure to open is reported as Damaged, which the constructor treats as a
                // reason to rebuild.
                return LoadResult.Damaged;
            }


            return load(raf);
        }

        // load index info into fast accessible datastructures
        private LoadResult load(RandomAccess raf) {
            try {
                synchronized (lock) {
                    if (destroyed) {
                        throw new IllegalStateException("already destroyed");
                    }

                    // Cleared up front so any early return or exception below leaves the engine
                    // not ready.
                    loaded = false;

                    // Measures the file by seeking to its end, then rewinds to parse the header
                    // from the start.
                    raf.seek(0, RandomAccess.Origin.SEEK_END);
                    long size = raf.getPosition();
                    raf.setPosition(0);

                    // The header alone is 48 bytes, so a file of that size or less holds no table
                    // content and counts as damaged.
                    if (size <= 4 + 4 + 8 + 8 + 8 + 4 + 8 + 4) {
                        // no magic, no version, no transaction, no hashtable size = invalid
                        return LoadResult.Damaged;
                    }

                    byte[] magic = new byte[MAGIC.length];
                    raf.readFully(magic);
                    if (!Arrays.equals(magic, MAGIC)) {
                        LoggerFactory.getLogger(getClass()).warn("Fail: magic header not found");
                        return LoadResult.Damaged;
                    }

                    int version = raf.readInt();
                    if (version != 1) {
                        LoggerFactory.getLogger(getClass()).warn("Fail: compatible version: expected {}, actual {}", 1, version);
                        return LoadResult.Damaged;
                    }

                    long transaction = raf.readLong();
                    long transactionEnd = raf.readLong();
                    // clear writes both transaction fields equal; any difference is reported as
                    // Damaged.
                    if (transactionEnd != transaction) {
                        LoggerFactory.getLogger(getClass()).warn("Fail: detected broken transaction: expected {}, actual {}", transaction, transactionEnd);
                        return LoadResult.Damaged;
                    }

                    long nodesSize = raf.readLong();

                    int filesSize = raf.readInt();

                    long nodesCount = raf.readLong();

                    int filesCount = raf.readInt();

                    long offsetNodes = raf.getPosition();

                    // Skips the table without reading it; the position reached is where the file
                    // table begins. The product is computed in long because nodesSize is long.
                    raf.seek(bytesPerTableEntry * nodesSize, RandomAccess.Origin.SEEK_CUR); // skip hmap table

                    long offsetFiles = raf.getPosition();


                    long expectedFileSize = 4 + // magic
                            4 + // version
                            2 * 8 + // transaction
                            8 + // nodes size
                            4 + // files size
                            8 + // nodes count
                            4 + // files count
                            bytesPerTableEntry * nodesSize + // hmap table
                            filesSize * 8; // filemap (offsets only)

                    // Worked size: with 1000 slots of 55 bytes and 64 file entries, the minimum is
                    // 48 + 55000 + 512 = 55560 bytes; a shorter file is Damaged, and a longer one
                    // holds appended chain entries and pack records.
                    if (size < expectedFileSize) {
                        LoggerFactory.getLogger(getClass()).warn("Fail: index file to small: expected {}, actual {}", expectedFileSize, size);
                        return LoadResult.Damaged;
                    }

                    this.offsetNodes = offsetNodes;
                    this.sizeNodes = nodesSize;
                    this.countNodes = nodesCount;
                    this.offsetFiles = offsetFiles;
                    this.sizeFiles = filesSize;
                    this.countFiles = filesCount;
                    // New chain entries and pack records are appended at the current file length.
                    this.endOfData = size;

                    fileCache = new TreeMap<>();

                    files = new FPack[sizeFiles]; // Todo this should be a packed arraylist


                    // quickly read all fpack entries
                    raf.setPosition(offsetFiles);
                    // Only the first countFiles offsets are read, since getFileIndex fills the
                    // table in order from index zero.
                    long[] offsets = new long[countFiles];
                    for (int i = 0; i < countFiles; i++) {
                        offsets[i] = raf.readLong();
                    }

                    for (int i = 0; i < countFiles; i++) {
                        // Each pack record is read at its absolute offset, because records sit in
                        // the append area between chain entries rather than next to each other.
                        raf.setPosition(offsets[i]);
                        // thats the index, relying on the offsets from the previous file-table
                        files[i] = FPack.read(raf);
                        // map the pack name to its file table index
                        fileCache.put(files[i].fname, i);
                    }

                    // Gives an uninterruptible handle the chance to surface a pending thread
                    // interrupt as an IOException, which the catch below turns into Damaged.
                    handleInterrupt();

                    loaded = true;
                    return LoadResult.Ok;
                }

            } catch (IOException e) {
                LoggerFactory.getLogger(IndexEngine.class).error("failed to load index: ", e);
                return LoadResult.Damaged;
            }
        }

        /**
         * Only handles that implement RandomAccessUninterruptible take part; the
         * InterruptedException is wrapped, so callers deal with IOException alone. Scans call this
         * per step so a long run can be stopped.
         */
        private void handleInterrupt() throws IOException {
            try {
                if (file instanceof RandomAccessUninterruptible) {
                    ((RandomAccessUninterruptible) file).handleInterrupt();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        /**
         * Grows both tables by building a new index and loading it in place of the current one.
         * Both new sizes must be strictly larger, and a failed size check throws before any file
         * is touched.
         */
        @Override
        public void rebalance(long newNodeTableSize, int newFilesTableSize) throws IOException {
            synchronized (lock) {
                check();
                RandomAccess tmp;
                if (newNodeTableSize <= sizeNodes) {
                    throw new IOException("new node table size is to small: expected >" + sizeNodes + " but is " + newNodeTableSize);
                }
                if (newFilesTableSize <= sizeFiles) {
                    throw new IOException("new file table size is to small: expected >" + sizeFiles + " but is " + newFilesTableSize);
                }

                // With in-memory rebuild enabled and a handle that is not a RandomAccessArray, the
                // work is handed to a second engine opened in RWA mode on the same file; the
                // current handle is closed first so that engine reads the latest content.
                if (options.isMasterIndexInMemoryRebuild() && !((tmp = file) instanceof RandomAccessArray)) {


                    // tmp will be out of sync for the visitor, close it for clean sync first
                    tmp.close();

                    // now we need to open a new fast ram index
                    IndexEngine fastEngine = new IndexEngine(options, dst, target -> {
                        return Streams.openRandomAccessFile(target, Streams.OpenMode.RWA);
                    });

                    LoadResult result = fastEngine.load();
                    if (result != LoadResult.Ok) {
                        throw new IOException("failed to rebalance because existing index cannot be loaded, which is unexpected");
                    }


                    // The nested engine performs the rebalance itself, and closing it releases its
                    // handle before this engine reopens dst.
                    fastEngine.rebalance(newNodeTableSize, newFilesTableSize);
                    fastEngine.close();
                } else {


                    // The copy is built in a randomly named file in the index directory and moved
                    // over dst only once complete, so an error while copying leaves the old index
                    // file in place.
                    final File tmpFile = new File(dst.getParentFile(), UUID.randomUUID().toString());
                    IndexEngine tmpEngine = new IndexEngine(options, tmpFile, openFunction);
                    try {
                        tmpEngine.clear(newNodeTableSize, newFilesTableSize);

                        // copy every entry into the larger tmp engine
                        visit(entry -> {
                            // Each visited entry is re-inserted, registering its pack again by
                            // name and size; a depletion of the larger table during the copy
                            // becomes a Panic instead of a retry.
                            try {
                                tmpEngine.put(entry.getEntry(), entry.getPack().getName(), entry.getPack().getSize());
                            } catch (DepletedException e) {
                                throw new Panic(e);
                            }
                            return VisitResult.Continue;
                        });
                    } finally {
                        // close before replacing the index file
                        tmpEngine.close();
                    }
                    // The current handle must be closed before the move replaces the file it
                    // refers to.
                    file.close();
                    // replace index implicitly overwrites the target
                    Files.move(tmpFile, dst, Files.MoveOption.MoveOrReplace);
                }

                // load() below closes this freshly opened handle and opens another through
                // openFunction before parsing.
                file = openFunction.apply(dst);
                LoadResult result = load();
                if (result != LoadResult.Ok) {
                    throw new IOException("cannot load rebalanced index");
                }


                // Syncing the parent directory makes the replaced directory entry durable when
                // fsync is enabled.
                if (options.isFsync()) {
                    Files.fsync(dstParent);
                }

                handleInterrupt();
            }
        }

        /**
         * Walks every slot in table order and, after each active slot, its whole chain, handing
         * each entry with its pack to the visitor; Terminate stops the walk at either level. The
         * cursor is saved before following a chain and restored afterwards so the outer loop
         * resumes at the next slot, so the visitor must not move this engine's cursor.
         */
        public void visit(ExceptionalFunction<VisitResult, FPackEntry, IOException> visitor) throws IOException {
            synchronized (lock) {
                check();

                file.setPosition(offsetNodes);
                for (long i = 0; i < sizeNodes; i++) {
                    handleInterrupt();

                    HMapTableEntry entry = HMapTableEntry.read(options, file);
                    // An empty slot starts no chain, because put only links from an active entry.
                    if (entry == null) {
                        continue;
                    }

                    VisitResult r = visitor.apply(new FPackEntry(getFile(entry), entry.asEntry()));
                    if (r == VisitResult.Terminate) {
                        break;
                    }

                    if (entry.getNextNodeOffset() != 0) {
                        long curPos = file.getPosition();
                        do {

                            file.setPosition(entry.getNextNodeOffset());
                            // entry on tableoffsets: active :: hash :: type :: flag :: offset :: fileIdx :: nextNodeOffset
                            entry = HMapTableEntry.read(options, file);
                            if (entry != null) {
                                r = visitor.apply(new FPackEntry(getFile(entry), entry.asEntry()));
                                if (r == VisitResult.Terminate) {
                                    return;
                                }
                                if (entry.getNextNodeOffset() == 0) {
                                    // A zero link ends the chain by nulling entry; an inactive
                                    // entry at a link target ends it as well.
                                    entry = null;
                                }
                            }

                        } while (entry != null);
                        // reset pos
                        file.setPosition(curPos);
                    }
                }
            }
        }

        @Override
        public IndexStats getStats() throws IOException {
            // Counts come from the mirrored fields; occupations need a full scan of slots and
            // chains, like visit, keyed by the position after each slot.
            synchronized (lock) {
                check();

                IndexStats stats = new IndexStats();
                stats.nodesCount = countNodes;
                stats.nodesSize = sizeNodes;
                stats.filesCount = countFiles;
                stats.filesSize = sizeFiles;
                stats.transaction = transactionCount;


                file.seek(0, RandomAccess.Origin.SEEK_END);
                stats.size = file.getPosition();

                file.setPosition(offsetNodes);
                for (long i = 0; i < sizeNodes; i++) {
                    handleInterrupt();

                    HMapTableEntry entry = HMapTableEntry.read(options, file);
                    if (entry == null) {
                        // The position after the read is used as key, so each slot gets a distinct
                        // key one entry width past its start.
                        stats.occupations.put(file.getPosition(), 0);
                        continue;
                    }
                    stats.occupations.put(file.getPosition(), 1);

                    if (entry.getNextNodeOffset() != 0) {
                        long startPos = file.getPosition();
                        do {

                            file.setPosition(entry.getNextNodeOffset());
                            // entry on tableoffsets: active :: hash :: type :: flag :: offset :: fileIdx :: nextNodeOffset
                            entry = HMapTableEntry.read(options, file);
                            if (entry != null) {
                                // startPos equals the key stored for this slot just above, so the
                                // lookup finds it and the count grows by one per chain entry.
                                Integer val = stats.occupations.get(startPos);
                                if (val == null) {
                                    throw new Panic("cannot happen in linked list");
                                }

                                stats.occupations.put(startPos, val + 1);

                                if (entry.getNextNodeOffset() == 0) {
                                    entry = null;
                                }
                            }

                        } while (entry != null);
                        //reset
                        file.setPosition(startPos);
                    }
                }

                return stats;
            }
        }


        @Override
        public boolean isPending() throws IOException {
            // Only the flag file's existence is checked, not its contents.
            boolean pending = transactionFlag.exists();
            if (pending) {
                LoggerFactory.getLogger(IndexEngine.class).warn("Fail: pending flag is set, index corrupted");
                return true;
            }
            return false;
        }

        @Override
        public void startModification() throws IOException {
            synchronized (lock) {
                // Both counters grow on every call; only the balance counter is decremented later.
                transactionBalanceCounter++;
                transactionCount++;

                // on the first start, we create a transaction flag, just in case the crash happens before
                // the balanced stop
                if (transactionBalanceCounter == 1) {
                    // createNewFile returns false instead of throwing when the flag already
                    // exists; the directory is fsynced so the new entry is on disk before writes
                    // begin.
                    transactionFlag.createNewFile();
                    if (options.isFsync()) {
                        Files.fsync(dstParent);
                    }
                }
            }
        }

        @Override
        public void stopModification() throws IOException {
            synchronized (lock) {
                transactionBalanceCounter--;
                // More stops than starts raises a Panic, leaving the counter negative.
                if (transactionBalanceCounter < 0) {
                    throw new Panic("detected unbalanced transactions onStop");
                }

                if (transactionBalanceCounter == 0) {
                    // balanced transaction, now remove the safety flag again
                    // delete does not throw an io error. If it fails and the file really still exists,
                    // we are unable to achieve integrity, so fail loudly.
                    if (!transactionFlag.delete()) {
                        // A failed delete is an error only if the flag is still present, so a flag
                        // that is already gone is accepted.
                        if (transactionFlag.exists()) {
                            throw new Files.AccessDeniedException("cannot delete " + transactionFlag);
                        }
                    }
                }
            }
        }

        /**
         * Called around each table write sequence in put and getFileIndex; with an empty body,
         * crash detection rests on the pending flag alone.
         */
        private void startTransaction() {
            // currently a no-op
        }

        private void stopTransaction() {
            // currently a no-op
        }

        /**
         * Rewrites the file as an empty index of the given capacities: a header with zero counts,
         * zeroed slots, a zeroed file table, and truncation of anything after them. The writes run
         * inside their own modification, nested when the caller already holds one.
         */
        @Override
        public void clear(long newNodeTableSize, int newFileTableSize) throws IOException {
            synchronized (lock) {
                if (destroyed) {
                    throw new IllegalStateException("already destroyed");
                }

                startModification(); // otherwise its not consistent until sync

                // After unload, or on a fresh engine, there is no handle yet, so one is opened
                // through openFunction.
                if (file == null) {
                    file = openFunction.apply(dst);
                }

                // Not ready while the header and tables are being rewritten.
                loaded = false;

                // write index meta data
                file.seek(0, RandomAccess.Origin.SEEK_SET);

                file.write(MAGIC);
                file.writeInt(1); // version
                file.writeLong(0L); // transaction (start)
                file.writeLong(0L); // transaction (end)
                file.writeLong(newNodeTableSize); // node table size
                file.writeInt(newFileTableSize); // file table size
                file.writeLong(0L); // number of real entries
                file.writeInt(0); // number of present files

                long offsetNodes = file.getPosition();
                // fill table with 0
                Arrays.fill(tmpBuffer, (byte) 0);
                // Each pass writes one slot of zeros, for example 1000 passes of 55 bytes with a
                // 32-byte hash.
                for (long i = 0; i < newNodeTableSize; i++) {
                    file.write(tmpBuffer, 0, bytesPerTableEntry);

                }

                // Empty file table entries are written as zero offsets.
                long offsetFiles = file.getPosition();
                for (int i = 0; i < newFileTableSize; i++) {
                    file.write(tmpBuffer, 0, bytesPerFileTableEntry);
                }

                // finally set to eof
                endOfData = file.getPosition();
                // and remove remaining
                file.truncate(endOfData);

                // Set before sync and before the mirrored fields are updated; all of this runs
                // under the same lock, so other threads do not see the gap.
                loaded = true;
                sync();

                this.offsetNodes = offsetNodes;
                this.sizeNodes = newNodeTableSize;
                this.countNodes = 0;
                this.offsetFiles = offsetFiles;
                this.sizeFiles = newFileTableSize;
                this.countFiles = 0;

                // Pack lookups restart empty, matching the zero file count in the new header.
                fileCache = new TreeMap<>();
                files = new FPack[sizeFiles]; // Todo this should be a packed arraylist

                stopModification();
                handleInterrupt();
            }
        }

        /**
         * Does nothing after close; forces the handle to storage only when fsync is enabled, then
         * surfaces any pending interrupt.
         */
        public void sync() throws IOException {
            synchronized (lock) {
                if (destroyed) {
                    return; // just ignore
                }

                if (options.isFsync()) {
                    file.sync();
                }
                handleInterrupt();
            }
        }

        @Override
        public HMapTableEntry get(Hash hash) throws IOException {
            synchronized (lock) {
                check();
                // Slot choice is hashCode modulo table size, negated if negative; for hashCode -7
                // with 5 slots, -7 % 5 is -2, giving slot 2. put computes the slot the same way,
                // and the two must agree.
                long idx = hash.hashCode() % sizeNodes;
                if (idx < 0) {
                    idx = -idx;
                }
                //active :: hash :: type :: flag :: offset :: fileIdx :: nextNodeOffset
                long readPos = offsetNodes + idx * bytesPerTableEntry;
                file.setPosition(readPos);
                HMapTableEntry res = null;

                // Follows the chain from the home slot: an empty slot returns null at once, an
                // equal hash returns that entry, and a zero link ends the search with null.
                // Entries for the same hash in other packs further along the chain are not
                // reached.
                while (true) {
                    handleInterrupt();

                    res = HMapTableEntry.read(options, file);

                    if (res == null) {
                        return null;
                    }

                    if (res.getHash().equals(hash)) {
                        return res;
                    }

                    if (res.getNextNodeOffset() == 0L) {
                        // end of chain
                        res = null;
                    } else {
                        file.setPosition(res.getNextNodeOffset());
                    }

                    if (res == null) {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        public FPack getFile(HMapTableEntry entry) throws IOException, CorruptedMasterIndexException {
            synchronized (lock) {
                check();
                // The file index comes from the stored entry; a position in files that was never
                // filled yields CorruptedMasterIndexException.
                FPack slot = files[entry.getFileIndex()];
                if (slot == null) {
                    throw new CorruptedMasterIndexException(entry.getHash() + " refers to pack " + entry.getFileIndex() + " which is missing");
                }
                return slot;
            }
        }

        /**
         * Returns the pack's position in the file table, appending a new pack record when the name
         * is unknown. A known name reuses its index even if the size differs, since only the name
         * is looked up.
         */
        private int getFileIndex(String file, long size) throws IOException {
            synchronized (lock) {
                // return index in file table, creates a new entry if not present
                Integer i = fileCache.get(file);
                if (i == null) {
                    // not present: append to fileTable and as well mapping the offset inside the files map
                    long curPos = this.file.getPosition();

                    startTransaction();

                    FPack fpack = new FPack(file, size);

                    // write the fpack structure at the end of file
                    long outOffset = endOfData;

                    this.file.setPosition(outOffset);
                    fpack.write(this.file);

                    // endOfData moves past the pack record, so a chain entry appended next by put
                    // lands after it.
                    endOfData = this.file.getPosition();

                    // New packs take the next index in order, which fills the on-disk file table
                    // from the front as load expects.
                    int idx = countFiles;
                    fileCache.put(file, idx);
                    files[idx] = fpack;
                    countFiles++; // handling resize is currently not supported

                    // now write file map (not in memory) only on disk
                    this.file.setPosition(offsetFiles + idx * 8);
                    // The file table stores the absolute position of the pack record; with
                    // offsetFiles at 55048 and idx 3, this long goes to position 55072.
                    this.file.writeLong(outOffset);

                    // now write the current fileSize
                    writeFileCount(countFiles);

                    stopTransaction();

                    // restore pos after transaction
                    this.file.setPosition(curPos);

                    return idx;
                }

                return i;
            }
        }

        /**
         * Writes the file count at byte 44 of the header, after the node count, and leaves the
         * cursor there.
         */
        private void writeFileCount(int countFiles) throws IOException {
            file.setPosition(
                    4 + //magic
                            4 + //version
                            8 + //trans start
                            8 + // trans end
                            8 + // nodesSize
                            4 + // filesSize
                            8 // nodesCount
            );
            file.writeInt(countFiles);
        }

        /**
         * Writes the node count at byte 36 of the header, right after the file table size.
         */
        private void writeNodeCount(long countNodes) throws IOException {
            file.setPosition(
                    4 + //magic
                            4 + //version
                            8 + //trans start
                            8 + // trans end
                            8 + // nodesSize
                            4 // filesSize
            );
            file.writeLong(countNodes);
        }

        /**
         * Inserts one entry into its home slot or at the end of that slot's chain. Capacity is
         * checked first, so depletion is reported before anything is written.
         */
        @Override
        public HMapTableEntry put(NodeIndex.IndexEntry indexEntry, String filename, long size) throws DepletedException, IOException {
            synchronized (lock) {
                check();

                // based on current load, the table may have reached 75% already
                if (countNodes > sizeNodes * 0.75F) {
                    // With 1000 slots the limit is 750: a put is accepted while countNodes is at
                    // most 750 and the next one throws, so up to 751 entries fit. Chain entries
                    // count too, though they live outside the table.
                    throw new DepletedException("hash table size exceeds 75%, contains already " + countNodes + "/" + sizeNodes);
                }

                // At least one free file table entry must remain, because this put may register a
                // new pack.
                if (countFiles == sizeFiles) {
                    throw new DepletedException("file table size exceeds 100%, contains already " + countFiles + "/" + sizeFiles);
                }

                startTransaction();

                long idx = indexEntry.getHash().hashCode() % sizeNodes;
                if (idx < 0) {
                    idx = -idx;
                }

                // active :: hash :: type :: flag :: offset :: fileIdx :: nextNodeOffset
                long readPos = offsetNodes + idx * bytesPerTableEntry;

                file.setPosition(readPos);
                HMapTableEntry entry;
                HMapTableEntry res = null;

                // Resolved before the walk because the duplicate test compares file indexes; it
                // may append a pack record and move endOfData, but it returns the cursor to
                // readPos.
                int fileIdx = getFileIndex(filename, size);

                while (true) {
                    entry = HMapTableEntry.read(options, file);
                    // do we have a free entry or a duplicate entry?
                    if (entry == null) {
                        // An empty slot can only be the home slot, since chain entries are written
                        // with a non-negative file index and so are active; the new entry starts
                        // its own chain with a zero link.
                        res = new HMapTableEntry(indexEntry, fileIdx, 0);
                        file.setPosition(readPos); // might differ from file cursor in the  iteration step
                        res.write(file);
                        break;
                    } else if (entry.getHash().equals(indexEntry.getHash()) && entry.getFileIndex() == fileIdx) {
                        stopTransaction();
                        // A hash already stored for the same pack is returned unchanged and not
                        // counted; the same hash in another pack falls through and is chained as a
                        // separate entry.
                        return entry; // skip already existing entries
                    } else if (entry.getNextNodeOffset() == 0L) {
                        // re-link
                        entry = entry.setNextNodeOffset(endOfData); // points to next entry
                        // Reading moved the cursor one entry width past the tail, so stepping back
                        // by that width rewrites the tail in place with its new link.
                        file.seek(-bytesPerTableEntry, RandomAccess.Origin.SEEK_CUR); // re-link put back to predecessor
                        entry.write(file);

                        // The new tail is appended at the end of data, where the link just written
                        // points, and carries a zero link.
                        res = new HMapTableEntry(indexEntry, fileIdx, 0); // append at end of data
                        file.setPosition(endOfData);
                        res.write(file);

                        // Only the entry width is added, since the write started exactly at
                        // endOfData.
                        endOfData += bytesPerTableEntry;
                        break;

                    } else {
                        // collision and re-link exists already, just jump ahead
                        file.setPosition(entry.getNextNodeOffset());
                    }
                }

                // Counted and stored in the header on each insert; duplicates return before this
                // point.
                countNodes++;
                writeNodeCount(countNodes);

                stopTransaction();

                handleInterrupt();
                return res;
            }
        }

        // in elements
        @Override
        public int getSizeFilesTable() {
            // Not synchronized, unlike the table operations; reads the mirrored capacity after the
            // state check.
            check();
            return sizeFiles;
        }

        // in elements
        @Override
        public long getSizeNodesTable() {
            check();
            return sizeNodes;
        }
    }

    /**
     * Pairs a pack with one entry of that pack's index; returned by get and passed to visitors.
     */
    public final static class FPackEntry {
        private final FPack pack;
        private final NodeIndex.IndexEntry entry;

        public FPackEntry(FPack pack, NodeIndex.IndexEntry entry) {
            this.pack = pack;
            this.entry = entry;
        }

        public FPack getPack() {
            return pack;
        }

        public NodeIndex.IndexEntry getEntry() {
            return entry;
        }
    }

    /**
     * Contract between MasterIndex and its storage; IndexEngine is its only implementation in this
     * file.
     */
    private interface AccessEngine extends ThreadSafe {
        File getIndexFile();

        boolean isReady();

        void unload() throws IOException;

        LoadResult load() throws IOException;

        void startModification() throws IOException;

        void stopModification() throws IOException;

        void close() throws IOException;

        void rebalance(long newNodesSize, int newFilesSize) throws IOException;

        void clear(long nodesSize, int filesSize) throws IOException;

        HMapTableEntry get(Hash hash) throws IOException;

        HMapTableEntry put(NodeIndex.IndexEntry entry, String filename, long size) throws DepletedException, IOException;

        FPack getFile(HMapTableEntry entry) throws IOException;

        IndexStats getStats() throws IOException;

        boolean isPending() throws IOException;

        int getSizeFilesTable();

        long getSizeNodesTable();
    }

    /**
     * Checked signal from IndexEngine.put that a table is full; MasterIndex.put answers it by
     * rebalancing, while the copy in rebalance turns it into a Panic.
     */
    private static class DepletedException extends Exception {
        public DepletedException(String msg) {
            super(msg);
        }
    }

    /**
     * Name and byte size of a pack file; the name also keys fileCache, so two packs with the same
     * relative name share one file index.
     */
    public static final class FPack {
        private final String fname;
        private final long fsize;

        public FPack(String name, long size) {
            this.fname = name;
            this.fsize = size;
        }

        /**
         * The name is the file's path relative to parent, and the size is its length on disk at
         * the moment create is called.
         */
        public static FPack create(File parent, File file) {
            Path parentPath = Path.fromFile(parent);
            Path filePath = Path.fromFile(file).relativeTo(parentPath);
            return new FPack(filePath.toString(), file.length());
        }

        /**
         * writeUTF limits the encoded name to 65535 bytes; read must follow the same field order.
         */
        public void write(DataOutput output) throws IOException {
            output.writeUTF(fname);
            output.writeLong(fsize);
        }

        public static FPack read(DataInput input) throws IOException {
            return new FPack(input.readUTF(), input.readLong());
        }

        public long getSize() {
            return fsize;
        }

        public String getName() {
            return fname;
        }

    }


}
