package std.concurrent;

/**
 * Interface with notifies the implementor,
 * that someone wants to interrupt it.
 *
 * There are several reasons, why someone would want to send an action an interrupt notification.
 * One reason would be to stop the current progress and return an exceptional value.
 * The other would be to opt-out and avoid returning any value.
 *
 */
public interface Interruptible {

    /**
     * Interrupt the progress
     */
    void interrupt();
}
