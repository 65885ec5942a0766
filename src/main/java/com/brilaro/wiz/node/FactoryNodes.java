/*
 * Builds nodes of each kind with the shared options, chooses their compression, and either writes
 * them out or turns them into buffered byte arrays; it also parses frames back into node objects.
 * Index, hash-list and blob nodes are written uncompressed, while trees, commits and meta nodes
 * use the configured compression, and blocks take the compression passed in. Parsing reads the
 * leading type byte itself and then lets AbsNode.read handle the rest of the frame.
 */
package com.brilaro.wiz.node;

import com.brilaro.wiz.Compression;
import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.tree.Tree;

import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.BinaryArrayList;
import std.Panic;

public class FactoryNodes {

	private final Options options;


	/**
	 * Copy makes writeIndex wrap a fresh list of the entries, so later changes to the caller's
	 * list do not reach the node; Reference uses the given list as it is.
	 */
	public enum ArrayOption {
		Copy,
		Reference
	}

	public FactoryNodes(Options o) {
		options = o;
	}

	public NodeIndex writeIndex(DataOutput out, Hash rootNode, BinaryArrayList<NodeIndex.IndexEntry> entries, ArrayOption arrayOption) throws IOException {
		if (arrayOption == ArrayOption.Copy) {
			entries = BinaryArrayList.wrap(new ArrayList<NodeIndex.IndexEntry>(entries), NodeIndex.CMP);
		}
		NodeIndex n = new NodeIndex();
		n.init(options, NodeType.Index, Compression.None);
		n.initIndex(rootNode, entries);
		n.write(out);
		return n;
	}


	/**
	 * The input is copied up to len bytes, so the caller may reuse buf; the frame is written into
	 * a growable in-memory stream rather than a pooled array.
	 */
	public BufferedNode<NodeBlock> bufferBlock(Compression compression, byte[] buf, int len) throws IOException {
		byte[] compressedCopy = Arrays.copyOf(buf, len);
		NodeBlock n = new NodeBlock();
		n.init(options, NodeType.Block, compression);
		n.initBlock(compressedCopy);
		Streams.ByteArrayOutputStream tmp = new Streams.ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(tmp);
		n.write(out);
		out.flush();
		return new BufferedNode<>(n, tmp.getBackingArray(), tmp.size());
	}

	public BufferedNode<NodeTree> bufferTree(Tree t) throws IOException {
		NodeTree n = new NodeTree();
		n.init(options, NodeType.Tree, options.getCompression());
		n.initTree(t);
		Streams.ByteArrayOutputStream tmp = new Streams.ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(tmp);
		n.write(out);
		out.flush();
		return new BufferedNode<>(n, tmp.getBackingArray(), tmp.size());
	}


	/**
	 * Accepts only nodes built on AbsNode; any other implementation fails the cast.
	 */
	public Node writeNode(DataOutput out, Node node) throws IOException {
		AbsNode n = (AbsNode) node;
		n.write(out);
		return n;
	}

	public NodeHashList writeHashList(DataOutput out, List<Hash> hashes) throws IOException {
		Hash[] tmp = hashes.toArray(new Hash[hashes.size()]);
		NodeHashList n = new NodeHashList();
		n.init(options, NodeType.HashList, Compression.None);
		n.initHashList(tmp);
		n.write(out);
		return n;
	}

	public NodeBlob writeBlobReference(DataOutput out, Hash streamHash, long streamSize, Hash rootNodeHash) throws IOException {
		NodeBlob n = new NodeBlob();
		n.init(options, NodeType.Blob, Compression.None);
		n.initBlobReference(streamHash, streamSize, rootNodeHash);
		n.write(out);
		return n;
	}

	public NodeBlob writeBlobEmbedded(DataOutput out, byte[] data, int offset, int length) throws IOException {
		NodeBlob n = new NodeBlob();
		n.init(options, NodeType.Blob, Compression.None);
		n.initBlobEmbedded(data, offset, length);
		n.write(out);
		return n;
	}

	public NodeTree writeTree(DataOutput out, Tree tree) throws IOException {
		NodeTree n = new NodeTree();
		n.init(options, NodeType.Tree, options.getCompression());
		n.initTree(tree);
		n.write(out);
		return n;
	}

	public NodeCommit writeCommit(DataOutput out, NodeCommit.Commit commit) throws IOException {
		NodeCommit n = new NodeCommit();
		n.init(options, NodeType.Commit, options.getCompression());
		n.initCommit(commit);
		n.write(out);
		return n;
	}

	public NodeWizMeta writeWizMeta(DataOutput out, NodeWizMeta.WizMeta meta) throws IOException {
		NodeWizMeta n = new NodeWizMeta();
		n.init(options, NodeType.WizMeta, options.getCompression());
		n.initMeta(meta);
		n.write(out);
		return n;
	}

	public void writeRaw(DataOutput out, RawNode n) throws IOException {
		n.write(options, out);
	}

	/**
	 * Writes the node into a pooled scratch buffer that is then discarded, solely so that write
	 * sets the node's hash. An IOException is turned into a Panic.
	 */
	public void calculateHash(Node n) {
		options.getProfiler().start(FactoryNodes.class, "calculateHash(Node)");
		try {
			byte[] buf = options.getArrayPool().alloc(options.getMaxBlockSize());
			try {
				Streams.ByteArrayOutputStream b = new Streams.ByteArrayOutputStream(buf);
				DataOutputStream out = new DataOutputStream(b);
				((AbsNode) n).write(out);
			} catch (IOException e) {
				throw new Panic();
			} finally {
				options.getArrayPool().free(buf);
			}
		} finally {
			options.getProfiler().stop();
		}
	}


	/**
	 * An unknown type id reaches the Panic branch; Attributes frames go to NodeAttributes, whose
	 * onRead throws.
	 */
	public Node parse(DataInput in) throws IOException {
		NodeType type = NodeType.fromId(in.readByte());
		AbsNode n;
		switch (type) {
			case Block:
				n = new NodeBlock();
				break;
			case Blob:
				n = new NodeBlob();
				break;
			case Tree:
				n = new NodeTree();
				break;
			case Commit:
				n = new NodeCommit();
				break;
			case Attributes:
				n = new NodeAttributes();
				break;
			case Forks:
				n = new NodeForks();
				break;
			case HashList:
				n = new NodeHashList();
				break;
			case Index:
				n = new NodeIndex();
				break;
			case WizMeta:
				n = new NodeWizMeta();
				break;
			default:
				throw new Panic();
		}

		n.read(options, type, in);
		return n;
	}

	/**
	 * Only Blob frames are accepted. A supplied outcome is reused instead of allocating a new one,
	 * and it must be a StatNodeBlob for the cast to succeed.
	 */
	public StatNode parseStat(DataInput in, StatNode outcome) throws IOException {
		NodeType type = NodeType.fromId(in.readByte());
		if (type != NodeType.Blob) {
			throw new Panic();
		}
		StatNode n = outcome == null ? new StatNodeBlob() : outcome;
		((StatNodeBlob) n).read(options, type, in);
		return n;
	}

	/**
	 * Reuses outcome when one is given, otherwise creates a new RawNode.
	 */
	public RawNode parseRaw(DataInput in, RawNode outcome) throws IOException {
		RawNode n = outcome == null ? new RawNode() : outcome;
		n.read(options, in);
		return n;
	}
}
