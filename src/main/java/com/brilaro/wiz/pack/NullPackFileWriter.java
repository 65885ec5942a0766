package com.brilaro.wiz.pack;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeReader;
import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.NodeWriter;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.node.BufferedNode;
import com.brilaro.wiz.node.FactoryNodes;
import com.brilaro.wiz.node.NodeBlob;
import com.brilaro.wiz.node.NodeHashList;
import com.brilaro.wiz.node.NodeTree;
import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.node.StatNode;
import com.brilaro.wiz.tree.Tree;

import io.Streams;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import std.ExceptionalFunction;
import std.Panic;
import std.ThreadSafe;

/**
 * The NullPackFileWriter implements the client NodeReader and NodeWriter interface but it does not write anything.
 */
public class NullPackFileWriter implements NodeReader, ThreadSafe, NodeWriter {
	
	private final FactoryNodes nodes;
	
	private NullPackFileWriter(Options opts) {
		nodes = new FactoryNodes(opts);
	}

	/**
	 * Creates a new NullPackFileWriter.
	 * @param opts the options to be used
	 * @return the new NullPackFileWriter
	 */
	public static NullPackFileWriter create(Options opts) {
		return new NullPackFileWriter(opts);
	}

	/**
	 * Encodes the given Hash list into a throwaway buffer and returns the resulting node.
	 * @param hashs the hashs to be encoded
	 * @throws IOException
	 */
	@Override
	public NodeHashList writeHashList(List<Hash> hashs) throws IOException {
		return nullWrite(out -> nodes.writeHashList(out, hashs));
	}

	/**
	 * Not supported by this writer.
	 */
	@Override
	public NodeBlob writeBlob(Hash streamHash, long streamSize, Hash refHash) throws IOException {
		// Blobs are not supported, so a caller that needs blobs must use a persisting writer.
		throw new Panic("not implemented");
	}

	@Override
	public NodeBlob writeBlob(byte[] data, int start, int end) throws IOException {
		throw new Panic("not implemented");
	}

	public BufferedNode<NodeTree> bufferTree(Tree tree) throws IOException {
		return nodes.bufferTree(tree);
	}

	/**
	 * Serializes the given node into memory and parses it back, without persisting anything.
	 * @param bn the buffered node to serialize
	 * @return the parsed node instance
	 * @throws IOException is thrown by the underlying layers
	 */ 
	@Override
	public <N extends Node> N writeNode(BufferedNode<N> bn) throws IOException {
		// The node is written to memory and parsed back, so callers get a real node instance while
		// nothing is persisted.
		Streams.ByteArrayOutputStream bout = new Streams.ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);

		bn.writeTo(dout);
		dout.flush();

		// The cast is unchecked; it holds only if parsing the bytes written by bn yields the same
		// node type N.
		return (N) nodes.parse(new DataInputStream(new ByteArrayInputStream(bout.getBackingArray(), 0, bout.size())));

	}


	/**
	 * The buffer is discarded after fn returns, so only the node value produced by fn survives.
	 */
	private <N> N nullWrite(ExceptionalFunction<N, DataOutput, IOException> fn) throws IOException {
		Streams.ByteArrayOutputStream bout = new Streams.ByteArrayOutputStream();
		return fn.apply(new DataOutputStream(bout));
	}

	/**
	 * All read methods return null, so every lookup through this writer reports the key as absent.
	 */
	@Override
	public NodeType getType(Hash key) throws IOException {
		return null;
	}

	@Override
	public Node readNode(Hash key) throws IOException {
		return null;
	}

	@Override
	public RawNode readRaw(Hash key, RawNode dst) throws IOException {
		return null;
	}

	@Override
	public StatNode readStat(Hash key, StatNode dst) throws IOException {
		return null;
	}
}
