/*
 * Common checked base for the design-style exceptions in this package, so callers can catch them
 * together; each constructor forwards to Exception.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

/**
 * Convenience exception with various constructors.
 */
public class XMLException extends Exception
{
	public XMLException()
	{
	}

	public XMLException(String detailMessage)
	{
		super(detailMessage);
	}

	public XMLException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public XMLException(Throwable throwable)
	{
		super(throwable);
	}
}
