/*
 * Checked XMLException subtype declared by every enum fromXML method here, with constructors for
 * message, cause, or both.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class UnknownEnumException extends XMLException
{
	public UnknownEnumException() {
	}

	public UnknownEnumException(String detailMessage) {
		super(detailMessage);
	}

	public UnknownEnumException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnknownEnumException(Throwable throwable) {
		super(throwable);
	}
}
