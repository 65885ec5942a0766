package de.brilaro.core.io;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {

    private int backBufferSize = 0;

    public int getSize() {
        // The count field is the number of bytes written so far.
        return count;
    }

    /**
     * returns the byte[] without copying, at least until the buffer needs to be expanded
     * 
     * TODO handle offset
     * 
     * @return
     */
    public byte[] getBackingBuffer() {
        // The array can be larger than getSize() bytes; only the first getSize() bytes are valid,
        // and writes that grow the stream replace it.
        return buf;
    }
}
