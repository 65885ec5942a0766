package de.brilaro.io_binding;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the native input of the IO binding library: reads its Java delegate, or takes the
 * bytes of a memory buffer, and hands the whole data to the native stand-ins (decoders) that read
 * it, as often as they like.
 */
@Implements(className = "de.brilaro.io_binding.NativeInput", isInAndroidSdk = false)
public class ShadowNativeInput {
    private NativeInputDelegate mDelegate;
    private ShadowMemBuffer.Storage mStorage;
    private byte[] mBytes;
    private boolean mClosed;

    @Implementation
    protected long createNative(NativeInputDelegate delegate) {
        mDelegate = delegate;
        return 1;
    }

    @Implementation
    protected long createNativeMemBuffer(MemBuffer memBuffer) {
        mStorage = ((ShadowMemBuffer) Shadow.extract(memBuffer)).storage();
        return 1;
    }

    @Implementation
    protected long getSharedPtr() {
        return mClosed ? 0 : System.identityHashCode(this);
    }

    @Implementation
    protected void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (mDelegate != null) {
            try {
                mDelegate.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * All bytes of the input; a delegate is read to its end on the first call.
     */
    public synchronized byte[] bytes() {
        if (mStorage != null) {
            return mStorage.toByteArray();
        }
        if (mBytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[64 * 1024];
            try {
                for (int n; (n = mDelegate.read(buf, buf.length)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mBytes = out.toByteArray();
        }
        return mBytes;
    }

    public static byte[] bytesOf(Object nativeInput) {
        return ((ShadowNativeInput) Shadow.extract(nativeInput)).bytes();
    }
}
