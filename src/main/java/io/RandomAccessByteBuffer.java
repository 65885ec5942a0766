package io;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Random access on a ByteBuffer (such as a memory-mapped file); the buffer's limit is the length
 * of the data, and a reallocator supplies a larger buffer when data is written past its capacity.
 */
public class RandomAccessByteBuffer extends AbsRandomAccessMemory {
    private final ByteBufferReallocator mReallocator;
    private ByteBuffer mBuffer;

    public RandomAccessByteBuffer(ByteBufferReallocator reallocator, ByteBuffer buffer) {
        mReallocator = reallocator;
        mBuffer = buffer;
    }

    @Override
    public int getBufferSize() {
        return mBuffer.limit();
    }

    @Override
    int position() {
        return mBuffer.position();
    }

    @Override
    void position(int position) {
        mBuffer.position(position);
    }

    @Override
    void get(byte[] dst, int off, int len) {
        mBuffer.get(dst, off, len);
    }

    @Override
    void put(byte[] src, int off, int len) throws IOException {
        int end = mBuffer.position() + len;
        if (end > mBuffer.limit()) {
            setSize(end);
        }
        mBuffer.put(src, off, len);
    }

    @Override
    void setSize(int size) throws IOException {
        int position = mBuffer.position();
        int oldLimit = mBuffer.limit();
        if (size > mBuffer.capacity()) {
            mBuffer = mReallocator.reallocate(mBuffer, Math.max(size, mBuffer.capacity() + mBuffer.capacity() / 2));
        }
        mBuffer.limit(size);
        for (int i = oldLimit; i < size; i++) {
            mBuffer.put(i, (byte) 0);
        }
        mBuffer.position(Math.min(position, size));
    }
}
