/*
 * Serializes commit records: the nested Commit value holds a version, a timestamp, the root tree
 * hash, parent hashes, a message and an optional relational tree hash, and the outer node
 * delegates onRead to Commit.read and onWrite to Commit.write. Hash widths are not stored, so
 * reading depends on the hash algorithm in the node's options matching the one used when writing.
 * The field order in write and read must stay identical, and both create factories stamp version
 * 1.
 */
package com.brilaro.wiz.node;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Options;

import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class NodeCommit extends AbsNode {

    public enum TreeKind {
        HIERARCHICAL, RELATIONAL
    }


    public static final class Commit {
        private final byte version;
        private final long time;
        private final Hash tree;
        private final Hash[] parents;
        private final String message;
        private final Hash relationalTree;

        private Commit(byte version, long time, Hash tree, Hash[] parents, String message, Hash relationalTree) {
            this.version = version;
            this.time = time;
            this.tree = tree;
            this.parents = parents;
            this.message = message;
            this.relationalTree = relationalTree;
        }

        public void write(DataOutput dataOutput) throws IOException {
            dataOutput.writeByte(version);
            // The timestamp takes seven big-endian bytes; bits 56 to 63 are never written, so only
            // values below 2^56 survive a round trip.
            dataOutput.writeByte((byte) (time >>> 48));
            dataOutput.writeByte((byte) (time >>> 40));
            dataOutput.writeByte((byte) (time >>> 32));
            dataOutput.writeByte((byte) (time >>> 24));
            dataOutput.writeByte((byte) (time >>> 16));
            dataOutput.writeByte((byte) (time >>> 8));
            dataOutput.writeByte((byte) (time >>> 0));
            Streams.writeBytes(dataOutput, tree);

            // The parent count is written as an unsigned 16-bit char, matching readChar, so the
            // readable range is 0 to 65535.
            dataOutput.writeChar(parents.length);
            for (Hash p : parents) {
                Streams.writeBytes(dataOutput, p);
            }
            // writeUTF stores a two-byte length plus modified UTF-8 and throws
            // UTFDataFormatException if the encoded message exceeds 65535 bytes.
            dataOutput.writeUTF(message);

            // Version 0 ends after the message; later versions add a presence byte, which is 1
            // followed by the hash, or 0 with nothing after it.
            if (version > 0) {
                dataOutput.writeByte(relationalTree != null ? 1 : 0);
                if (relationalTree != null) {
                    Streams.writeBytes(dataOutput, relationalTree);
                }
            }
        }

        public static Commit read(Options options, DataInput dataInput) throws IOException {
            int hashSize = options.getHashAlgorithm().getSize();
            byte version = dataInput.readByte();
            // Rebuilds the seven timestamp bytes; the 0xff mask stops sign extension, so trailing
            // bytes 01 FF give 511 rather than a negative value.
            long time = (((long) dataInput.readByte() & 0xff) << 48) +
                    (((long) dataInput.readByte() & 0xff) << 40) +
                    (((long) dataInput.readByte() & 0xff) << 32) +
                    (((long) dataInput.readByte() & 0xff) << 24) +
                    ((dataInput.readByte() & 0xff) << 16) +
                    ((dataInput.readByte() & 0xff) << 8) +
                    ((dataInput.readByte() & 0xff) << 0);
            byte[] tmp = new byte[hashSize];
            dataInput.readFully(tmp);
            Hash tree = new Hash(tmp);

            char len = dataInput.readChar();
            Hash[] parents = new Hash[len];
            for (int i = 0; i < len; i++) {
                tmp = new byte[hashSize];
                dataInput.readFully(tmp);
                parents[i] = new Hash(tmp);
            }
            String message = dataInput.readUTF();

            Hash relationalHash = null;
            // Only versions 0 and 1 are accepted, and anything else throws InternalError; under
            // version 1, a flag byte other than 1 leaves the relational hash null.
            switch (version) {
                case 0:
                    break;
                case 1:
                    int hasRelationHash = dataInput.readByte();
                    if (hasRelationHash == 1) {
                        byte[] relHash = new byte[hashSize];
                        dataInput.readFully(relHash);
                        relationalHash = new Hash(relHash);
                    }
                    break;
                default:
                    throw new InternalError();
            }

            return new Commit(version, time, tree, parents, message, relationalHash);
        }

        /**
         * Produces a version 1 commit without a relational tree, so write emits a zero presence
         * byte.
         */
        public static Commit create(long timestamp, List<Hash> predecessors, Hash root, String message) {
            Hash[] parents = predecessors.toArray(new Hash[predecessors.size()]);
            final byte version = 1;
            return new Commit(version, timestamp, root, parents, message, null);
        }

        public static Commit create(long timestamp, List<Hash> predecessors, Hash root, Hash subRoot, String message) {
            Hash[] parents = predecessors.toArray(new Hash[predecessors.size()]);
            final byte version = 1;
            return new Commit(version, timestamp, root, parents, message, subRoot);
        }

        public Hash getRelationalTree() {
            return relationalTree;
        }

        public long getTime() {
            return time;
        }

        public Hash getTree() {
            return tree;
        }

        /**
         * Returns a fixed-size list view over the internal array rather than a copy.
         */
        public List<Hash> getParents() {
            return Arrays.asList(parents);
        }

        public String getMessage() {
            return message;
        }
    }

    private Commit commit;

    @Override
    protected void onRead(DataInput dataInput, int dataLength) throws IOException {
        commit = Commit.read(getOptions(), dataInput);
    }

    @Override
    protected void onWrite(DataOutput dataOutput) throws IOException {
        commit.write(dataOutput);
    }

    /**
     * @return the commit held by this node
     */
    public Commit getCommit() {
        return commit;
    }

    /**
     * onWrite dereferences commit, so either this method or onRead must run before the node is
     * written.
     */
    void initCommit(Commit commit) {
        this.commit = commit;
    }
}
