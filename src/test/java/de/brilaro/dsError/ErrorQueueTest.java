/*
 * Drives an ErrorQueue from two pool threads to show how failing work is handled. Each thrown
 * error goes to the listener together with an answer. The next error is reported only after the
 * previous one is answered. A retry runs the work again and returns its result, and a cancel
 * rethrows the error to the caller. An InterruptedException passes straight through without
 * reaching the listener.
 */
package de.brilaro.dsError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorQueueTest {

    /**
     * One listener call: the error, and the answer through which the test retries or gives up.
     */
    private static final class Reported {
        final Throwable error;
        final ErrorQueue.Answer answer;

        Reported(Throwable error, ErrorQueue.Answer answer) {
            this.error = error;
            this.answer = answer;
        }
    }

    /**
     * Wraps a queue call as a Callable for the executor. Exceptions and Errors are rethrown
     * unchanged, so Future.get reports the work's own error as its cause. Any other Throwable,
     * which Callable.call can't declare, is wrapped in an AssertionError.
     */
    private static <T> Callable<T> onQueue(ErrorQueue queue, ErrorQueue.Function<T> work) {
        return () -> {
            try {
                return queue.call(RuntimeEnvironment.getApplication(), true, work);
            } catch (Exception | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new AssertionError(t);
            }
        };
    }

    @Test
    public void errorsReachTheListenerOneAtATimeAndAreRetriedOrGivenUp() throws Exception {
        BlockingQueue<Reported> listener = new LinkedBlockingQueue<>();
        ErrorQueue queue = new ErrorQueue((context, enableCatchAll, error, answer) -> listener.add(new Reported(error, answer)));
        // Two threads let the second piece of work fail while the first is still waiting for its
        // answer.
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            AtomicInteger runs = new AtomicInteger();
            IOException offline = new IOException("offline");
            Future<String> retried = threads.submit(onQueue(queue, () -> {
                // Only the first run fails and the retry succeeds, so runs ends at 2.
                if (runs.incrementAndGet() == 1) {
                    throw offline;
                }
                return "done";
            }));
            Reported first = listener.poll(5, TimeUnit.SECONDS);
            assertSame(offline, first.error);

            IllegalStateException broken = new IllegalStateException("broken");
            Future<String> givenUp = threads.submit(onQueue(queue, () -> {
                throw broken;
            }));
            // the second error waits for the answer to the first
            assertEquals(null, listener.poll(300, TimeUnit.MILLISECONDS));

            first.answer.retry();
            assertEquals("done", retried.get(5, TimeUnit.SECONDS));
            assertEquals(2, runs.get());

            Reported second = listener.poll(5, TimeUnit.SECONDS);
            assertSame(broken, second.error);
            // Cancelling ends the wait, and the queue call rethrows the same exception, which
            // Future.get reports as the ExecutionException's cause.
            second.answer.cancel();
            try {
                givenUp.get(5, TimeUnit.SECONDS);
                fail("the error was given up");
            } catch (java.util.concurrent.ExecutionException e) {
                assertSame(broken, e.getCause());
            }

            // an interrupt ends the work without asking
            Future<Object> interrupted = threads.submit(onQueue(queue, () -> {
                throw new InterruptedException();
            }));
            try {
                interrupted.get(5, TimeUnit.SECONDS);
                fail("the interrupt was passed on");
            } catch (java.util.concurrent.ExecutionException e) {
                assertEquals(InterruptedException.class, e.getCause().getClass());
            }
            // A null poll after 100 ms shows the listener was never called for the interrupt.
            assertEquals(null, listener.poll(100, TimeUnit.MILLISECONDS));
        } finally {
            threads.shutdownNow();
        }
    }
}
