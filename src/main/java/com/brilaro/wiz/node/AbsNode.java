/*
 * Serializes and parses the common frame around every node kind, and leaves the payload to
 * subclasses through onWrite and onRead. write runs onWrite into a pooled buffer and hashes the
 * uncompressed bytes together with the node type and length. It then optionally compresses them
 * and emits the type id, hash, compressed size, compression id, uncompressed size when compressed,
 * the payload, and an optional length-prefixed invariant section. read expects the caller to have
 * consumed the type byte already, and reverses the rest of that sequence. init or read must run
 * first, because both paths rely on the options and compression they set.
 */
package com.brilaro.wiz.node;

import com.brilaro.wiz.Compression;
import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.compression.Snappy;

import io.Streams;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import std.HashCalculator;
import std.Lang;
import std.Panic;

abstract class AbsNode implements Node {
	private NodeType   type;
	private Options    options;
	/**
	 * Byte count of the payload as stored, after compression; it equals sizeUncompressed when
	 * compression is None.
	 */
	private int        sizeCompressed;
	private int        sizeUncompressed;
	/**
	 * Set by init or read; write may replace AutoGZIP with the GZIP or None it actually chose, so
	 * a later write reuses that choice.
	 */
	private Compression compression;
	/**
	 * Null until read or write has run; getHash refuses to answer before then.
	 */
	private Hash       hash;


	/**
	 * Prepares a node for write; the caller then fills the subclass payload through the subclass's
	 * own init method.
	 */
	void init(Options o, NodeType t, Compression c) {
		options = o;
		type = t;
		compression = c;
	}

	/**
	 * Called after the caller has read the type byte and passed it in as t. Payload bytes are
	 * copied into pooled arrays and handed to onRead as a separate stream, so a subclass cannot
	 * read past its payload into the following data.
	 */
	void read(Options o, NodeType t, DataInput in) throws IOException {
		options = o;
		o.getProfiler().start(getClass(), "read(Options,NodeType,DataInput)");
		try {
			type = t;
			// The stored hash has no length prefix; its width comes from the configured hash
			// algorithm.
			byte[] hashBuf = new byte[o.getHashAlgorithm().getSize()];
			in.readFully(hashBuf);
			hash = new Hash(hashBuf);
			int l = checkSize(in.readInt());
			sizeCompressed = l;
			// Only compressed frames carry a second int with the uncompressed size, mirroring the
			// writer, which omits it for None.
			compression = Compression.fromId(in.readByte());
			switch (compression) {
				case None:
					sizeUncompressed = l;
					byte[] buf = getOptions().getArrayPool().alloc(l);
					in.readFully(buf, 0, l);
					onRead(new DataInputStream(new ByteArrayInputStream(buf, 0, l)), l);
					getOptions().getArrayPool().free(buf);
					break;
				case GZIP:
					sizeUncompressed = checkSize(in.readInt());
					buf = getOptions().getArrayPool().alloc(l);
					in.readFully(buf, 0, l);
					// Inflated bytes are gathered in a stream seeded with a pooled array of the
					// maximum block size; both that backing array and the compressed input go back
					// to the pool after onRead.
					Streams.ByteArrayOutputStream out = new Streams.ByteArrayOutputStream(getOptions().getArrayPool().alloc(getOptions().getMaxBlockSize()));
					GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(buf, 0, l));
					Streams.transfer(gzipInputStream, out);
					gzipInputStream.close();
					byte[] uncompressedBuf = out.getBackingArray();
					int uncompressedLen = out.size();
					onRead(new DataInputStream(new ByteArrayInputStream(uncompressedBuf, 0, uncompressedLen)), uncompressedLen);
					getOptions().getArrayPool().free(buf);
					getOptions().getArrayPool().free(uncompressedBuf);
					break;
				case SNAPPY:
					sizeUncompressed = checkSize(in.readInt());
					buf = getOptions().getArrayPool().alloc(l);
					in.readFully(buf, 0, l);
					// The uncompressed size read from the frame sizes the target array and bounds
					// the stream passed to onRead.
					byte[] uncompressed = getOptions().getArrayPool().alloc(sizeUncompressed);
					Snappy.getSnappy().uncompress(buf, 0, l, uncompressed, 0);

					onRead(new DataInputStream(new ByteArrayInputStream(uncompressed, 0, sizeUncompressed)), sizeUncompressed);
					getOptions().getArrayPool().free(buf);
					getOptions().getArrayPool().free(uncompressed);
					break;
				default:
					throw new Panic();
			}
			// The invariant section follows the payload uncompressed and outside the hash,
			// prefixed by its byte length.
			if (hasInvariantData()) {
				int uncompressedSizeOfInvariantPayload = checkSize(in.readInt());
				onReadInvariant(in, uncompressedSizeOfInvariantPayload);
			}
		} finally {
			getOptions().getProfiler().stop();
		}
	}

	/**
	 * Rejects negative lengths, so a corrupt or misaligned frame fails with an IOException instead
	 * of a negative array size.
	 */
	private static int checkSize(int size) throws IOException {
		if (size < 0) {
			throw new IOException("invalid node size: " + size);
		}
		return size;
	}

	/**
	 * Requires init or read to have set options and compression. The hash is computed on the
	 * uncompressed payload before any compression, so the same content yields the same hash
	 * whichever compression is chosen.
	 */
	void write(DataOutput out) throws IOException {
		options.getProfiler().start(getClass(), "write(DataOutput)");
		try {
			Streams.ByteArrayOutputStream buf = new Streams.ByteArrayOutputStream(getOptions().getArrayPool().alloc(getOptions().getMaxBlockSize()));
			try {
				DataOutputStream tmpOut = new DataOutputStream(buf);
				options.getProfiler().start(getClass(), "->payload");
				onWrite(tmpOut);
				tmpOut.flush();
			} finally {
				options.getProfiler().stop();
			}

			int tmpLen = buf.size();
			byte[] tmpBuf = buf.getBackingArray();
			//hash it
			options.getProfiler().start(getClass(), "hc->update");
			try {
				// Hash input order is type, payload bytes, then payload length as int;
				// NodeBlob.calculateHashEmbedded follows the same order for a blob without
				// building a node.
				HashCalculator hc = Lang.getHashCalculator(options.getHashAlgorithm());
				hc.update(getType());
				hc.update(tmpBuf, 0, tmpLen);
				hc.update(tmpLen);
				hash = new Hash(hc.getHashBytes());
			} finally {
				options.getProfiler().stop();
			}
			// Recorded before tmpLen is reused below to hold the stored length of whichever buffer
			// gets written.
			sizeUncompressed = tmpLen;
			//compress it if configured
			byte[] uncompressedPayload = null;
			switch (compression) {
				case None:
					uncompressedPayload = tmpBuf;
					break;
				case GZIP:
				case AutoGZIP:
					Streams.ByteArrayOutputStream tmpGzipBuf = new Streams.ByteArrayOutputStream(getOptions().getArrayPool().alloc(getOptions().getMaxBlockSize()));
					GZIPOutputStream gzipOut = new GZIPOutputStream(tmpGzipBuf);
					gzipOut.write(tmpBuf, 0, tmpLen);
					gzipOut.finish();
					if (compression == Compression.GZIP) {
						//regular gzip just uses the gzipped buf
						uncompressedPayload = tmpGzipBuf.getBackingArray();
						tmpLen = tmpGzipBuf.size();
					} else {
						//if the writer decided to use auto compression,
						//check if the gzipped buf is shorter than the given threshold
						float ratio = (float) tmpGzipBuf.size() / tmpLen;
						if (ratio > options.getAutoCompressionThreshold()) {
							//keep the uncompressed buf
							uncompressedPayload = tmpBuf;
							compression = Compression.None;
						} else {
							//put the gzipped buf
							uncompressedPayload = tmpGzipBuf.getBackingArray();
							tmpLen = tmpGzipBuf.size();
							compression = Compression.GZIP;
						}
					}
					break;
				case SNAPPY:
					options.getProfiler().start(getClass(), "->snappy");
					try {
						// The target is sized by Snappy's worst-case bound for the input, and
						// compress returns the length it actually used.
						byte[] tmpCompressedBuf = getOptions().getArrayPool().alloc(Snappy.getSnappy().getMaxCompressedLength(sizeUncompressed));
						uncompressedPayload = tmpCompressedBuf;
						tmpLen = Snappy.getSnappy().compress(tmpBuf, 0, tmpLen, tmpCompressedBuf, 0);
					} finally {
						options.getProfiler().stop();
					}

					break;
				default:
					throw new Panic();
			}
			sizeCompressed = tmpLen;
			options.getProfiler().start(getClass(), "buf->write");
			try {
				// Both branches emit identical bytes; the buffered one assembles the whole frame
				// in a pooled array and hands it to out in a single write call.
				if (options.isFullyBufferedNodeWrite()) {
					Streams.ByteArrayOutputStream buf2 = new Streams.ByteArrayOutputStream(getOptions().getArrayPool().alloc(getOptions().getMaxBlockSize()));
					DataOutputStream out2 = new DataOutputStream(buf2);
					out2.writeByte(getType().getId());
					Streams.writeBytes(out2, hash);
					out2.writeInt(sizeCompressed);
					out2.writeByte(compression.getId());
					if (compression != Compression.None) {
						out2.writeInt(sizeUncompressed);
					}
					out2.write(uncompressedPayload, 0, tmpLen);
					// The payload buffer from onWrite is returned to the pool here; the written
					// buffer is returned separately only when compression produced a different
					// array.
					getOptions().getArrayPool().free(tmpBuf);
					if (tmpBuf != uncompressedPayload) {
						getOptions().getArrayPool().free(uncompressedPayload);
					}
					// Invariant data is produced only now, after the hash is fixed, and is written
					// with its byte length in front.
					if (hasInvariantData()) {
						Streams.ByteArrayOutputStream b2 = new Streams.ByteArrayOutputStream(getOptions().getArrayPool().alloc(getOptions().getMaxBlockSize()));
						DataOutputStream d2 = new DataOutputStream(b2);
						onWriteInvariant(d2);
						d2.flush();
						byte[] b2Buf = b2.getBackingArray();
						int l = b2.size();
						out2.writeInt(l);
						out2.write(b2Buf, 0, l);
						getOptions().getArrayPool().free(b2.getBackingArray());
					}
					out2.flush();
					out.write(buf2.getBackingArray(), 0, buf2.size());
					getOptions().getArrayPool().free(buf2.getBackingArray());
				} else {
					out.writeByte(getType().getId());
					Streams.writeBytes(out, hash);
					out.writeInt(sizeCompressed);
					out.writeByte(compression.getId());
					if (compression != Compression.None) {
						out.writeInt(sizeUncompressed);
					}
					out.write(uncompressedPayload, 0, tmpLen);
					getOptions().getArrayPool().free(tmpBuf);
					if (tmpBuf != uncompressedPayload) {
						getOptions().getArrayPool().free(uncompressedPayload);
					}
					if (hasInvariantData()) {
						Streams.ByteArrayOutputStream b2 = new Streams.ByteArrayOutputStream(getOptions().getArrayPool().alloc(getOptions().getMaxBlockSize()));
						DataOutputStream d2 = new DataOutputStream(b2);
						onWriteInvariant(d2);
						d2.flush();
						byte[] b2Buf = b2.getBackingArray();
						int l = b2.size();
						out.writeInt(l);
						out.write(b2Buf, 0, l);
						getOptions().getArrayPool().free(b2.getBackingArray());
					}
				}
			} finally {
				options.getProfiler().stop();
			}
		} finally {
			options.getProfiler().stop();
		}
	}

	protected abstract void onWrite(DataOutput out) throws IOException;

	protected abstract void onRead(DataInput in, int size) throws IOException;

	/**
	 * Subclasses return true to make write emit, and read expect, the length-prefixed invariant
	 * section.
	 */
	protected boolean hasInvariantData() {
		return false;
	}

	/**
	 * An invariant part of a nodes data does not impact/interfere into its hash but is solely stored also in the rabbit hole. Derived node may override this.
	 *
	 * @param out
	 * 		standard output
	 * @throws IOException
	 * 		default
	 */
	protected void onWriteInvariant(DataOutput out) throws IOException {
		//derived type may implement this
	}

	/**
	 * An invariant part of a nodes data does not impact/interfere into its hash but is solely stored also in the rabbit hole. Derived node may override this.
	 *
	 * @param in
	 * 		standard input
	 * @param length
	 * 		the already decompressed amount of data
	 * @throws IOException
	 * 		default
	 */
	protected void onReadInvariant(DataInput in, int length) throws IOException {
		//derived type may implement this
	}


	/**
	 * Reports the uncompressed payload length, not the stored size.
	 */
	@Override
	public long getSize() {
		return sizeUncompressed;
	}

	public Compression getCompression() {
		return compression;
	}

	public Options getOptions() {
		return options;
	}


	@Override
	public Hash getHash() {
		if (hash == null) {
			throw new Panic("hash is only available after bufferRead or write");
		}
		return hash;
	}

	@Override
	public NodeType getType() {
		return type;
	}
}
