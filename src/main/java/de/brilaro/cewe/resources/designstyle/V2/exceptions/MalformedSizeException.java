/*
 * Checked XMLException subtype; its constructors forward an optional detail message and cause to
 * the superclass.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class MalformedSizeException  extends XMLException{
	public MalformedSizeException() {
	}

	public MalformedSizeException(String detailMessage) {
		super(detailMessage);
	}

	public MalformedSizeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
