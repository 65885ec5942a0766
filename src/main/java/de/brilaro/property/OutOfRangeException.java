package de.brilaro.property;

/**
 * Thrown when a value is set that lies outside the range of its property.
 */
public class OutOfRangeException extends RuntimeException {
    public OutOfRangeException(String message) {
        super(message);
    }

    public OutOfRangeException(String message, Throwable cause) {
        super(message, cause);
    }
}
