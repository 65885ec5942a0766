package de.brilaro.httpclient;

import std.Err;

/**
 * The failure of an HTTP exchange: the request could not be made (InvalidUri) or the transport
 * failed (Io, with the IOErr as cause).
 */
public class HTTPErr extends Err<HTTPErr.HTTPErrType> {
    public enum HTTPErrType {
        InvalidUri,
        Io
    }

    public HTTPErr(HTTPErrType type, Err<?> cause) {
        super(type, cause);
    }

    public HTTPErr(HTTPErrType type, Throwable cause) {
        super(type, cause);
    }
}
