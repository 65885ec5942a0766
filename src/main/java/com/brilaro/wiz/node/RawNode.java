package com.brilaro.wiz.node;

import com.brilaro.wiz.Compression;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;

import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import std.Panic;

/**
 * A {@link RawNode} provides access to a node's raw serialized bytes, copying them
 * without decoding the semantic objects.
 */
public final class RawNode {
    /**
     * Copies one node's serialized bytes unchanged while reading only the header fields needed to
     * know its length.
     */
    private NodeType type;
    private byte[] hash;
    private byte[] fullNode;
    private int len;
    private byte[] tmpBuffer = new byte[8192];
    private Compression compression;

    public NodeType getType() {
        return type;
    }

    public byte[] getHash() {
        return hash;
    }

    //TODO read a compressed full node from input -> extract either hash and nodetype + compression value
    void read(Options options, DataInput dataInput) throws IOException {
        if (this.fullNode == null) {
            this.fullNode = new byte[options.getMaxBlockSize()];
        }

        // Every byte read is copied into fullNode in the same order so that write can reproduce
        // the node exactly.
        Streams.ByteArrayOutputStream out = new Streams.ByteArrayOutputStream(fullNode);
        DataOutputStream dataOutput = new DataOutputStream(out);

        try {
            type = NodeType.fromId(transferByte(dataInput, dataOutput));
            if (this.hash == null) {
                this.hash = new byte[options.getHashAlgorithm().getSize()];
            }
            transferFully(dataInput, dataOutput, hash);
            int compressedSize = transferInt(dataInput, dataOutput);
            if (compressedSize < 0) {
                throw new Panic();
            }
            // For GZIP and SNAPPY an extra uncompressed-size int follows; None has none.
            compression = Compression.fromId(transferByte(dataInput, dataOutput));

            switch (compression) {
                case None:
                    //nothing to do here
                    break;
                case GZIP:
                case SNAPPY:
                    transferInt(dataInput, dataOutput); //read uncompressed size
                    break;
                default:
                    throw new Panic();
            }

            transferBytes(dataInput, dataOutput, compressedSize);

            // Only Blob nodes have a trailing length-prefixed invariant section after the payload.
            if (hasInvariant(type)) {
                int invariantSize = transferInt(dataInput, dataOutput);
                if (invariantSize < 0) {
                    throw new Panic();
                }
                transferBytes(dataInput, dataOutput, invariantSize);
            }

            // The finally block records the backing array and length even when reading fails, so
            // len always matches what was copied.
            dataOutput.close();
        } finally {
            this.fullNode = out.getBackingArray();
            this.len = out.size();
        }
    }

    /**
     * Writes only the first len bytes; the rest of the buffer may hold data from an earlier,
     * longer node.
     */
    void write(Options options, DataOutput dataOutput) throws IOException {
        // just copy the full node to the wiz
        dataOutput.write(fullNode, 0, len);
    }

    private boolean hasInvariant(NodeType type){
        //TODO actually only blobs have such invariant, may be move this information to the types?
        return type==NodeType.Blob;
    }


    private int transferInt(DataInput dataInput, DataOutput dataOutput) throws IOException {
        int value = dataInput.readInt();
        dataOutput.writeInt(value);
        return value;
    }

    private byte transferByte(DataInput dataInput, DataOutput dataOutput) throws IOException {
        byte value = dataInput.readByte();
        dataOutput.writeByte(value);
        return value;
    }

    private void transferFully(DataInput dataInput, DataOutput dataOutput, byte[] narray) throws IOException {
        dataInput.readFully(narray);
        dataOutput.write(narray);
    }

    /**
     * Copies in chunks no larger than the 8192-byte tmpBuffer. Example: 20000 bytes take 8192,
     * 8192 and 3616.
     */
    private void transferBytes(DataInput dataInput, DataOutput dataOutput, int howmuch) throws IOException {
        int totalRead = 0;
        int remainToRead;
        int readNow;
        while (totalRead != howmuch) {
            remainToRead = howmuch - totalRead;
            readNow = Math.min(tmpBuffer.length, remainToRead);
            dataInput.readFully(tmpBuffer, 0, readNow);
            dataOutput.write(tmpBuffer, 0, readNow);
            totalRead += readNow;
        }

        //TODO have a shared memory allocation pool having exactly the max block size
    }
}
