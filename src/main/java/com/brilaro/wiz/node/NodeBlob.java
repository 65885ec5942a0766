/*
 * Represents a file's content by its stream hash and length, which form the hashed payload. Where
 * the bytes live goes into the invariant section, which does not affect the node hash. That
 * section holds an encoding byte followed by either a root node hash or the bytes themselves, raw
 * or Snappy-compressed. Embedded bytes can be served back through bufferRead and bufferSize, and
 * static helpers compute the stream and node hashes for a buffer without writing a node.
 */
package com.brilaro.wiz.node;

import com.brilaro.wiz.BlobReader;
import com.brilaro.wiz.Hash;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.compression.Snappy;

import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import std.HashCalculator;
import std.Lang;
import std.Panic;

/**
 * A blob is (mostly) the content of a file and always the uncompressed data, the user wants it back again.
 * A blob always has an independent stream hash. The blob data may be embedded within the node or referenced by a root node hash.
 */
public class NodeBlob extends AbsNode implements BlobReader.DataBuffer {

	/**
	 * Ids equal the ordinals, which fromId relies on by indexing values directly, so reordering
	 * the constants changes the stored format.
	 */
	public enum DataEncoding {
		Reference(0),
		Embedded(1),
		EmbeddedSnappy(2);

		private final static DataEncoding[] VALUES = values();
		private final int id;

		DataEncoding(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * An id outside 0 to 2 throws IndexOutOfBoundsException.
		 */
		public static DataEncoding fromId(int id) throws IndexOutOfBoundsException {
			return VALUES[id];
		}
	}

	private Hash     streamHash;
	private long     streamLength;
	private Hash     rootNode;
	private DataEncoding encoding;
	private byte[]   data; //deprecated, remove this and write a buffer reader for blob
	private static final byte[] BLOB_PREFIX = {'b', 'l', 'o', 'b'};

	void initBlobReference(Hash streamHash, long streamLength, Hash rootNode) {
		this.streamHash = streamHash;
		this.streamLength = streamLength;
		this.rootNode = rootNode;
		this.encoding = DataEncoding.Reference;
		this.data = null;
	}

	/**
	 * The stream hash computed here matches hashBinaryStream for the same range. Any compression
	 * setting other than None selects EmbeddedSnappy, so GZIP settings still store
	 * Snappy-compressed bytes. Either way the range is copied, leaving the caller free to reuse
	 * buf.
	 */
	void initBlobEmbedded(byte[] buf, int start, int length) {
		HashCalculator hc = Lang.getHashCalculator(getOptions().getHashAlgorithm());
		hc.update(BLOB_PREFIX);
		hc.update(buf, start, length);
		hc.update((long) length);
		this.streamHash = new Hash(hc.getHashBytes());
		this.streamLength = length;
		this.rootNode = null;

		switch (getOptions().getCompression()) {
			case None:
				this.encoding = DataEncoding.Embedded;
				this.data = Arrays.copyOfRange(buf, start, start + length);
				break;
			case GZIP:
			case SNAPPY:
			case AutoGZIP:
				encoding = DataEncoding.EmbeddedSnappy;
				this.data = Arrays.copyOfRange(buf, start, start + length);
				break;
			default:
				throw new Panic();
		}
	}

	@Override
	protected void onWrite(DataOutput out) throws IOException {
		Streams.writeBytes(out, streamHash);
		out.writeLong(streamLength);
	}

	@Override
	protected void onRead(DataInput in, int size) throws IOException {
		//from payload
		byte[] hashBuf = new byte[getOptions().getHashAlgorithm().getSize()];
		in.readFully(hashBuf);
		streamHash = new Hash(hashBuf);
		streamLength = in.readLong();
	}

	@Override
	protected void onReadInvariant(DataInput in, int size) throws IOException {
		// At least the encoding byte must be present. For the embedded encodings the rest of size
		// is the stored data length, for example size 11 gives 10 data bytes; Reference reads a
		// hash of the algorithm's width instead.
		if (size < 1) {
			throw new IOException("invalid invariant size: " + size);
		}
		encoding = DataEncoding.fromId(in.readByte());
		switch (this.encoding) {
			case Reference:
				byte[] hashBuf = new byte[getOptions().getHashAlgorithm().getSize()];
				in.readFully(hashBuf);
				rootNode = new Hash(hashBuf);
				this.data = null;
				break;
			case Embedded:
				rootNode = null;
				this.data = new byte[size - 1]; //minus 1 for encoding type
				in.readFully(this.data);
				break;
			case EmbeddedSnappy:
				rootNode = null;
				byte[] buf = new byte[size - 1]; //minus 1 for encoding type
				in.readFully(buf);
				// The compressed length is size minus the encoding byte, and data ends up holding
				// the uncompressed bytes.
				this.data = Snappy.getSnappy().uncompress(buf, 0, buf.length);
				break;
			default:
				throw new Panic();
		}
	}

	@Override
	protected void onWriteInvariant(DataOutput out) throws IOException {
		out.writeByte(encoding.getId());
		switch (this.encoding) {
			case Reference:
				Streams.writeBytes(out, rootNode);
				break;
			case Embedded:
				out.write(this.data);
				break;
			case EmbeddedSnappy:
				// Compression is done on every write, so data holds the uncompressed bytes in
				// memory.
				byte[] tmpBuf = new byte[Snappy.getSnappy().getMaxCompressedLength(this.data.length)];
				int tmpLen = Snappy.getSnappy().compress(this.data, 0, this.data.length, tmpBuf, 0);
				out.write(tmpBuf, 0, tmpLen);
				break;
			default:
				throw new Panic();
		}
	}

	@Override
	protected boolean hasInvariantData() {
		return true;
	}

	@Override
	public long getSize() {
		// Adds the embedded byte count to the payload size; for Reference nodes data is null and
		// only the payload counts.
		return super.getSize() + (this.data == null ? 0 : this.data.length);
	}


	public Hash getStreamHash() {
		return streamHash;
	}

	public long getStreamSize() {
		return streamLength;
	}

	public Hash getRootNode() {
		return rootNode;
	}

	public DataEncoding getEncoding() {
		return encoding;
	}

	@Override
	public int bufferRead(int offset, byte[] buf, int bufPos, int numToWrite) throws IOException {
		switch (this.encoding) {
			case Reference:
				throw new Panic();
			case Embedded:
			case EmbeddedSnappy:
				int len = Math.min(numToWrite, data.length - offset);
				System.arraycopy(data, offset, buf, bufPos, len);
				return len;
			default:
				throw new Panic();
		}
	}

	@Override
	public int bufferSize() throws IOException {
		switch (this.encoding) {
			case Reference:
				throw new Panic();
			case Embedded:
			case EmbeddedSnappy:
				return data.length;
			default:
				throw new Panic();
		}

	}

	/**
	 * UNDER CONSTRUCTION, DO NOT USE
	 */
	@Deprecated
	public byte[] getData() {
		return data;
	}


	/**
	 * Calculates the actual root node hash, while taking care about any other internal ledger or leaf information.
	 */
	public static Hash calculateHashEmbedded(Options options, byte[] buf, int offset, int len) {
		// Feeds the values in the order AbsNode.write hashes a node: the type, then the payload of
		// stream hash and long length, then the payload length, which is the hash width plus 8
		// bytes for the long, for example 40 with a 32-byte hash.
		HashCalculator hc = Lang.getHashCalculator(options.getHashAlgorithm());
		hc.update(NodeType.Blob);
		hc.update(hashBinaryStream(options, buf, offset, len));
		hc.update((long) len);
		//also consider the nested footer
		hc.update(options.getHashAlgorithm().getSize() + 8);
		return new Hash(hc.getHashBytes());
	}

	/**
	 * Returns the hash of the reference part, if the given buffer would be in the rabbit hole.
	 */
	public static Hash hashBinaryStream(Options options, byte[] buf, int offset, int len) {
		// Matches the stream hash that initBlobEmbedded stores: the prefix, the bytes, then the
		// length as a long.
		HashCalculator hc = Lang.getHashCalculator(options.getHashAlgorithm());
		hc.update(BLOB_PREFIX);
		hc.update(buf, offset, len);
		hc.update((long) len);

		return new Hash(hc.getHashBytes());
	}

	/**
	 * Hashes the type, the stream hash and the stream length narrowed to int.
	 */
	public static Hash calculateHash(Options options, Hash streamHash, long streamLen) {
		HashCalculator hc = Lang.getHashCalculator(options.getHashAlgorithm());
		hc.update(NodeType.Blob);
		hc.update(streamHash);
		hc.update((int) streamLen);
		return new Hash(hc.getHashBytes());
	}


}
