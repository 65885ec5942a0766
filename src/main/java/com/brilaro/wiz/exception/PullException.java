package com.brilaro.wiz.exception;

import java.io.IOException;

/**
 * Fetching the remote state of a repository failed.
 */
public class PullException extends IOException {
    public PullException(String message) {
        super(message);
    }

    public PullException(String message, Throwable cause) {
        super(message, cause);
    }
}
