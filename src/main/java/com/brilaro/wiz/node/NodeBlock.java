/*
 * Keeps one block's raw bytes: onRead fills them from the stream, onWrite emits them unchanged,
 * and bufferRead and bufferSize let BlobReader read that same array by position.
 */
package com.brilaro.wiz.node;

import com.brilaro.wiz.BlobReader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A {@link NodeBlock} describes one serialized data block.
 */
public final class NodeBlock extends AbsNode implements BlobReader.DataBuffer {
    private byte[] data;

    NodeBlock() {
        super();
    }

    void initBlock(byte[] data) {
        this.data = data;
    }

    @Override
    protected void onRead(DataInput dataInput, int dataLength) throws IOException {
        // Reading into a temporary array first leaves the old data in place if readFully fails
        // partway.
        byte[] tmp = new byte[dataLength];
        dataInput.readFully(tmp);
        data = tmp;
    }

    @Override
    protected void onWrite(DataOutput dataOutput) throws IOException {
        dataOutput.write(data);
    }

    @Override
    public int bufferRead(int pos, byte[] buffer, int offset, int numBytesToRead) throws IOException {
        // Clamps to what lies past pos: with 10 bytes, pos 8 and 5 requested, 2 bytes are copied
        // and 2 returned.
        int readNow = Math.min(numBytesToRead, data.length - pos);
        System.arraycopy(data, pos, buffer, offset, readNow);
        return readNow;
    }

    @Override
    public int bufferSize() throws IOException {
        return data.length;
    }
}
