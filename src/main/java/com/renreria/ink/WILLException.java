package com.renreria.ink;

/**
 * This is the root exception of all WILL runtime exceptions.
 * WILL SDK User should derive {@link WILLException WILLException} for application specific invalid operations.
 **/
public class WILLException extends RuntimeException
{
	/**
	 * Fixed serial version keeps serialized instances compatible; change it only on an
	 * incompatible class change.
	 */
	private static final long serialVersionUID = -5893441165618119068L;

	/**
     * Constructor of {@link WILLException WILLException}.
     * 
     * @param message a message specifying why the exception was thrown
     **/
    public WILLException(String message)
    {
        // Unchecked, so callers need not declare or catch it.
        super(message);
    }
}
