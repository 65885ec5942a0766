/*
 * Checked XMLException subtype that Color.parseColor throws, carrying the rejected input string as
 * its message.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class MalformedColorException extends XMLException
{
	public MalformedColorException() {
	}

	public MalformedColorException(String detailMessage) {
		super(detailMessage);
	}

	public MalformedColorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
