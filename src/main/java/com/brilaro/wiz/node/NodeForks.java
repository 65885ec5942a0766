/*
 * A node type with no payload format: onRead and onWrite both throw Panic, so any attempt to
 * serialize or deserialize it aborts.
 */
package com.brilaro.wiz.node;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import std.Panic;

public final class NodeForks extends AbsNode {

    NodeForks() {
    }

    @Override
    protected void onWrite(DataOutput dataOutput) throws IOException {
        throw new Panic("not implemented yet");
    }

    @Override
    protected void onRead(DataInput dataInput, int dataLength) throws IOException {
        throw new Panic("not implemented yet");
    }
}
