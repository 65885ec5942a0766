package de.brilaro.core.lang;

/**
 * The Interruptable interface is intended to indicate, that menthods which take a long time (compared to the complexity
 * of the returned object) should be interruptable by other threads. The implementation is left to the concrete
 * operation.
 *
 */
public interface Interruptable {
    /**
     * Requests that a running operation stop; how and when it stops is up to the implementation.
     */
    void interrupt();

    boolean isInterrupted();
}
