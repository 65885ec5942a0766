package com.brilaro.wdg.filter;

/**
 * This exception will be thrown by filters when they cannot be applied.
 */
public class FilterException extends RuntimeException {
	/**
	 * Changing this breaks deserialization of instances serialized before.
	 */
	private static final long serialVersionUID = -8585413871398839369L;

	public FilterException() {
	}

	public FilterException(String message, Throwable cause) {
		super(message, cause);
	}

	public FilterException(String message) {
		super(message);
	}

	public FilterException(Throwable cause) {
		super(cause);
	}

}
