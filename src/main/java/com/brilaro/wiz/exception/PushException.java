package com.brilaro.wiz.exception;

import java.io.IOException;

/**
 * Sending the local state of a repository to its remote failed.
 */
public class PushException extends IOException {
    public PushException(String message) {
        super(message);
    }

    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
