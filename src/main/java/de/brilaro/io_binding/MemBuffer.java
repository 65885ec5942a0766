/*
 * Growable native byte buffer. Its Java overloads fill in offset 0 and the full array length
 * before calling the native read and write. asInputStream and asOutputStream expose the same
 * buffer as java.io streams: reads and writes go straight to it, and skip, mark, reset and
 * available work through tell, seek and size. The ownership flag passed to either view decides
 * whether closing that stream also closes the buffer.
 */
package de.brilaro.io_binding;

import de.brilaro.jni.JNIObject;

import java.io.InputStream;
import java.io.OutputStream;

public class MemBuffer extends JNIObject implements AutoCloseable {
    static {
        // Forces NativeInput's static setup, which loads the IO native libraries, before create()
        // is called.
        NativeInput.init();
    }

    public MemBuffer() {
        create();
    }

    public native long getInputPointer();

    public native int read(byte[] buffer, int offset, int len);

    public int read(byte[] buffer, int len) {
        return read(buffer, 0, len);
    }

    public int read(byte[] buffer) {
        return read(buffer, buffer.length);
    }

    public native int write(byte[] buffer, int offset, int len);

    public int write(byte[] buffer, int len) {
        return write(buffer, 0, len);
    }

    public int write(byte[] buffer) {
        return write(buffer, buffer.length);
    }

    /**
     * Seeks to the given position
     */
    public native void seek(long pos);

    /**
     * Widens to long so that int arguments still reach the native seek.
     */
    public void seek(int pos) {
        seek((long) pos);
    }

    /**
     * Returns the size of the buffer
     */
    public native long size();

    /**
     * Returns the position of the current cursor
     */
    public native long tell();

    private native void create();

    /**
     * The stream keeps no state of its own apart from the mark, so several views of one buffer all
     * move the same cursor.
     */
    public InputStream asInputStream(boolean ownership) {
        return new InputStreamBinding(ownership);
    }

    /**
     * Defaults to no ownership, so closing the stream leaves the buffer usable.
     */
    public InputStream asInputStream() {
        return asInputStream(false);
    }

    public OutputStream asOutputStream(boolean ownership) {
        return new OutputStreamBinding(ownership);
    }

    public OutputStream asOutputStream() {
        return asOutputStream(false);
    }

    private class OutputStreamBinding extends OutputStream {
        boolean mCloseStream;

        public OutputStreamBinding(boolean closeStream) {
            this.mCloseStream = closeStream;
        }

        @Override
        public void write(byte[] b) {
            MemBuffer.this.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            MemBuffer.this.write(b, off, len);
        }

        @Override
        public void flush() {
            //nop
        }

        @Override
        public void close() {
            if (mCloseStream) {
                MemBuffer.this.close();
            }
        }

        @Override
        public void write(int b) {
            // Keeps only the low 8 bits, as OutputStream.write(int) requires; for example 0x1FF is
            // written as the byte 0xFF.
            byte b2 = (byte) (b & 0xFF);
            byte[] bb = new byte[]{b2};
            MemBuffer.this.write(bb);
        }
    }

    private class InputStreamBinding extends InputStream {
        boolean mCloseStream;
        private long mMark = 0;

        public InputStreamBinding(boolean closeStream) {
            this.mCloseStream = closeStream;
        }

        @Override
        public int read(byte[] b) {
            return MemBuffer.this.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) {
            return MemBuffer.this.read(b, off, len);
        }

        @Override
        public long skip(long n) {
            // Returns the distance the cursor actually moved, measured with tell before and after
            // the seek, rather than simply n.
            long tell = MemBuffer.this.tell();
            MemBuffer.this.seek(tell + n);
            return MemBuffer.this.tell() - tell;
        }

        @Override
        public int available() {
            // Remaining bytes are size minus cursor, capped because available returns an int; for
            // example, a 3 GiB buffer at position 0 reports 2147483647.
            long r = MemBuffer.this.size() - MemBuffer.this.tell();
            if (r > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }

            return (int) r;
        }

        @Override
        public void close() {
            if (mCloseStream) {
                MemBuffer.this.close();
            }
        }

        @Override
        public void mark(int readlimit) {
            // readlimit is ignored: mark only records the cursor, and reset seeks back to it no
            // matter how far reading has gone.
            mMark = MemBuffer.this.tell();
        }

        @Override
        public synchronized void reset() {
            MemBuffer.this.seek(mMark);
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public int read() {
            byte[] buf = new byte[1];
            int n = MemBuffer.this.read(buf);
            if (n == 1) {
                // Masking with 0xFF maps the signed byte to 0..255, so 0x80 (-128) is returned as
                // 128; any count other than 1 is reported as -1, end of stream.
                return buf[0] & 0xFF;
            }

            return -1;
        }
    }

    @Override
    public native void close();

    @Override
    protected void finalize() throws Throwable {
        try {
            // Frees the native buffer when the object is collected; an earlier explicit close()
            // means close runs twice.
            close();
        } finally {
            super.finalize();
        }
    }
}
