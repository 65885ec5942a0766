/*
 * Abstract checked base shared by the client's status and transport failures, carrying a message
 * or a cause.
 */
package de.brilaro.google.exceptions;

public abstract class GoogleException extends Exception
{

    public GoogleException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public GoogleException(Throwable throwable)
    {
        super(throwable);
    }
}
