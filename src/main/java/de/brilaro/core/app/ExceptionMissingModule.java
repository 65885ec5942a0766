/*
 * Unchecked exception that carries only the message its caller passes.
 */
package de.brilaro.core.app;

public class ExceptionMissingModule extends RuntimeException
{
	public ExceptionMissingModule(String message)
	{
		super(message);
	}
}
