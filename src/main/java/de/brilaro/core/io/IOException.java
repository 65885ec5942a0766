/*
 * Wraps any throwable as a java.io.IOException with an empty message and keeps it as the cause.
 */
package de.brilaro.core.io;

public class IOException extends java.io.IOException {

    public IOException(Throwable e) {
        super("");
        initCause(e);
    }
}
