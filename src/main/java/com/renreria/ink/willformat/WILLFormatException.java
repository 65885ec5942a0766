package com.renreria.ink.willformat;

public class WILLFormatException extends Exception {

	private static final long serialVersionUID = 1L;

    /**
     * Constructs a new <code>WILLFormatException</code> with the specified detail message
     *
     * @param msg the detail message for the exception
     */
    public WILLFormatException(String msg) {
        super(msg);
    }

    /**
     * Constructs a new <code>WILLFormatException</code> initialized with the specified exception
     *
     * @param exc the exception that caused the <code>WILLFormatException</code>
     */
    public WILLFormatException(Exception exc) {
        super(exc);
    }

    /**
     * Constructs a new <code>WILLFormatException</code> initialized with the specified error
     *
     * @param e the error that caused the <code>WILLFormatException</code>
     */
    public WILLFormatException(Error e) {
        super(e);
    }
}
