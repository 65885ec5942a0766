/*
 * Turns a TLS exception into an SSLErr tagged with its kind, with the exception kept as the cause.
 */
package io;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import std.Err;

/**
 * A TLS failure, by kind.
 */
public class SSLErr extends Err<SSLErr.SSLErrType> {

    public enum SSLErrType {
        Handshake,
        Key,
        PeerUnverified,
        Protocol,
        Other
    }

    public SSLErr(SSLErrType type, Throwable cause) {
        super(type, cause);
    }

    /**
     * None of the four classes tested extends another, so the order of checks doesn't change the
     * result; any other Throwable, null included, maps to Other.
     */
    public static SSLErr fromException(Throwable e) {
        SSLErrType type;
        if (e instanceof SSLHandshakeException) {
            type = SSLErrType.Handshake;
        } else if (e instanceof SSLKeyException) {
            type = SSLErrType.Key;
        } else if (e instanceof SSLPeerUnverifiedException) {
            type = SSLErrType.PeerUnverified;
        } else if (e instanceof SSLProtocolException) {
            type = SSLErrType.Protocol;
        } else {
            // Such as a plain SSLException.
            type = SSLErrType.Other;
        }
        return new SSLErr(type, e);
    }
}
