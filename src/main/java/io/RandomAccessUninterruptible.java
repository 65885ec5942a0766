package io;

import java.io.InterruptedIOException;

/**
 * A RandomAccess whose operations complete even when the thread is interrupted; the interrupt is
 * kept and raised by {@link #handleInterrupt()}.
 */
public interface RandomAccessUninterruptible extends RandomAccess {

    /** Throws the interrupt that an operation met since the last call, if any. */
    void handleInterrupt() throws InterruptedException, InterruptedIOException;
}
