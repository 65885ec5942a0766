package de.brilaro.wdg.android;

import android.graphics.Bitmap;

import com.brilaro.wdg.NativeMemory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for the native pixel lock of Android bitmaps: locking copies the pixels into a direct
 * buffer in {@link NativeMemory} and gives its address; each unlock writes the buffer back into
 * the bitmap, and the last one frees it.
 */
@Implements(className = "de.brilaro.wdg.android.AndroidBitmap", isInAndroidSdk = false)
public class ShadowAndroidBitmap {

    private static final class Lock {
        ByteBuffer buffer;
        long address;
        int count;
    }

    private static final Map<Bitmap, Lock> sLocks = new IdentityHashMap<>();

    @Implementation
    protected static long nativeLockPixelsAPI8(Bitmap bitmap) {
        synchronized (sLocks) {
            Lock lock = sLocks.get(bitmap);
            if (lock == null) {
                lock = new Lock();
                lock.buffer = NativeMemory.allocate(bitmap.getRowBytes() * bitmap.getHeight());
                bitmap.copyPixelsToBuffer(lock.buffer);
                lock.buffer.clear();
                lock.address = NativeMemory.addressOf(lock.buffer);
                sLocks.put(bitmap, lock);
            }
            lock.count++;
            return lock.address;
        }
    }

    @Implementation
    protected static long nativeUnlockPixelsAPI8(Bitmap bitmap) {
        synchronized (sLocks) {
            Lock lock = sLocks.get(bitmap);
            if (lock == null) {
                return 0;
            }
            lock.buffer.clear();
            bitmap.copyPixelsFromBuffer(lock.buffer);
            lock.buffer.clear();
            if (--lock.count == 0) {
                sLocks.remove(bitmap);
                NativeMemory.release(lock.address);
            }
            return 0;
        }
    }
}
