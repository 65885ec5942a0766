/*
 * IOException subtype that the timed streams throw when a wait on a read, write, flush or executor
 * shutdown runs out or is interrupted.
 */
package de.brilaro.core.io;

public class TimeoutException extends java.io.IOException {

    public TimeoutException() {
        super();
    }

    public TimeoutException(Throwable e) {
        super(e);
    }

}
