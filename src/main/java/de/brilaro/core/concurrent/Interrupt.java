/*
 * Recognizes interrupt-like failures and turns them back into InterruptedException, so cooperative
 * cancellation survives being wrapped in other exceptions or Result errors. The isInterrupt
 * overloads test single objects, traceContainsInterrupt applies them along a trace, and rethrow
 * throws when anything matches. The checked and withExponentialBackoff wrappers route caller
 * failures through rethrow.
 */
package de.brilaro.core.concurrent;

import de.brilaro.core.lang.InterruptedRuntimeException;

import io.ktor.client.features.HttpRequestTimeoutException;

import java.io.InterruptedIOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.RejectedExecutionException;

import kotlin.sequences.SequencesKt;

import std.Err;
import std.Result;
import std.UtilTraceKt;
import std.concurrent.AsyncErr;

public class Interrupt {

	public interface Supplier<R>
	{
		R get() throws InterruptedException;
	}

    public interface Function<R, V>
    {
        R apply(V v) throws InterruptedException;
    }


    public interface ExceptionalRunnable<E extends Throwable>
    {
        void run() throws InterruptedException, E;
    }

    public interface ExceptionalProcedure<V, E extends Throwable>
    {
        void apply(V v) throws InterruptedException, E;
    }

    public interface ExceptionalCallable<R, E extends Throwable>
    {
        R call() throws InterruptedException, E;
    }

    public interface ExceptionalSupplier<R, E extends Throwable>
    {
        R get() throws InterruptedException, E;
    }

    public interface ExceptionalFunction<R, V, E extends Throwable>
    {
        R apply(V v) throws InterruptedException, E;
    }

    /**
     * isInterrupted leaves the flag set, so the thread is still interrupted after the throw.
     */
    public static void check() throws InterruptedException
    {
        if (Thread.currentThread().isInterrupted())
        {
            throw new InterruptedException();
        }
    }

    /**
     * HttpRequestTimeoutException is excluded even when it is a CancellationException, so request
     * timeouts stay ordinary failures.
     */
    private static boolean isInterruptByCancellation(Throwable throwable) {
        return !(throwable instanceof HttpRequestTimeoutException) && (throwable instanceof CancellationException);
    }


    /**
     * Only an AsyncErr of type Interrupted or Ignored matches; every other Err, and null, returns
     * false.
     */
    public static boolean isInterrupt(Err<?> err) {
        return err instanceof AsyncErr
                && (((AsyncErr) err).getType() == AsyncErr.AsyncErrType.Interrupted
                    || ((AsyncErr) err).getType() == AsyncErr.AsyncErrType.Ignored);
    }

    /**
     * A task refused by an executor also counts as an interrupt.
     */
    public static boolean isInterrupt(Throwable throwable) {
        return throwable instanceof InterruptedException
                || throwable instanceof InterruptedRuntimeException
                || throwable instanceof InterruptedIOException
                || throwable instanceof ClosedByInterruptException
                || throwable instanceof RejectedExecutionException
                || isInterruptByCancellation(throwable);
    }

    private static boolean isInterruptObject(Object object) {
        return (object instanceof Throwable && isInterrupt((Throwable) object))
                || (object instanceof Err && isInterrupt((Err<?>) object));
    }

    /**
     * Stops at the first element of the trace sequence that is an interrupting Throwable or Err,
     * so an interrupt wrapped several levels deep still matches.
     */
    public static boolean traceContainsInterrupt(Throwable throwable)
    {
        return SequencesKt.any(UtilTraceKt.getTraceSequence(throwable), o -> isInterruptObject(o));
    }

    public static boolean traceContainsInterrupt(Err<?> err)
    {
        return SequencesKt.any(UtilTraceKt.getTraceSequence(err), o -> isInterruptObject(o));
    }

    /**
     * The new exception carries no cause; without a match this returns and the caller decides what
     * to throw.
     */
    public static void rethrow(Throwable throwable) throws InterruptedException {
        if (traceContainsInterrupt(throwable)) {
            throw new InterruptedException();
        }
    }

    public static void rethrow(Err<?> err) throws InterruptedException {
        if (traceContainsInterrupt(err)) {
            throw new InterruptedException();
        }
    }

    /**
     * A null Result, or one whose error is not an Err, returns without throwing.
     */
    public static void rethrow(Result<?, ?> result) throws InterruptedException
    {
        if (result != null)
        {
            if (result.hasErr() && result.getErr() instanceof Err)
            {
                rethrow((Err<?>) result.getErr());
            }
        }
    }

    /**
     * Interrupt-like failures of the job are swallowed and the thread's interrupt flag is set
     * again so later code still sees it; any other throwable is wrapped in a RuntimeException.
     */
    static Runnable wrapIgnoreInterrupt(final Forked.Job job)
    {
        return () -> {
            try
            {
                job.run();
            } catch (Throwable t)
            {
                if (traceContainsInterrupt(t) || t instanceof InterruptedException)
                {
                    Thread.currentThread().interrupt();
                } else{
                    throw new RuntimeException(t);
                }
            }
        };
    }

    /**
     * One interrupt may not stop the target, so the loop interrupts and joins for 20 ms until it
     * is dead. If the caller is interrupted while joining, freezeOnInterrupt true rethrows at
     * once. Otherwise the first such exception is kept and thrown after the target has ended.
     */
    public static void killThread(Thread thread, boolean freezeOnInterrupt) throws InterruptedException
    {
        if (thread != null)
        {
            InterruptedException interruptedException = null;
            while (thread.isAlive())
            {
                thread.interrupt();
                try
                {
                    thread.join(20); // could be interrupted again
                } catch (InterruptedException e)
                {
                    if (freezeOnInterrupt)
                    {
                        throw e;
                    }
                    if (interruptedException == null)
                    {
                        interruptedException = e;
                    }
                }
            }
            //should not consume isInterrupted
            if (interruptedException != null)
            {
                throw interruptedException;
            }
        }
        check();
    }

    public static void killThread(Thread thread) throws InterruptedException
    {
        killThread(thread, false);
    }

    /**
     * destroy throws IllegalThreadStateException while the group still has live threads, so the
     * loop waits 10 ms on the group's monitor and tries again. It holds the group's lock because
     * wait requires it. Interrupts of the caller follow the same rule as in killThread.
     */
    public static void killThreadGroup(ThreadGroup group, boolean freezeOnInterrupt) throws InterruptedException
    {
        if (group != null)
        {
            InterruptedException interruptedException = null;
            synchronized (group)
            {
                while (!group.isDestroyed())
                {
                    group.interrupt();
                    try
                    {
                        group.destroy();
                        break;
                    } catch (IllegalThreadStateException ite)
                    {
                        try
                        {
                            group.wait(10); // could be interrupted again
                        } catch (InterruptedException e)
                        {
                            if (freezeOnInterrupt)
                            {
                                throw e;
                            }
                            if (interruptedException == null)
                            {
                                interruptedException = e;
                            }
                        }
                    }
                }
            }
            //should not consume isInterrupted
            if (interruptedException != null)
            {
                throw interruptedException;
            }
        }
        check();
    }

    public static void killThreadGroup(ThreadGroup group) throws InterruptedException
    {
        killThreadGroup(group, false);
    }

    /**
     * Exceptions from the flag checks, too, pass through rethrow; anything that is not an
     * interrupt is rethrown unchanged through the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    public static <E extends Throwable> void checked(ExceptionalRunnable<E> runnable) throws InterruptedException, E {
        try {
            check();
            runnable.run();
            check();
        } catch (Throwable throwable) {
            rethrow(throwable);
            throw (E) throwable;
        }
    }

    @SuppressWarnings("unchecked")
	public static <R, E extends Throwable> R checked(ExceptionalCallable<R, E> c) throws InterruptedException, E {
        try
        {
            check();
            R r = c.call();
            // A Result holding an interrupting Err becomes InterruptedException even though the
            // callable returned normally.
            if (r instanceof Result)
            {
                //in case our inner getXyzSync does not rethrow (which is needed for cooperative multithreading)
                rethrow((Result<?, ?>) r);
            }
            check();
            return r;
        } catch (Throwable throwable)
        {
            rethrow(throwable);
            throw (E) throwable;
        }
    }
    /**
     * Between attempts it sleeps 100 ms times 2 to the power of the retry index. With max 3, a
     * callable that keeps failing sleeps 100 ms and 200 ms, and its third failure is thrown.
     * Interrupt-like failures are never retried. With max 0 or less, c is never called and
     * IllegalStateException results.
     */
    public static <R, E extends Throwable> R withExponentialBackoff(int max, ExceptionalCallable<R, E> c) throws InterruptedException, E {
        int retry = 0;
        while (retry < max) try
        {
            return c.call();
        } catch (Throwable throwable)
        {
            rethrow(throwable);
            if(retry == max-1) throw (E)throwable;
            Thread.sleep((long)Math.pow(2,(double)retry)*100);
            retry++;
        }
        throw new IllegalStateException("unreachable code");
    }

    public static <E extends Throwable> void withExponentialBackoff(int max, ExceptionalRunnable<E> r) throws InterruptedException, E {
        withExponentialBackoff(max, () -> {
            r.run();
            return null;
        });
    }

}
