/*
 * Unchecked exception for container failures, built from a message or a cause.
 */
package de.brilaro.jkvc;

public class KVCException extends RuntimeException {
    public KVCException(String message) {
        super(message);
    }

    public KVCException(Throwable e) {
        super(e);
    }

}
