package de.brilaro.core.io;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Each read runs on the executor and is waited on for at most the timeout; a timed-out read is
 * cancelled, so it does not take bytes that a later read should get.
 */
public class TimedInputStream extends InputStream {

    private long toClose;
    private long toRead;
    private final ExecutorService exec;
    private final InputStream stream;
    private boolean destroyPool;

    /**
     * Creates a new input stream whose reads are executed on the given executor and time out.
     *
     * @param exec            an exclusively allocated thread pool should be given.
     * @param stream          the inner stream to delegate
     * @param timeoutCloseMS  timeout in milliseconds for each read and for closing the executor
     * @param destroyExecutor if true, the given executor is destroyed. If false, the creator of the executor
     *                        is responsible for resource recycling.
     */
    public TimedInputStream(ExecutorService exec, InputStream stream, long timeoutCloseMS, boolean destroyExecutor) {
        this.toClose = timeoutCloseMS;
        // One timeout serves both the per-read wait and the wait for the executor to terminate on
        // close.
        this.toRead = timeoutCloseMS;
        this.exec = exec;
        this.stream = stream;
        this.destroyPool = destroyExecutor;
    }

    @Override
    public int read() throws java.io.IOException {
        Future<Integer> read = exec.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return stream.read();
            }
        });
        try {
            return read.get(toRead, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } catch (ExecutionException e) {
            throw new java.io.IOException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new TimeoutException(e);
        } finally {
            read.cancel(true);
        }
    }

    @Override
    public int read(final byte[] b) throws java.io.IOException {
        Future<Integer> read = exec.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return stream.read(b);
            }
        });
        try {
            return read.get(toRead, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } catch (ExecutionException e) {
            throw new java.io.IOException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new TimeoutException(e);
        } finally {
            read.cancel(true);
        }
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws java.io.IOException {
        Future<Integer> read = exec.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return stream.read(b, off, len);
            }
        });
        try {
            return read.get(toRead, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } catch (ExecutionException e) {
            throw new java.io.IOException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            throw new TimeoutException(e);
        } finally {
            read.cancel(true);
        }
    }


    @Override
    public void close() throws java.io.IOException {
        // When the executor is not owned, close only closes the inner stream and leaves the executor
        // running.
        if (!destroyPool) {
            stream.close();
            return;
        }

        exec.shutdown();
        try {
            exec.awaitTermination(toClose, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TimeoutException(e);
        } finally {
            // The inner stream is closed even when the wait for termination is interrupted.
            stream.close();
        }
    }

}
