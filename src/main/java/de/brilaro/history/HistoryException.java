/*
 * Unchecked exception used for failures of History operations.
 */
package de.brilaro.history;

public class HistoryException extends RuntimeException
{

	public HistoryException(String message)
	{
		super(message);
	}

	public HistoryException(Throwable cause)
	{
		super(cause);
	}

}
