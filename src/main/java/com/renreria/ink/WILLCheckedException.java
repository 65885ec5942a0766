package com.renreria.ink;

/**
 * Is the root exception of all WILL exceptions that must be handled by the WILL user. Therefore you have to <code>catch</code> this Exception or
 * define it in the throws definition of the method signature. WILL SDK User may derive
 * {@link WILLCheckedException WILLCheckedException} for application specific exceptions.
 **/
public class WILLCheckedException extends Exception
{
	/**
	 * Fixed serial version so serialized instances stay readable as long as the class shape is
	 * compatible; change it only when it is not.
	 */
	private static final long serialVersionUID = -2929442589503913158L;

	/**
     * Constructor of {@link WILLCheckedException WILLCheckedException}.
     * 
     * @param message a message specifying why the exception was thrown
     **/
    public WILLCheckedException(String message)
    {
        // The message is the only detail carried; there is no cause chaining.
        super(message);
    }
}
