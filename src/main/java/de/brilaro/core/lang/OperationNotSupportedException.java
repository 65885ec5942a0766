/*
 * Unchecked exception carrying an optional detail message; the no-argument constructor leaves it
 * null.
 */
package de.brilaro.core.lang;

public class OperationNotSupportedException extends RuntimeException {
    public OperationNotSupportedException() {
    }

    public OperationNotSupportedException(String detailMessage) {
        super(detailMessage);
    }
}
