/*
 * Attributes node kind whose payload hooks throw a Panic on both write and read, so writing or
 * parsing such a node ends with that exception.
 */
package com.brilaro.wiz.node;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import std.Panic;

public final class NodeAttributes extends AbsNode {

	NodeAttributes() {
	}

	@Override
	protected void onWrite(DataOutput out) throws IOException {
		throw new Panic("not implemented yet");
	}

	@Override
	protected void onRead(DataInput in, int size) throws IOException {
		throw new Panic("not implemented yet");
	}


}
