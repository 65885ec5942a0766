package io;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Gives a byte buffer of at least newCapacity bytes that holds the content of buffer (the same
 * buffer when it is large enough).
 */
public interface ByteBufferReallocator {
    ByteBuffer reallocate(ByteBuffer buffer, int newCapacity) throws IOException;
}
