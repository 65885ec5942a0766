/*
 * HTML engine exception for when no usable typeface can be found.
 */
package de.brilaro.html;

public class ExceptionMissingFont extends ExceptionHTMLEngine
{
    public ExceptionMissingFont(String message)
    {
        super(message);
    }
}
