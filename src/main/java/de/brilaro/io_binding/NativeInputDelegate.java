package de.brilaro.io_binding;

import java.io.IOException;

/**
 * Defines a native compatible delegate to resemble the results back from the native stream.
 */
public interface NativeInputDelegate extends AutoCloseable {
    /**
     * What can be expected for seek operations
     */
    boolean canSeek();

    /**
     * Reads data into the buffer.
     */
    int read(byte [] buf, int maxLen) throws IOException;

    /**
     * Seeks to the given position
     */
    void seek(long pos, boolean relativeToCurrent);

    /**
     * Returns the position of the current cursor
     */
    long position();
}
