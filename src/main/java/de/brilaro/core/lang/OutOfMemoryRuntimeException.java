/*
 * Unchecked exception without message or cause; serial warnings are suppressed.
 */
package de.brilaro.core.lang;

@SuppressWarnings("serial")
public class OutOfMemoryRuntimeException extends RuntimeException {
    public OutOfMemoryRuntimeException() {
        super();
    }
}
