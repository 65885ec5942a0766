/*
 * Checked XMLException subtype; its constructors pass an optional detail message and cause
 * unchanged to the superclass.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class InvalidBooleanException extends XMLException
{
	public InvalidBooleanException()
	{
	}

	public InvalidBooleanException(String detailMessage)
	{
		super(detailMessage);
	}

	public InvalidBooleanException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
