/*
 * Checked XMLException subtype whose constructors pass an optional detail message and cause
 * through to the superclass unchanged.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class MissingRequiredAttributeException extends XMLException
{
	public MissingRequiredAttributeException()
	{
	}

	public MissingRequiredAttributeException(String detailMessage) {
		super(detailMessage);
	}

	public MissingRequiredAttributeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
