package de.brilaro.android.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import de.brilaro.core.lang.Assert;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.lang.RefObject;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Frequently used methods regarding to the main of android
 *
 */
public class main {

    /**
     * Bound to the main looper, so every post here runs on the UI thread regardless of the caller.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @deprecated use runLater
     */
    @Deprecated
    public static void run(Runnable runnable) {
        runLater(runnable);
    }

    /**
     * Runs the remote procedure call in the android ui thread.
     */
    public static void runLater(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * @deprecated use runDelayed
     */
    @Deprecated
    public static void runDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the given runnable after the given delay
     */
    public static void runDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the given runnable exactly like in main. This method runs it directly,
     * if the current thread already is the android ui main thread. Otherwise the
     * runnable will be posted to the main, but this method waits until
     * the runnable has actually ran. If the Thread waiting in this method gets interrupted,
     * an InterruptedException is thrown. There is a variant of this method ranIgnoreInterrupt, which
     * simply ignores the caught InterruptedExceptions.
     *
     * @throws InterruptedException thrown if the thread gets interrupted while waiting.
     */
    public static void ran(Runnable runnable) throws InterruptedException {
        //maybe this thread already is the main thread, then just run it, no waiting
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            //otherwise wait
            final AtomicReference interruptedExReference = new AtomicReference();
            // Guarded by its own monitor; the poster sets it in finally so the waiter always
            // wakes, even if the runnable throws.
            final AtomicBoolean isFinished = new AtomicBoolean();
            final AtomicBoolean runnableThrows = new AtomicBoolean();
            // If the runnable throws on the main thread, the exception surfaces there and is not
            // rethrown to the waiting caller.
            mainHandler.post(() -> {
                try {
                    //skip the runnable if the waiting thread was already interrupted
                    if (interruptedExReference.get() == null) {
                        runnable.run();
                    }
                } finally {
                    //ensure, that in any case notify is called
                    synchronized (isFinished) {
                        isFinished.set(true);
                        isFinished.notify();
                    }

                }
            });
            //and wait for the main thread
            synchronized (isFinished) {
                // The loop guards against spurious wakeups, and it keeps waiting after an
                // interrupt so the caller never returns while the runnable may still run.
                while (!isFinished.get()) {
                    try {
                        isFinished.wait();
                    } catch (InterruptedException e) {
                        //caught an interrupt exception, cache it, we will handle this later gracefully
                        interruptedExReference.compareAndSet(null, e);
                    }
                }
            }
            // The interrupt is rethrown only after the main thread finished or skipped the
            // runnable.
            if (interruptedExReference.get() != null) {
                throw (InterruptedException) interruptedExReference.get();
            }
        }
    }

    /**
     * Swallows the InterruptedException without restoring the thread's interrupt flag.
     */
    public static void ranIgnoreInterrupt(Runnable runnable) {
        try {
            ran(runnable);
        } catch (InterruptedException e) {
            //ignore
        }
    }

    /**
     * Behaves like ran(Runnable), but does not wait for the execution, if
     * the current thread is not the UI thread. <b>This might cause reverse ordering</b>.
     */
    public static void runNow(final Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            // Posted asynchronously, so this returns before the runnable runs.
            run(runnable);
        }
    }

    /**
     * Asserts that the current thread is NOT the main thread
     */
    public static void assertNotInMain() {
        Assert.assertFalse(Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    /**
     * Blocks the caller until task runs on the UI thread and returns its value; checked exceptions
     * from task are wrapped in RuntimeException.
     */
    public static <T> T returnFromMain(final Callable<T> task) {
        final RefObject<T> refObject = new RefObject<T>();
        try {
            main.ran(() -> {
                try {
                    refObject.set(task.call());
                } catch (Exception e) {
                   throw new RuntimeException(e);
                }
            });
        } catch (InterruptedException e) {
            // An interrupt while waiting becomes an unchecked InterruptedRuntimeException.
            throw new InterruptedRuntimeException(e);
        }
        // If the task was skipped because of an interrupt, the exception above is thrown first, so
        // a null here means the task itself returned null.
        return refObject.get();
    }
}
