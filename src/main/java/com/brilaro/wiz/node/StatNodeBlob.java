/*
 * Decodes the header of a stored blob node from a DataInput into a reusable holder. read takes its
 * fields in a fixed order: node hash, an ignored int, a compression byte that must be none, stream
 * hash, stream size, another ignored int, the encoding byte, and a reference hash only for
 * reference-encoded blobs.
 */
package com.brilaro.wiz.node;

import com.brilaro.wiz.Compression;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;

import java.io.DataInput;
import java.io.IOException;

public final class StatNodeBlob implements StatNode {
	private NodeBlob.DataEncoding dataEncoding;
	private byte[] referenceHash;
	private byte[] streamHash;
	private long streamSize;
	private byte[] nodeHash;


	public NodeBlob.DataEncoding getEncoding() {
		return dataEncoding;
	}

	public byte[] getReferenceHash() {
		return referenceHash;
	}

	/**
	 * Hash buffers are sized by the hash algorithm, created on the first call and refilled on
	 * later ones.
	 */
	void read(Options opts, NodeType type, DataInput din) throws IOException {
		// the first is the node's hash
		if (nodeHash == null) {
			nodeHash = new byte[opts.getHashAlgorithm().getSize()];
		}
		din.readFully(nodeHash);

		// the node's length
		din.readInt();

		if (Compression.fromId(din.readByte()) != Compression.None) {
			throw new InternalError("a blob node should not be compressed");
		}

		// stream hash
		if (streamHash == null) {
			streamHash = new byte[opts.getHashAlgorithm().getSize()];
		}
		din.readFully(streamHash);

		// the length of the stream
		streamSize = din.readLong();

		// skipped int field
		din.readInt();

		// finally the encoding
		dataEncoding = NodeBlob.DataEncoding.fromId(din.readByte());

		if (dataEncoding == NodeBlob.DataEncoding.Reference) {
			// For other encodings referenceHash keeps whatever an earlier read left there.
			if (referenceHash == null) {
				referenceHash = new byte[opts.getHashAlgorithm().getSize()];
			}
			din.readFully(referenceHash);
		}


	}
}
