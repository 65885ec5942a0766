package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error;

import de.brilaro.core.lang.Objects;

import std.datasource.DSErr;

/**
 * A failed sign-in by token (OAuth 2), carrying the data-source error that tells why.
 */
public class OAuth2Exception extends Exception {
    private final DSErr mErr;

    public OAuth2Exception(DSErr err) {
        super(err.toString());
        mErr = err;
    }

    public static OAuth2Exception fromDSErr(DSErr err) {
        return new OAuth2Exception(err);
    }

    public DSErr getErr() {
        return mErr;
    }

    /**
     * True when the throwable or one of its causes is a sign-in that the server denied.
     */
    public static boolean isAuthenticationDenied(Throwable t) {
        OAuth2Exception e = (OAuth2Exception) Objects.getInTrace(t, OAuth2Exception.class);
        return e != null && e.mErr.getType() == DSErr.DSErrType.AuthenticationDenied;
    }
}
