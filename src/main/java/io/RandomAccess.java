/*
 * Declares a positioned read-write handle: DataInput and DataOutput operations plus seeking
 * relative to an Origin, truncation, sync and close.
 */
package io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface RandomAccess extends DataInput, DataOutput {

    void seek(long offset, Origin origin) throws IOException;

    void truncate(long offset) throws IOException;

    long getPosition() throws IOException;

    void setPosition(long position) throws IOException;

    void sync() throws IOException;

    void close() throws IOException;

    enum Origin {
        SEEK_SET,
        SEEK_CUR,
        SEEK_END
    }
}
