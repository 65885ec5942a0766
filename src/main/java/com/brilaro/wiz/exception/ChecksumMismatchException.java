package com.brilaro.wiz.exception;

import com.brilaro.wiz.Hash;

import java.io.IOException;

/**
 * Read or written data does not match its expected hash or size.
 */
public class ChecksumMismatchException extends IOException {
    public ChecksumMismatchException(Hash expected, Hash actual) {
        super("expected hash " + expected + " but got " + actual);
    }

    public ChecksumMismatchException(long expectedSize, long actualSize) {
        super("expected " + expectedSize + " bytes but got " + actualSize);
    }
}
