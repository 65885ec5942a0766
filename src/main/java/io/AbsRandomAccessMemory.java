/*
 * Implements seeking, truncating, reading, and raw and typed writing for in-memory data on top of
 * the abstract position, get, put, setSize and getBufferSize methods that subclasses such as
 * RandomAccessArray supply. Every write, and every seek or truncate that changes the length, sets
 * the changed flag, which only setChangedFlag clears. After close, readFully, readByte and all
 * writes throw IOException.
 */
package io;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import std.Panic;

/**
 * Base of the random access types that keep the data in memory (an array or a byte buffer):
 * position, length, the typed writes and the changed flag that tells subclasses to write back.
 */
abstract class AbsRandomAccessMemory extends AbsRandomAccess {

    private boolean mChanged;
    private boolean mClosed;

    /** Typed writes are encoded by a DataOutputStream that writes through to this. */
    private final DataOutputStream mEncoder = new DataOutputStream(new OutputStream() {
        // Both the encoder's single bytes and its byte ranges end in this object's write methods,
        // so typed writes check for close, grow the data and set the changed flag like plain
        // writes.
        @Override
        public void write(int b) throws IOException {
            AbsRandomAccessMemory.this.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            AbsRandomAccessMemory.this.write(b, off, len);
        }
    });

    /** The logical length of the data. */
    public abstract int getBufferSize();

    abstract int position();

    abstract void position(int position) throws IOException;

    /** Copies len bytes from the position on into dst. */
    abstract void get(byte[] dst, int off, int len);

    /** Copies len bytes to the position on, growing the data where they reach past its end. */
    abstract void put(byte[] src, int off, int len) throws IOException;

    /**
     * seek calls this to lengthen the data and truncate to shorten it; RandomAccessArray fills new
     * bytes with zeros.
     */
    abstract void setSize(int size) throws IOException;

    public boolean isChanged() {
        return mChanged;
    }

    public void setChangedFlag(boolean changed) {
        mChanged = changed;
    }

    private void checkOpen() throws IOException {
        if (mClosed) {
            throw new IOException("closed");
        }
    }

    @Override
    public void seek(long offset, Origin origin) throws IOException {
        checkOpen();
        long target;
        switch (origin) {
            case SEEK_SET:
                target = offset;
                break;
            case SEEK_CUR:
                target = position() + offset;
                break;
            case SEEK_END:
                target = getBufferSize() + offset;
                break;
            default:
                throw new Panic();
        }
        // target is a long, so position plus offset cannot overflow before this check; e.g.
        // SEEK_CUR from 10 with -20 gives -10 and fails.
        if (target < 0 || target > Integer.MAX_VALUE) {
            throw new IOException("offset is invalid " + offset + "->" + target);
        }
        if (target > getBufferSize()) {
            // seeking past the end makes the data longer, as with a file
            setSize((int) target);
            // A longer length counts as a change even without a write.
            mChanged = true;
        }
        position((int) target);
    }

    @Override
    public void truncate(long offset) throws IOException {
        checkOpen();
        // Only shortens: an offset at or past the length leaves the length, the position and the
        // flag alone.
        if (offset < getBufferSize()) {
            setSize((int) offset);
            mChanged = true;
            // e.g. size 100, position 80, truncate(50): the position moves to 50, the new end.
            if (position() > offset) {
                position((int) offset);
            }
        }
    }

    @Override
    public long getPosition() throws IOException {
        return position();
    }

    @Override
    public void sync() throws IOException {
        checkOpen();
    }

    @Override
    public void close() throws IOException {
        // Only marks this closed; the data, the length and the changed flag are kept.
        mClosed = true;
    }

    @Override
    public void readFully(byte[] buffer, int offset, int count) throws IOException {
        checkOpen();
        // e.g. position 98, size 100, count 4 throws EOFException before anything is copied or the
        // position moves.
        if (position() + count > getBufferSize()) {
            throw new EOFException(position() + "+" + count + "/" + getBufferSize());
        }
        get(buffer, offset, count);
    }

    @Override
    public byte readByte() throws IOException {
        readFully(readWriteBuffer, 0, 1);
        return readWriteBuffer[0];
    }

    @Override
    public int skipBytes(int n) throws IOException {
        // Clamped to the bytes left and to 0, so it never lengthens the data or moves back: size
        // 100, position 95, n 10 skips 5.
        int skip = Math.max(0, Math.min(n, getBufferSize() - position()));
        position(position() + skip);
        return skip;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkOpen();
        // put lengthens the data when the range reaches past the end, so writing at the end
        // appends.
        put(b, off, len);
        mChanged = true;
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void writeBoolean(boolean v) throws IOException {
        mEncoder.writeBoolean(v);
    }

    @Override
    public void writeByte(int v) throws IOException {
        mEncoder.writeByte(v);
    }

    @Override
    public void writeShort(int v) throws IOException {
        mEncoder.writeShort(v);
    }

    @Override
    public void writeChar(int v) throws IOException {
        mEncoder.writeChar(v);
    }

    @Override
    public void writeInt(int v) throws IOException {
        // Big-endian, as DataOutputStream encodes: writeInt(1) writes 0, 0, 0, 1 at the position.
        mEncoder.writeInt(v);
    }

    @Override
    public void writeLong(long v) throws IOException {
        mEncoder.writeLong(v);
    }

    @Override
    public void writeFloat(float v) throws IOException {
        mEncoder.writeFloat(v);
    }

    @Override
    public void writeDouble(double v) throws IOException {
        mEncoder.writeDouble(v);
    }

    @Override
    public void writeBytes(String s) throws IOException {
        mEncoder.writeBytes(s);
    }

    @Override
    public void writeChars(String s) throws IOException {
        mEncoder.writeChars(s);
    }

    @Override
    public void writeUTF(String s) throws IOException {
        // DataOutputStream writes a two-byte length first, then the string in modified UTF-8.
        mEncoder.writeUTF(s);
    }
}
