package com.brilaro.wiz;

import com.brilaro.wiz.exception.ChecksumMismatchException;
import com.brilaro.wiz.exception.NodeNotFoundException;
import com.brilaro.wiz.exception.WrongNodeTypeException;
import com.brilaro.wiz.node.NodeBlob;
import com.brilaro.wiz.node.NodeHashList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import std.ExceptionalFunction;
import std.HashCalculator;
import std.Lang;
import std.Panic;

public class BlobReader {
	final static byte[] BLOB_PREFIX = {'b', 'l', 'o', 'b',};

	private final Options options;
	private final NodeReader nodeReader;

	public BlobReader(Options options, NodeReader nodeReader) {
		this.options = options;
		this.nodeReader = nodeReader;
	}

	/**
	 * Create an inputstream from the DataBuffer interface and immediately invoke f.
	 */
	public <R> R readStream(DataBuffer dataBuffer, ExceptionalFunction<R, InputStream, IOException> f) throws IOException {
		// The scratch array may come from a pool and be longer than bufferSize, so every read
		// below is bounded by bufferSize rather than scratch.length.
		byte[] scratch = options.getArrayPool().alloc(dataBuffer.bufferSize());
		dataBuffer.bufferRead(0, scratch, 0, dataBuffer.bufferSize());

		InputStream in = new ByteArrayInputStream(scratch, 0, dataBuffer.bufferSize());
		try {
			return f.apply(in);
		} finally {
			in.close();
			// The stream is closed and scratch is returned to the pool even if f throws; f must
			// not keep the stream after it returns.
			options.getArrayPool().free(scratch);
		}
	}

	public <R> BlobWriter.StreamInfo<R> readStream(NodeBlob node, ExceptionalFunction<R, InputStream, IOException> f) throws IOException, NodeNotFoundException, ChecksumMismatchException {
		switch (node.getEncoding()) {
			case Reference:
				// A Reference blob points at a root node, and its stored hash and size are used to
				// verify the stream.
				return readStream(node.getRootNode(), f, node.getStreamHash(), node.getStreamSize());
			case Embedded:
			case EmbeddedSnappy:
				R res = readStream((DataBuffer) node, f);
				return new BlobWriter.StreamInfo<R>(node, res);
			default:
				throw new Panic();
		}
	}

	/**
	 * @param hash the hash which identifies either a NodeBlob or a NodeHashList
	 */
	public <R> BlobWriter.StreamInfo<R> readStream(Hash hash, ExceptionalFunction<R, InputStream, IOException> f) throws IOException, NodeNotFoundException, ChecksumMismatchException, WrongNodeTypeException {
		// Without an expected hash the checksum check below is skipped.
		return readStream(hash, f, null, -1);
	}

	private <R> BlobWriter.StreamInfo<R> readStream(Hash hash, ExceptionalFunction<R, InputStream, IOException> f, Hash expectedBlobHash, long expectedSize) throws IOException, NodeNotFoundException, ChecksumMismatchException, WrongNodeTypeException {
		Node node = nodeReader.readNode(hash);
		if (node == null) {
			throw new NodeNotFoundException(hash);
		}

		switch (node.getType()) {
			case HashList:
				NodeHashList blobHashList = (NodeHashList) node;
				ArrayList<Hash> dataHashes = new ArrayList<>();
				// Leaf blocks are flattened in order, so the stream yields the data depth first
				// and left to right.
				for (int i = 0; i < blobHashList.getChildren(); i++) {
					collectRecursively(blobHashList.getChild(i), dataHashes);
				}

				DataBufferInputStream in = new DataBufferInputStream(options, nodeReader, dataHashes, expectedSize);
				R res;
				try {
					res = f.apply(in);
				} finally {
					in.close();
				}
				// Verification happens only after f has closed the stream, so f may consume
				// everything before a mismatch is reported. If f does not read to the end,
				// readBytes is smaller than expectedSize and the check fails.
				if (options.isValidateBlobChecksums() && expectedBlobHash != null) {
					Hash blobHash = in.getHash();
					long readBytes = in.getReadBytes();
					if (expectedSize != readBytes) {
						throw new ChecksumMismatchException(expectedSize, readBytes);
					}

					if (Lang.memcmp(blobHash, expectedBlobHash) != 0) {
						throw new ChecksumMismatchException(expectedBlobHash, blobHash);
					}
				}
				return new BlobWriter.StreamInfo<>(node, res);
			case Block:
				// a block is read directly as a DataBuffer
				res = readStream((DataBuffer) node, f);
				return new BlobWriter.StreamInfo<>(node, res);
			case Blob:
				return readStream((NodeBlob) node, f);
			default:
				throw new WrongNodeTypeException(NodeType.Blob, node.getType());
		}
	}

	/**
	 * Only HashList and Block nodes may appear below a hash list; any other type panics.
	 */
	private void collectRecursively(Hash hash, List<Hash> out) throws IOException, NodeNotFoundException {
		NodeType typ = nodeReader.getType(hash);
		if (typ == null) {
			throw new NodeNotFoundException(hash);
		}
		switch (typ) {
			case HashList:
				NodeHashList hl = (NodeHashList) nodeReader.readNode(hash);
				if (hl == null) {
					throw new NodeNotFoundException(hash);
				}
				for (int i = 0; i < hl.getChildren(); i++) {
					Hash childHash = hl.getChild(i);
					collectRecursively(childHash, out);
				}
				break;
			case Block:
				out.add(hash);
				break;
			default:
				throw new Panic("node type not expected: " + hash + ": " + typ);
		}
	}

	/**
	 * A DataBuffer is an in-memory behaviour for Nodes which have data.
	 */
	public interface DataBuffer {

		/**
		 * @return the internal buffer size
		 */
		int bufferSize() throws IOException;

		/**
		 * Propagates the internal buffer such that it can be safely accessed
		 * by a DataBufferInputStream.
		 *
		 * @param srcOffset  the offset from where the data should be read
		 * @param dst        the destination buffer
		 * @param dstOffset  the offset where to start writing into dst
		 * @param desiredLen the length which should have been read. If this is less the srcLen, a second buffer must be read to
		 *                   completely fill desiredLen. If desiredLen is greater than the remaining srcLen, more data exists
		 *                   within the next buffer
		 * @return the read length. Must be less or equal to desiredLen.
		 */
		int bufferRead(int srcOffset, byte[] dst, int dstOffset, int desiredLen) throws IOException;
	}

	/**
	 * A DataBufferInputStream concatenates multiple streams into one and
	 * also calculates the total blob hash on the fly.
	 */
	public static class DataBufferInputStream extends InputStream {
		private int idx;
		private int currentOffset;
		private long totalRead;
		private DataBuffer current;
		private boolean closed;
		private Hash hash;

		private final long available;
		private final Options options;
		private final NodeReader reader;
		private final List<Hash> dataNodes;
		private final HashCalculator hashCalculator;
		/**
		 * Buffer for the single-byte read(); read(byte[]) on it still advances the hash.
		 */
		private final byte[] tmp = new byte[1];

		public DataBufferInputStream(Options options, NodeReader reader, List<Hash> dataNodes, long available) {
			this.options = options;
			this.reader = reader;
			this.dataNodes = dataNodes;
			this.available = available;
			if (options.isValidateBlobChecksums()) {
				// The prefix is hashed first, then the content, and the byte count is added in
				// getHash.
				hashCalculator = Lang.getHashCalculator(options.getHashAlgorithm());
				hashCalculator.update(BlobReader.BLOB_PREFIX);
			} else {
				hashCalculator = null;
			}
		}

		@Override
		public int read() throws IOException {
			int r = read(tmp);
			if (r != 1) {
				return -1;
			}

			return tmp[0] & 0xFF;
		}

		@Override
		public int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (closed) {
				throw new IOException("already closed");
			}

			// assert return condition
			if (idx >= dataNodes.size()) {
				return -1;
			}

			// assert current has at least one byte
			if (current == null) {
				// The earlier check already returns -1 at this index, so this test is never true
				// here.
				if (idx == dataNodes.size()) { // this is for zero node data len edge case
					return -1;
				}

				Node node = reader.readNode(dataNodes.get(idx));
				if (node instanceof DataBuffer) {
					current = (DataBuffer) node;
				} else {
					if (node == null) {
						throw new NodeNotFoundException(dataNodes.get(idx));
					}
					throw new IOException("expected a DataBuffer-node, but got " + node);
				}
			}

			// A short read is returned as is instead of filling len from the next node, so callers
			// must loop.
			int l = current.bufferRead(currentOffset, b, off, len);
			totalRead += l;

			currentOffset += l;
			if (hashCalculator != null) {
				hashCalculator.update(b, off, l);
			}

			// time to swap to the next node, otherwise keep it for next read
			if (currentOffset == current.bufferSize()) {
				currentOffset = 0;
				idx++;
				current = null;
			}
			return l;
		}

		@Override
		public int available() throws IOException {
			// This is the expected total size, clamped to int, and it does not shrink as data is
			// read; it is -1 when no size was given.
			return (int) Math.min(Integer.MAX_VALUE, available);
		}

		public long getReadBytes() {
			return totalRead;
		}

		@Override
		public void close() throws IOException {
			closed = true;
		}

		/**
		 * Returns the blob hash which is only available if blob checksum validation is enabled and this reader is
		 * closed and read.
		 */
		public Hash getHash() {
			if (hashCalculator == null) {
				throw new Panic("option 'validateBlobChecksums' is not active");
			}
			if (!closed) {
				throw new Panic("only available after close");
			}

			if (hash == null) {
				// The byte count is mixed in once and the hash cached, so later calls return the
				// same value.
				hashCalculator.update(totalRead);
				hash = new Hash(hashCalculator.getHashBytes());
			}

			return hash;
		}
	}
}
