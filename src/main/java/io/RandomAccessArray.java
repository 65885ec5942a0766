package io;

import java.util.Arrays;

/**
 * Random access on a byte array that grows as data is written past its end.
 */
public class RandomAccessArray extends AbsRandomAccessMemory {
    private byte[] mBuffer;
    private int mSize;
    private int mPosition;

    /** The first size bytes of buffer are the data; the rest is room to grow. */
    public RandomAccessArray(byte[] buffer, int size) {
        mBuffer = buffer;
        mSize = size;
    }

    /** The backing array; only its first getBufferSize() bytes are data. */
    public byte[] getBuffer() {
        return mBuffer;
    }

    @Override
    public int getBufferSize() {
        return mSize;
    }

    @Override
    int position() {
        return mPosition;
    }

    @Override
    void position(int position) {
        mPosition = position;
    }

    @Override
    void get(byte[] dst, int off, int len) {
        System.arraycopy(mBuffer, mPosition, dst, off, len);
        mPosition += len;
    }

    @Override
    void put(byte[] src, int off, int len) {
        int end = mPosition + len;
        if (end > mSize) {
            setSize(end);
        }
        System.arraycopy(src, off, mBuffer, mPosition, len);
        mPosition = end;
    }

    @Override
    void setSize(int size) {
        if (size > mBuffer.length) {
            Arrays.fill(mBuffer, mSize, mBuffer.length, (byte) 0);
            mBuffer = Arrays.copyOf(mBuffer, Math.max(size, mBuffer.length + mBuffer.length / 2));
        } else if (size > mSize) {
            Arrays.fill(mBuffer, mSize, size, (byte) 0);
        }
        mSize = size;
    }
}
