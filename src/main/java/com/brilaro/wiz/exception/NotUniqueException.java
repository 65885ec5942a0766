package com.brilaro.wiz.exception;

import java.io.IOException;

/**
 * A name that must be unique is taken.
 */
public class NotUniqueException extends IOException {
    public NotUniqueException(String message) {
        super(message);
    }
}
