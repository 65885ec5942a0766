package de.brilaro.dsError;

import android.content.Context;

import de.brilaro.core.concurrent.Interrupt;

import std.Err;
import std.Lang;

/**
 * Runs work through the application's error queue (GlobalErrorQueue): an error is shown to the
 * user, who retries the work or gives it up. Work that names its exception type gets the error
 * back when it is given up; other work gets an InterruptedException, like a cancelled prompt.
 */
public final class UtilDSError {

    private UtilDSError() {
    }

    public static <R, E extends Throwable> R handleErrors(Context context, Interrupt.ExceptionalCallable<R, E> block) throws InterruptedException, E {
        try {
            return GlobalErrorQueue.call(context, true, block::call);
        } catch (Throwable t) {
            // the block throws nothing but E, InterruptedException and unchecked ones
            Lang.throwUncheckedException(t);
            return null;
        }
    }

    public static <E extends Throwable> void handleErrors(Context context, Interrupt.ExceptionalRunnable<E> block) throws InterruptedException, E {
        UtilDSError.<Void, E>handleErrors(context, () -> {
            block.run();
            return null;
        });
    }

    /**
     * With enableCatchAll false, errors that the error dialog does not know are not shown; they
     * give the work up at once.
     */
    public static void handleErrors(Context context, boolean enableCatchAll, Interrupt.ExceptionalRunnable<? extends Throwable> block) throws InterruptedException {
        handleErrorsOrInterrupt(context, enableCatchAll, () -> {
            block.run();
            return null;
        });
    }

    public static void handle(Context context, boolean enableCatchAll, Interrupt.ExceptionalRunnable<? extends Throwable> block) throws InterruptedException {
        handleErrors(context, enableCatchAll, block);
    }

    public static <R> R handleErrorsOrInterrupt(Context context, Interrupt.ExceptionalCallable<R, ? extends Throwable> block) throws InterruptedException {
        return handleErrorsOrInterrupt(context, true, block);
    }

    /**
     * For Java callers that have a runnable; Kotlin's lambdas take the form above, which returns
     * their value.
     */
    @kotlin.Deprecated(message = "Kotlin lambdas use the value-returning form", level = kotlin.DeprecationLevel.HIDDEN)
    public static void handleErrorsOrInterrupt(Context context, Interrupt.ExceptionalRunnable<? extends Throwable> block) throws InterruptedException {
        handleErrors(context, true, block);
    }

    private static <R> R handleErrorsOrInterrupt(Context context, boolean enableCatchAll, Interrupt.ExceptionalCallable<R, ? extends Throwable> block) throws InterruptedException {
        try {
            return GlobalErrorQueue.call(context, enableCatchAll, block::call);
        } catch (InterruptedException e) {
            throw e;
        } catch (Throwable t) {
            InterruptedException interrupt = new InterruptedException("given up: " + t);
            interrupt.initCause(t);
            throw interrupt;
        }
    }

    public static boolean isInterrupt(Err<?> err) {
        return Interrupt.traceContainsInterrupt(err);
    }

    public static boolean isInterrupt(Throwable throwable) {
        return Interrupt.traceContainsInterrupt(throwable);
    }
}
