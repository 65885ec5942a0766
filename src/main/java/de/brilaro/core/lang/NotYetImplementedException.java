package de.brilaro.core.lang;

/**
 * A marker exception to indicate that someone has not yet implemented something.
 *
 */
public class NotYetImplementedException extends RuntimeException {
    /**
     * Thrown from code paths that have no implementation yet.
     */
    public NotYetImplementedException() {
        super();
    }

    public NotYetImplementedException(String message) {
        super(message);
    }

    public NotYetImplementedException(Throwable cause) {
        super(cause);
    }
}
