/*
 * Checked exception with no state of its own; its four constructors pass message and cause
 * straight to Exception.
 */
package de.brilaro.cewe.xtci;

public class EntityNotFoundException extends Exception
{
	private static final long serialVersionUID = -8922557341902441341L;

	public EntityNotFoundException() 
	{
		super();
	}

	public EntityNotFoundException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public EntityNotFoundException(String message)
	{
		super(message);
	}

	public EntityNotFoundException(Throwable cause) 
	{
		super(cause);
	}

}
