package de.brilaro.io_binding;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stand-in for the native memory buffer of the IO binding library: a growable byte array with a
 * cursor, on the Java heap.
 */
@Implements(className = "de.brilaro.io_binding.MemBuffer", isInAndroidSdk = false)
public class ShadowMemBuffer {

    /**
     * The bytes, shared with the native inputs made from this buffer, which read them from the
     * start.
     */
    public static final class Storage {
        private byte[] mData = new byte[256];
        private int mSize;

        public synchronized byte[] toByteArray() {
            return Arrays.copyOf(mData, mSize);
        }
    }

    private Storage mStorage;
    private int mPosition;

    public Storage storage() {
        return mStorage;
    }

    @Implementation
    protected void create() {
        mStorage = new Storage();
        mPosition = 0;
    }

    @Implementation
    protected long getInputPointer() {
        return System.identityHashCode(mStorage);
    }

    /**
     * -1 at the end of the data.
     */
    @Implementation
    protected int read(byte[] buffer, int offset, int len) {
        synchronized (mStorage) {
            if (len == 0) {
                return 0;
            }
            int n = Math.min(len, mStorage.mSize - mPosition);
            if (n <= 0) {
                return -1;
            }
            System.arraycopy(mStorage.mData, mPosition, buffer, offset, n);
            mPosition += n;
            return n;
        }
    }

    /**
     * Writes at the cursor, over what is there and beyond the end.
     */
    @Implementation
    protected int write(byte[] buffer, int offset, int len) {
        synchronized (mStorage) {
            int end = mPosition + len;
            if (end > mStorage.mData.length) {
                mStorage.mData = Arrays.copyOf(mStorage.mData, Math.max(end, mStorage.mData.length * 2));
            }
            System.arraycopy(buffer, offset, mStorage.mData, mPosition, len);
            mPosition = end;
            mStorage.mSize = Math.max(mStorage.mSize, end);
            return len;
        }
    }

    /**
     * The cursor is kept within 0 and the size.
     */
    @Implementation
    protected void seek(long pos) {
        synchronized (mStorage) {
            mPosition = (int) Math.max(0, Math.min(pos, mStorage.mSize));
        }
    }

    @Implementation
    protected long size() {
        synchronized (mStorage) {
            return mStorage.mSize;
        }
    }

    @Implementation
    protected long tell() {
        return mPosition;
    }

    /**
     * The bytes stay with the native inputs that were made from this buffer.
     */
    @Implementation
    protected void close() {
    }
}
