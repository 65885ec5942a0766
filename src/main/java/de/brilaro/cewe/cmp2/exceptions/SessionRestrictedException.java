/*
 * Checked CMP exception that can carry a redirect URI; only the single-String constructor sets it,
 * and that one leaves the message null.
 */
package de.brilaro.cewe.cmp2.exceptions;

public class SessionRestrictedException extends CMPException {

    private String redirectUri;

    public SessionRestrictedException(String redirectUri) {
          this.redirectUri = redirectUri;
    }

    public SessionRestrictedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SessionRestrictedException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns null when the exception was built with any constructor other than the single-String
     * one.
     */
    public String getRedirectUri() {
        return redirectUri;
    }
}
