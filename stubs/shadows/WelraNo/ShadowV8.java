package WelraNo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Plain stand-in for the automatic photo correction engine: engines, profiles and buffers are
 * empty direct buffers, every correction reports success (0) and leaves the pixels as they are,
 * and no noise, tint or face is ever detected.
 */
@Implements(className = "WelraNo.V8", isInAndroidSdk = false)
public class ShadowV8 {
    private static final int PROFILE_SIZE = 1024;

    @Implementation
    protected ByteBuffer CreateEngine() {
        return ByteBuffer.allocateDirect(PROFILE_SIZE);
    }

    @Implementation
    protected ByteBuffer Calc(int pfcFormat, int sizeX, int sizeY, int stride, ByteBuffer pH, int bins, int sizeXTile, int sizeYTile, ByteBuffer pSH, ByteBuffer pLTM, int cap, int numThreads) {
        return ByteBuffer.allocateDirect(PROFILE_SIZE);
    }

    @Implementation
    protected ByteBuffer allocNativeBuffer(long bytes) {
        return ByteBuffer.allocateDirect((int) bytes);
    }
}
