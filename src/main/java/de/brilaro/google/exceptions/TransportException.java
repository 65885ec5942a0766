/*
 * Wraps any failure to complete the HTTP exchange, keeping the original cause.
 */
package de.brilaro.google.exceptions;

public class TransportException extends GoogleException
{

    public TransportException(Throwable cause)
    {
        super(cause);
    }
}
