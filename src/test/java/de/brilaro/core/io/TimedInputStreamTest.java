/*
 * Checks that a read cut off by the timeout does not lose data: the byte that arrives afterwards
 * is returned by the next read.
 */
package de.brilaro.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Test;

/**
 * The reads of a response body that the HTTP client bounds by its read timeout.
 */
public class TimedInputStreamTest {

    @Test
    public void aReadAfterATimeoutGetsTheFirstByteThatArrives() throws Exception {
        CountDownLatch arrived = new CountDownLatch(1);
        // A one-element array so that the anonymous stream can advance the counter. Captured
        // locals must be effectively final.
        int[] next = {'a'};
        InputStream slow = new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    // Each underlying read blocks until the latch is released.
                    arrived.await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                return next[0]++;
            }
        };
        TimedInputStream in = new TimedInputStream(Executors.newSingleThreadExecutor(), slow, 100, true);
        // The latch is still closed, so the first read times out after 100 ms.
        assertThrows(TimeoutException.class, in::read);
        arrived.countDown();
        // The underlying stream returns 'a' on its first call and 'b' on a second. Getting 'a'
        // shows that the result of the read still pending from the timeout is handed over.
        assertEquals('a', in.read());
        in.close();
    }
}
