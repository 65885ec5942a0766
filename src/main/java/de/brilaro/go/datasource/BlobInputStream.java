package de.brilaro.go.datasource;

import de.brilaro.cewe.vfs.Blob;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a VFS blob from its current position; the blob's owner closes it. A read of 0 bytes or
 * the VFS's EOF error ends the stream.
 */
class BlobInputStream extends InputStream {
    private final Blob blob;

    BlobInputStream(Blob blob) {
        this.blob = blob;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n;
        try {
            n = blob.readSlice(b, off, len);
        } catch (Exception e) {
            if (de.brilaro.cewe.vfs.Vfs.isErr(e, de.brilaro.cewe.vfs.Vfs.EOF)) {
                return -1;
            }
            throw new IOException(e);
        }
        return n <= 0 ? -1 : n;
    }
}
