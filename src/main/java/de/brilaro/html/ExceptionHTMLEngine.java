/*
 * Unchecked base exception for errors in the HTML engine.
 */
package de.brilaro.html;

public class ExceptionHTMLEngine extends RuntimeException
{
    public ExceptionHTMLEngine(String message)
    {
        super(message);
    }
}
