/*
 * Adapts an exceptional runnable to a callable: call runs it through the backoff body in Interrupt
 * and returns null.
 */
package de.brilaro.core.concurrent;

/**
 * Callable which runs the given runnable through the exponential backoff body of {@link Interrupt}.
 */
public final class InterruptLambda implements Interrupt.ExceptionalCallable {
    public final Interrupt.ExceptionalRunnable runnable;

    public InterruptLambda(Interrupt.ExceptionalRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final Object call() throws InterruptedException {
        try {
            Interrupt._lambda$withExponentialBackoff$1(runnable);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to T is unchecked and erased, so any throwable, checked or not, leaves call as
     * itself, without a wrapper.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
