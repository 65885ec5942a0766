/*
 * Unchecked exception signalling that a requested entity is absent; each constructor hands message
 * and cause to RuntimeException, so callers need not declare it.
 */
package de.brilaro.cewe.resources;

public class EntityNotFoundException extends RuntimeException
{

	private static final long serialVersionUID = -5599741269417367684L;

	public EntityNotFoundException()
	{
		super();
	}

	public EntityNotFoundException(final String detailMessage, final Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public EntityNotFoundException(final String detailMessage)
	{
		super(detailMessage);
	}

	public EntityNotFoundException(final Throwable throwable)
	{
		super(throwable);
	}

}
