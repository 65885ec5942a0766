/*
 * Holds the stream from createNative, returned by streamOf; the first close flushes it, closing it
 * too when closeWithClose was set.
 */
package de.brilaro.io_binding;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the native output of the IO binding library: writes go to the Java stream.
 */
@Implements(className = "de.brilaro.io_binding.NativeOutput", isInAndroidSdk = false)
public class ShadowNativeOutput {
    private OutputStream mOut;
    private boolean mCloseWithClose;
    private boolean mClosed;

    @Implementation
    protected long createNative(OutputStream out, boolean closeWithClose) {
        mOut = out;
        mCloseWithClose = closeWithClose;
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
        try {
            mOut.flush();
            if (mCloseWithClose) {
                mOut.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static OutputStream streamOf(Object nativeOutput) {
        return ((ShadowNativeOutput) Shadow.extract(nativeOutput)).mOut;
    }
}
