package com.brilaro.wiz.node;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.exception.UnsupportedIndexException;

import io.RandomAccess;
import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import std.BinaryArrayList;
import std.Lang;

/**
 * A {@link NodeIndex} is an immutable index of entries sorted by hash.
 * It has no header but some magic footer information.
 */
public class NodeIndex extends AbsNode implements Iterable<NodeIndex.IndexEntry> {

    /**
     * Fixed-size index record: hash, type id byte, flags byte, 8-byte offset. Records are ordered
     * and looked up by hash alone through CMP.
     */
    public static class IndexEntry {
        /**
         * Bit position, not a mask: deleted is bit 0, value 1 << 0 = 1.
         */
        private final int FLAG_DELETED = 0;
        private final byte EMPTY_FLAGS = 0;
        final Hash hash;
        final NodeType type;
        final long offset; //-1 is used for query entries
        final byte flags;

        public IndexEntry(Hash hash, NodeType type, long offset, byte flags) {
            this.hash = hash;
            this.type = type;
            this.offset = offset;
            this.flags = flags;
        }

        public IndexEntry(Hash hash, NodeType type, long offset, boolean deleted) {
            this.hash = hash;
            this.type = type;
            this.offset = offset;
            this.flags = deleted ? setFlag(EMPTY_FLAGS, FLAG_DELETED) : EMPTY_FLAGS;
        }

        /**
         * Can only set the deleted bit; passing false returns a copy with the flags unchanged.
         */
        public IndexEntry setDeleted(boolean deleted) {
            byte newFlags = this.flags;
            if (deleted) {
                newFlags = setFlag(this.flags, FLAG_DELETED);
            }
            return new IndexEntry(hash, type, offset, newFlags);
        }

        public boolean isDeleted() {
            // Example: flags 0x01 gives 1, deleted; 0x02 gives 0.
            return getFlag(flags, FLAG_DELETED) == 1;
        }

        public byte getFlags() {
            return flags;
        }

        private byte getFlag(byte flags, int flag) {
            int value = flags;
            value = value >> flag;
            value = value & 0x01;
            return (byte) value;
        }

        private static byte setFlag(byte flags, int flag) {
            int value = flags;
            int set = 1 << flag;
            value = value | set;
            return (byte) value;
        }

        public Hash getHash() {
            return hash;
        }

        public long getOffset() {
            return offset;
        }

        public NodeType getType() {
            return type;
        }

        public void write(DataOutput dataOutput) throws IOException {
            Streams.writeBytes(dataOutput, hash);
            dataOutput.writeByte(type.getId());
            dataOutput.writeByte(flags);
            dataOutput.writeLong(offset);
        }

        public static IndexEntry read(Options options, DataInput dataInput) throws IOException {
            byte[] tmp = new byte[options.getHashAlgorithm().getSize()];
            dataInput.readFully(tmp);
            Hash hash = new Hash(tmp);
            NodeType type = NodeType.fromId(dataInput.readByte());
            byte flags = dataInput.readByte();
            long offset = dataInput.readLong();

            return new IndexEntry(hash, type, offset, flags);
        }

        /**
         * Compares all fields, while CMP and lookups compare only the hash.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || IndexEntry.class != o.getClass()) return false;

            IndexEntry that = (IndexEntry) o;

            if (flags != that.flags) return false;
            if (offset != that.offset) return false;
            if (!hash.equals(that.hash)) return false;
            return type == that.type;

        }

        @Override
        public int hashCode() {
            int result = hash.hashCode();
            result = 31 * result + type.hashCode();
            result = 31 * result + (int) flags;
            result = 31 * result + (int) (offset ^ (offset >>> 32));
            return result;
        }

        /**
         * Returns a new instance for querying only the hash.
         *
         * @param hash the hash to query
         * @return a new IndexEntry instance
         */
        public static IndexEntry query(Hash hash) {
            return new IndexEntry(hash, null, -1, true);
        }
    }

    static final Comparator<IndexEntry> CMP = (o1, o2) -> Lang.memcmp(o1.hash, o2.hash);
    private Hash entriesHash;
    private BinaryArrayList<IndexEntry> index;

    void initIndex(Hash entriesHash, BinaryArrayList<IndexEntry> index) {
        this.index = index;
        this.entriesHash = entriesHash;
    }

    /**
     * Layout: version, entries hash, count, entries, then a footer repeating count and version
     * followed by MAGIC, so the index can be found from the end of a file.
     */
    @Override
    protected void onWrite(DataOutput dataOutput) throws IOException {
        //version 1
        dataOutput.writeInt(1);
        Streams.writeBytes(dataOutput, entriesHash);
        dataOutput.writeLong(index.size());
        for (IndexEntry entry : index) {
            entry.write(dataOutput);
        }


        dataOutput.writeLong(index.size());
        dataOutput.writeInt(1);
        dataOutput.write(MAGIC);
    }

    @Override
    protected void onRead(DataInput dataInput, int dataLength) throws IOException {
        int version = dataInput.readInt();
        if (version != 1) {
            throw new IOException("unsupported index version " + version);
        }

        byte[] tmp = new byte[getOptions().getHashAlgorithm().getSize()];
        dataInput.readFully(tmp);
        Hash entriesHash = new Hash(tmp);

        // castInt turns the 64-bit count into an int before the sign check.
        int size = Lang.castInt(dataInput.readLong());
        if (size < 0) {
            throw new IOException("invalid index size " + size);
        }
        ArrayList<IndexEntry> array = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            array.add(IndexEntry.read(getOptions(), dataInput));
        }

        // Footer values must repeat the header values, otherwise the data is rejected.
        long redundantSize = dataInput.readLong();
        int redundantVersion = dataInput.readInt();
        if (version != redundantVersion) {
            throw new IOException("redundant version mismatch: " + version + " vs " + redundantVersion);
        }

        if (redundantSize != size) {
            throw new IOException("redundant size mismatch: " + size + " vs " + redundantSize);
        }

        tmp = new byte[MAGIC.length];
        dataInput.readFully(tmp);
        if (!Arrays.equals(tmp, MAGIC)) {
            throw new IOException("magic footer mismatch");
        }

        this.entriesHash = entriesHash;
        // Entries are wrapped in file order; lookups by hash depend on them having been written
        // sorted by CMP.
        this.index = BinaryArrayList.wrap(array, CMP);


    }

    /**
     * Returns an iterator over the index entries in hash order
     *
     * @return index entry iterator
     */
    @Override
    public Iterator<IndexEntry> iterator() {
        return index.iterator();
    }

    private static final byte[] MAGIC = new byte[]{'p', 'a', 'c', 'k', 'i', 'd', 'x'};

    public static NodeIndex read(Options opts, File file) throws IOException {
        RandomAccess ra = Streams.openRandomAccessFile(file, Streams.OpenMode.R);
        try {
            return read(opts, ra);
        } finally {
            ra.close();
        }
    }

    /**
     * Reads the footer at the end of ra, checks it, then seeks back by the computed index length
     * and reads the whole node from there.
     */
    public static NodeIndex read(Options opts, RandomAccess ra) throws IOException {
        // the previously written hash index ends in the fashion:
        // <ArrayListOfHashes><long entries><int indexVersion><magic>
        // we scroll back and forth and check for correct marker to identify the index properly

        // This depends on this magic being unique within the whole database file
        long offsetToInt = -(MAGIC.length + 4 + 8);
        ra.seek(offsetToInt, RandomAccess.Origin.SEEK_END);
        // Footer occupies the last 8 + 4 + 7 bytes: count, version, MAGIC.
        long expectedEntries = ra.readLong();
        int indexVersion = ra.readInt();
        byte[] foundMagic = new byte[MAGIC.length];
        ra.readFully(foundMagic);//TODO might be simultaneously the last hash entry of the index
        if (!Arrays.equals(foundMagic, MAGIC)) {
            throw new UnsupportedIndexException("magic footer mismatch");
        }

        if (indexVersion != 1) {
            throw new UnsupportedIndexException("unsupported index version " + indexVersion);
        }

        // Example with 32-byte hashes and 2 entries: 32 + 12 + 2 * 42 + 8 + 4 + 7 + 4 + 1 + 32 =
        // 184 bytes from the end.
        ra.seek(-indexBytes(opts, Lang.castInt(expectedEntries)), RandomAccess.Origin.SEEK_END);
        NodeIndex index = new NodeIndex();
        index.read(opts, NodeType.Index, ra);
        return index;
    }

    /**
     * Per-entry size is hash + type byte + flags byte + 8-byte offset; the long cast keeps entries
     * * size from overflowing int.
     */
    private static long indexBytes(Options opts, int numberOfEntries) {
        int hashSize = opts.getHashAlgorithm().getSize();
        return hashSize + 12 + numberOfEntries * (long) (hashSize + 1 + 1 + 8) + 8 + 4 + MAGIC.length + 4
                + 1 + 32;
    }

    /**
     * Scrolls back from the end of the file to the start of the index.
     * After this call it must be guaranteed that any further invariant bytes are at the end
     * of the file, otherwise it will be treated as an illegal file.
     *
     * @param ra the random access to position
     */
    public static void seekToStartOfIndex(Options options, RandomAccess ra) throws IOException {
        // Same footer checks as read, but version is checked before the magic and plain
        // IOException is thrown.
        long offsetToInt = -(MAGIC.length + 4 + 8);
        ra.seek(offsetToInt, RandomAccess.Origin.SEEK_END);
        int expectedEntries = Lang.castInt(ra.readLong());
        int indexVersion = ra.readInt();
        byte[] foundMagic = new byte[MAGIC.length];
        ra.readFully(foundMagic);
        if (indexVersion != 1) {
            throw new IOException("unsupported index version " + indexVersion);
        }
        if (!Arrays.equals(foundMagic, MAGIC)) {
            throw new IOException("magic footer mismatch");
        }

        ra.seek(-indexBytes(options, expectedEntries), RandomAccess.Origin.SEEK_END);
    }

    /**
     * Empty sorted list using CMP, initial capacity 8.
     */
    public static BinaryArrayList<NodeIndex.IndexEntry> createEmpty() {
        return new BinaryArrayList<>(8, CMP);
    }

    /**
     * Returns a copy of the underlying {@link BinaryArrayList}.
     * @return the copy
     */
    public BinaryArrayList<IndexEntry> asList(){
        // Copies the entry list; the entries themselves are shared.
        return BinaryArrayList.wrap(new ArrayList<>(index),CMP);
    }

    /**
     * Returns the correspondent {@link IndexEntry} for the given hash.
     * @param hash the blob hash
     * @return the index entry or null
     */
    public IndexEntry get(Hash hash){
        // Binary search by hash; the returned entry may differ from the query in type, offset and
        // flags.
        return index.getElement(IndexEntry.query(hash));
    }

    /**
     * The unique hash for all entries (for checking integrity)
     *
     * @return the entries hash
     */
    public Hash getEntriesHash() {
        return entriesHash;
    }

    public long getEntries() {
        return index.size();
    }
}
