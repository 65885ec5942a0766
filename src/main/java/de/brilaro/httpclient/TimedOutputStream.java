/*
 * Wraps an output stream so each write and flush runs as a task on an executor, while the caller
 * waits up to a fixed number of milliseconds. A wait that runs out raises SocketTimeoutException.
 * A failure inside the wrapped call is rethrown as an IOException wrapping it. An interrupt
 * becomes InterruptedIOException with the flag restored. Depending on destroyPool, close either
 * only flushes or shuts the executor down and closes the stream.
 */
package de.brilaro.httpclient;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimedOutputStream extends OutputStream {

    private final ExecutorService exec;

    private final OutputStream stream;
    private long toWrite;
    private long toClose;
    private boolean destroyPool;

    /**
     * toWrite bounds every write and flush and toClose bounds the executor shutdown; both take the
     * single timeout given here.
     */
    public TimedOutputStream(ExecutorService exec, OutputStream stream, long timeout, boolean destroyPool) {
        toClose = timeout;
        toWrite = timeout;
        this.exec = exec;
        this.stream = stream;
        this.destroyPool = destroyPool;

    }

    @Override
    public void write(int b) throws IOException {
        try {
            // A Callable is used because call may throw, so an IOException from the wrapped write
            // reaches the caller through ExecutionException.
            Callable<Object> callable = () -> {
                stream.write(b);
                return null;
            };

            // The future is not cancelled on timeout, so the write can still reach the wrapped
            // stream after the caller got SocketTimeoutException.
            exec.submit(callable).get(toWrite, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException e) {
            throw new IOException(e);
        } catch (TimeoutException e) {
            throw new SocketTimeoutException();
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        try {
            Callable<Object> callable = () -> {
                stream.write(b);
                return null;
            };
            exec.submit(callable).get(toWrite, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException e) {
            throw new IOException(e);
        } catch (TimeoutException e) {
            throw new SocketTimeoutException();
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            Callable<Object> callable = () -> {
                stream.write(b, off, len);
                return null;
            };

            exec.submit(callable).get(toWrite, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException e) {
            throw new IOException(e);
        } catch (TimeoutException e) {
            throw new SocketTimeoutException();
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            Callable<Object> callable = () -> {
                stream.flush();
                return null;
            };

            exec.submit(callable).get(toWrite, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException e) {
            throw new IOException(e);
        } catch (TimeoutException e) {
            throw new SocketTimeoutException();
        }
    }

    /**
     * Without destroyPool, close only flushes and does not close the wrapped stream.
     */
    @Override
    public void close() throws IOException {
        if (!destroyPool) {
            // The flush goes through the executor with the write timeout, so it can time out like
            // any write.
            flush();
            return;
        }
        // No flush through this wrapper happens on this path; tasks already queued still run
        // during the wait, and the wrapped stream is closed even if the wait is interrupted.
        exec.shutdown();
        try {

            exec.awaitTermination(toClose, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        } finally {
            stream.close();
        }
    }
}
