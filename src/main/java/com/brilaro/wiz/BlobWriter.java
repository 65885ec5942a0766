package com.brilaro.wiz;

import com.brilaro.wiz.node.BufferedNode;
import com.brilaro.wiz.node.FactoryNodes;
import com.brilaro.wiz.node.NodeBlob;
import com.brilaro.wiz.node.NodeBlock;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import std.ExceptionalFunction;
import std.HashCalculator;
import std.Lang;

/**
 * Writes a stream as a blob. The stream is cut into blocks of the options' block size; a stream
 * of one block is embedded into the blob node (if the options say so), a longer one is stored as
 * blocks, a hash list of them and a blob node that refers to the list. Blocks that the reader
 * already holds are not written again. The stream hash covers the prefix "blob", the bytes and
 * their count, as BlobReader checks it.
 */
public final class BlobWriter {
    private final Options options;
    private final NodeReader existing;
    private final NodeWriter writer;

    public BlobWriter(Options options, NodeReader existing, NodeWriter writer) {
        this.options = options;
        this.existing = existing;
        this.writer = writer;
    }

    /**
     * Hands a stream to the callback, then writes what it wrote.
     */
    public <R> StreamInfo<R> writeStream(ExceptionalFunction<R, OutputStream, IOException> callback) throws IOException {
        BlockOutputStream out = new BlockOutputStream();
        R value;
        try {
            value = callback.apply(out);
        } finally {
            out.close();
        }
        return new StreamInfo<>(out.finish(), value);
    }

    private final class BlockOutputStream extends OutputStream {
        private final byte[] block = new byte[options.getMaxBlockSize()];
        private final HashCalculator streamHash = Lang.getHashCalculator(options.getHashAlgorithm());
        private final List<Hash> blocks = new ArrayList<>();
        private final FactoryNodes nodes = new FactoryNodes(options);
        private int fill;
        private long total;

        BlockOutputStream() {
            streamHash.update(BlobReader.BLOB_PREFIX);
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            streamHash.update(b, off, len);
            total += len;
            while (len > 0) {
                if (fill == block.length) {
                    flushBlock();
                }
                int n = Math.min(len, block.length - fill);
                System.arraycopy(b, off, block, fill, n);
                fill += n;
                off += n;
                len -= n;
            }
        }

        private void flushBlock() throws IOException {
            BufferedNode<NodeBlock> buffered = nodes.bufferBlock(options.getCompression(), block, fill);
            Hash hash = buffered.getNode().getHash();
            if (existing.getType(hash) == null) {
                writer.writeNode(buffered);
            }
            blocks.add(hash);
            fill = 0;
        }

        NodeBlob finish() throws IOException {
            if (blocks.isEmpty() && options.isEmbeddSingleBlock()) {
                return writer.writeBlob(block, 0, fill);
            }
            if (fill > 0 || blocks.isEmpty()) {
                flushBlock();
            }
            streamHash.update(total);
            Hash list = writer.writeHashList(blocks).getHash();
            return writer.writeBlob(new Hash(streamHash.getHashBytes()), total, list);
        }
    }

    /**
     * The node that was written or read, and what the stream's callback returned.
     */
    public static final class StreamInfo<R> {
        private final Node node;
        private final R value;

        public StreamInfo(Node node, R value) {
            this.node = node;
            this.value = value;
        }

        public Node getNode() {
            return node;
        }

        public R getValue() {
            return value;
        }
    }
}
