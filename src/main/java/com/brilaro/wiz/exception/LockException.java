package com.brilaro.wiz.exception;

import java.io.IOException;

/**
 * The repository is locked by another user of it.
 */
public class LockException extends IOException {
    public LockException(String message) {
        super(message);
    }

    public LockException(String message, Throwable cause) {
        super(message, cause);
    }
}
