package de.brilaro.core.io;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Nothing is kept; only the number of single-byte writes is counted, atomically so that concurrent
 * writers do not lose counts.
 */
public class NullOutputStream extends OutputStream {
    private AtomicLong size = new AtomicLong();

    /**
     * counts each write but does not forward but do nothing
     *
     * @param oneByte
     * @throws java.io.IOException
     */
    @Override
    public void write(int oneByte) throws java.io.IOException {
        // Array writes from OutputStream pass through here one byte at a time, so each byte adds
        // one.
        size.incrementAndGet();
    }
}
