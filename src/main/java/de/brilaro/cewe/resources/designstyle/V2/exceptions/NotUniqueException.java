/*
 * Checked XMLException subtype whose three constructors forward an optional detail message and
 * cause to the superclass.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class NotUniqueException extends XMLException
{
	public NotUniqueException() {
	}

	public NotUniqueException(String detailMessage) {
		super(detailMessage);
	}

	public NotUniqueException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
