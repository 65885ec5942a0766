package com.brilaro.wiz.exception;

import java.io.IOException;

/**
 * An index file of another format or version.
 */
public class UnsupportedIndexException extends IOException {
    public UnsupportedIndexException(String message) {
        super(message);
    }
}
