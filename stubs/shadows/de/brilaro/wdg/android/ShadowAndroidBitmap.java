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
 * the bitmap, and the last one frees it. ARGB_8888 pixels are laid out as on the device, 4 bytes a
 * pixel in the order red, green, blue, alpha, whatever order the host's graphics library keeps.
 */
@Implements(className = "de.brilaro.wdg.android.AndroidBitmap", isInAndroidSdk = false)
public class ShadowAndroidBitmap {

    private static final class Lock {
        ByteBuffer buffer;
        long address;
        int count;
    }

    private static final Map<Bitmap, Lock> sLocks = new IdentityHashMap<>();

    private static Boolean sHostKeepsBlueFirst;

    /**
     * Whether the host's graphics library stores ARGB_8888 pixels blue first (BGRA).
     */
    private static boolean hostKeepsBlueFirst() {
        if (sHostKeepsBlueFirst == null) {
            Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            probe.setPixel(0, 0, 0xFF0000FF);
            ByteBuffer b = ByteBuffer.allocate(4);
            probe.copyPixelsToBuffer(b);
            sHostKeepsBlueFirst = (b.get(0) & 0xFF) == 0xFF;
        }
        return sHostKeepsBlueFirst;
    }

    /**
     * Swaps the red and blue bytes of each pixel where the host keeps them in the other order.
     */
    private static void toOrFromDeviceOrder(Bitmap bitmap, ByteBuffer buffer) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !hostKeepsBlueFirst()) {
            return;
        }
        for (int i = 0; i + 3 < buffer.capacity(); i += 4) {
            byte first = buffer.get(i);
            buffer.put(i, buffer.get(i + 2));
            buffer.put(i + 2, first);
        }
    }

    @Implementation
    protected static long nativeLockPixelsAPI8(Bitmap bitmap) {
        synchronized (sLocks) {
            Lock lock = sLocks.get(bitmap);
            if (lock == null) {
                lock = new Lock();
                lock.buffer = NativeMemory.allocate(bitmap.getRowBytes() * bitmap.getHeight());
                bitmap.copyPixelsToBuffer(lock.buffer);
                lock.buffer.clear();
                toOrFromDeviceOrder(bitmap, lock.buffer);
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
            toOrFromDeviceOrder(bitmap, lock.buffer);
            bitmap.copyPixelsFromBuffer(lock.buffer);
            lock.buffer.clear();
            if (lock.count > 1) {
                // still locked: the buffer stays in the device's order
                toOrFromDeviceOrder(bitmap, lock.buffer);
            }
            if (--lock.count == 0) {
                sLocks.remove(bitmap);
                NativeMemory.release(lock.address);
            }
            return 0;
        }
    }
}
