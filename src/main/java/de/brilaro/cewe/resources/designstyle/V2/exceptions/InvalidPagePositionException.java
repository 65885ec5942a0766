/*
 * Checked XMLException subtype whose three constructors hand an optional detail message and cause
 * to the superclass.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class InvalidPagePositionException extends XMLException {
	public InvalidPagePositionException() {
	}

	public InvalidPagePositionException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidPagePositionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
