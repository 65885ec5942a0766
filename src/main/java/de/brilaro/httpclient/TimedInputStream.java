/*
 * Wraps an input stream so each read runs as a task on an executor, and the caller waits for it at
 * most a fixed number of milliseconds. A wait that runs out ends in SocketTimeoutException. An
 * exception from the wrapped read comes back as an IOException that wraps it. An interrupt of the
 * waiting thread becomes InterruptedIOException with the interrupt flag restored. The same timeout
 * bounds how long close waits for the executor, and destroyPool decides whether close shuts that
 * executor down.
 */
package de.brilaro.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimedInputStream extends InputStream {

    private final ExecutorService exec;

    private final InputStream stream;
    private long toRead;
    private long toClose;
    private boolean destroyPool;

    /**
     * A timeout of 0 or less does not mean wait forever: Future.get then times out unless the task
     * has already finished.
     */
    public TimedInputStream(ExecutorService exec, InputStream stream, long timeout, boolean destroyPool) {
        toClose = timeout;
        toRead = timeout;
        this.exec = exec;
        this.stream = stream;
        this.destroyPool = destroyPool;

    }

    @Override
    public int read() throws IOException {
        Future<Integer> read = null;
        try {
            Callable<Integer> callable = stream::read;
            // On timeout the submitted read is cancelled, so it does not go on to consume bytes
            // that no caller sees.
            read = exec.submit(callable);
            return read.get(toRead, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException e) {
            throw new IOException(e);
        } catch (TimeoutException e) {
            throw new SocketTimeoutException();
        } finally {
            // After a normal return the future is already done, so cancel has no effect there; it
            // only acts on the timeout and interrupt paths.
            if (read != null) {
                read.cancel(true);
            }
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        Future<Integer> read = null;
        try {
            // The task fills the caller's array on the executor thread, and its count is passed
            // back unchanged, including -1 at end of stream.
            Callable<Integer> callable = () -> {
                return stream.read(b);
            };

            read = exec.submit(callable);
            return read.get(toRead, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException e) {
            throw new IOException(e);
        } catch (TimeoutException e) {
            throw new SocketTimeoutException();
        } finally {
            if (read != null) {
                read.cancel(true);
            }
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        Future<Integer> read = null;
        try {
            Callable<Integer> callable = () -> {
                return stream.read(b, off, len);
            };

            read = exec.submit(callable);
            return read.get(toRead, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException e) {
            throw new IOException(e);
        } catch (TimeoutException e) {
            throw new SocketTimeoutException();
        } finally {
            if (read != null) {
                read.cancel(true);
            }
        }
    }

    /**
     * Without destroyPool, close only closes the wrapped stream and leaves the executor running.
     */
    @Override
    public void close() throws IOException {
        if (!destroyPool) {
            stream.close();
            return;
        }
        // shutdown lets reads already submitted run but accepts no new ones; the finally block
        // closes the stream even when the wait is interrupted.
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
