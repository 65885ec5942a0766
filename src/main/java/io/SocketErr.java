/*
 * Sorts a socket-level exception into a SocketErr kind and keeps the exception as the cause; a
 * caller with no exception can build one from a kind alone.
 */
package io;

import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.UnknownHostException;

import std.Err;

/**
 * A socket failure, by kind.
 */
public class SocketErr extends Err<SocketErr.SocketErrType> {

    public enum SocketErrType {
        UnknownHost,
        ConnectionRefused,
        NoRouteToHost,
        PortUnreachable,
        Bind,
        Other
    }

    /**
     * For failures found without an exception; the err then has no cause.
     */
    public SocketErr(SocketErrType type) {
        super(type);
    }

    public SocketErr(SocketErrType type, Throwable cause) {
        super(type, cause);
    }

    /**
     * None of the five classes tested extends another, so the order of checks doesn't change the
     * result; ConnectException maps to ConnectionRefused, and anything else, null included, maps
     * to Other.
     */
    public static SocketErr fromException(Throwable e) {
        SocketErrType type;
        if (e instanceof UnknownHostException) {
            type = SocketErrType.UnknownHost;
        } else if (e instanceof ConnectException) {
            type = SocketErrType.ConnectionRefused;
        } else if (e instanceof NoRouteToHostException) {
            type = SocketErrType.NoRouteToHost;
        } else if (e instanceof PortUnreachableException) {
            type = SocketErrType.PortUnreachable;
        } else if (e instanceof BindException) {
            type = SocketErrType.Bind;
        } else {
            type = SocketErrType.Other;
        }
        return new SocketErr(type, e);
    }
}
