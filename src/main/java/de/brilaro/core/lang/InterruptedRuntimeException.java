package de.brilaro.core.lang;

/**
 * Catch all exception which is intended to be thrown, if a thread catches an interrupted exception but does not know
 * what to do. Perhaps the thread will be terminated or the system itself. Applications shall never know something
 * about it.
 *
 */
public class InterruptedRuntimeException extends RuntimeException {
    /**
     * Use when an InterruptedException is caught and cannot be handled. The cause-taking
     * constructor keeps the original.
     */
    public InterruptedRuntimeException() {
        super();
    }

    public InterruptedRuntimeException(Throwable cause) {
        super(cause);
    }
}
