package com.brilaro.wiz.exception;

import java.io.IOException;

/**
 * The master index refers to something that is not there.
 */
public class CorruptedMasterIndexException extends IOException {
    public CorruptedMasterIndexException(String message) {
        super(message);
    }
}
