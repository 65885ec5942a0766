package com.brilaro.wiz.node;

import com.brilaro.wiz.Node;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A buffered couple of a node and its generated raw buffer. It can be persistet to some destination and provides a reference to its generated node.
 */
public final class BufferedNode<N extends Node> {
	private final N      node;
	private final byte[] buffer;
	private final int    len;

	BufferedNode(N node, byte[] buffer, int len) {
		this.node = node;
		this.buffer = buffer;
		this.len = len;
	}

	/**
	 * Writes its buffer.
	 *
	 * @param out
	 * 		the underlying destination.
	 * @throws IOException
	 * 		if any i/o problem occurs.
	 */
	public void writeTo(DataOutput out) throws IOException {
		out.write(buffer, 0, len);
	}

	/**
	 * Returns the previously orchestrated node instance. This costs no cpu, since it was required to calculate the buffer.
	 *
	 * @return returns the same, previously buffered instance.
	 */
	public N getNode() {
		return node;
	}
}
