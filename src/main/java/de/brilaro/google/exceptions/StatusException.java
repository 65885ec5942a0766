/*
 * Checked failure for an unexpected response code or an unparsable body. The code and the raw body
 * are kept so that callers can inspect them.
 */
package de.brilaro.google.exceptions;

public class StatusException extends GoogleException
{
    String statusContent;
    int responseCode;

    public StatusException(int responseCode, String message, String statusContent, Throwable throwable)
    {
        super(message, throwable);
        this.statusContent = statusContent;
        this.responseCode = responseCode;
    }

    /**
     * Builds the message from both values. For example, code 404 with body x gives "Unexpected
     * response code and/or status (404): x".
     */
    public StatusException( int responseCode, String statusContent, Throwable throwable)
    {
        this(responseCode, String.format("Unexpected response code and/or status (%d): %s",responseCode, statusContent),statusContent,throwable);
    }




    public int getResponseCode()
    {
        return responseCode;
    }

    public String getStatusContent()
    {
        return statusContent;
    }
}
