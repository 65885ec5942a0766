/*
 * Unchecked exception for encoding failures, built from a message and an optional cause.
 */
package com.brilaro.wdg;

public class EncodingException extends RuntimeException {
    public EncodingException(String s) {
        super(s);
    }

    public EncodingException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
