package de.brilaro.core.lang;

/**
 * Convenience exception if some {@link java.io.IOException} occurres in context of some client callback which decides
 * that it is a fatal situation but the surrounding producer does not want to refactor the exception declarations just
 * because of it.
 *
 */
public class RuntimeIOException extends RuntimeException {
    /**
     * Creates a new RuntimeIOException
     *
     * @param message
     * @param cause
     */
    public RuntimeIOException(String message, Throwable cause) {
        // Keeps the IOException as the cause so it can be found with Objects.traceContains.
        super(message, cause);
    }

    public RuntimeIOException(String message) {
        super(message);
    }
}
