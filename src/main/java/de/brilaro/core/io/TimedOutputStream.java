/*
 * Runs every write and flush of an inner stream as a task on an executor. The caller blocks on the
 * task's Future for at most the timeout. An interrupt or a timeout becomes a TimeoutException, and
 * a failure inside the task is wrapped in a java.io.IOException. A task that times out is not
 * cancelled, so its bytes may still reach the stream later. close either only flushes or shuts the
 * executor down, depending on ownership.
 */
package de.brilaro.core.io;

import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class TimedOutputStream extends OutputStream {
    /**
     * Both fields come from the one timeout given to the constructor.
     */
    private long toClose;
    private long toWrite;
    private final ExecutorService exec;
    private final OutputStream stream;
    /**
     * If true, close shuts the executor down and closes the inner stream.
     */
    private boolean destroyPool;

    public TimedOutputStream(ExecutorService exec, OutputStream stream, long timeoutCloseMS, boolean destroyExecutor) {
        this.toClose = timeoutCloseMS;
        this.toWrite = timeoutCloseMS;
        this.exec = exec;
        this.stream = stream;
        this.destroyPool = destroyExecutor;
    }

    @Override
    public void write(final int b) throws java.io.IOException {
        try {
            // The caller waits on get, so calls from one thread reach the stream in order unless a
            // wait times out.
            exec.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    stream.write(b);
                    return null;
                }
            }).get(toWrite, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } catch (ExecutionException e) {
            throw new java.io.IOException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new TimeoutException(e);
        }
    }

    @Override
    public void write(final byte[] b) throws java.io.IOException {
        try {
            // The array is handed over without a copy, and a timed-out task may still read it, so
            // the caller should not reuse it after a timeout.
            exec.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    stream.write(b);
                    return null;
                }
            }).get(toWrite, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } catch (ExecutionException e) {
            throw new java.io.IOException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new TimeoutException(e);
        }
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws java.io.IOException {
        try {
            // The offset and length are passed on unchecked, and the inner stream decides how to
            // treat bad bounds.
            exec.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    stream.write(b, off, len);
                    return null;
                }
            }).get(toWrite, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } catch (ExecutionException e) {
            throw new java.io.IOException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new TimeoutException(e);
        }
    }

    @Override
    public void flush() throws java.io.IOException {
        try {
            // Flush is also the only work close does when the executor is not owned, so a flush
            // timeout surfaces from close as well.
            exec.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    stream.flush();
                    return null;
                }
            }).get(toWrite, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } catch (ExecutionException e) {
            throw new java.io.IOException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new TimeoutException(e);
        }
    }

    @Override
    public void close() throws java.io.IOException {
        // Without executor ownership close only flushes and does not close the inner stream.
        if (!destroyPool) {
            flush();
            return;
        }
        // shutdown lets queued writes still run but accepts no new tasks.
        exec.shutdown();
        try {
            // The result of the wait is not checked, so the stream is closed after at most toClose
            // milliseconds whether or not the queued writes finished.
            exec.awaitTermination(toClose, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } finally {
            // The inner stream is closed in finally, so it is closed even when the wait is
            // interrupted.
            stream.close();
        }
    }

}
