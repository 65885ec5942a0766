/*
 * Turns any Throwable into an IOErr whose IOErrType names its category. fromException hands the
 * exception to Lang.match with a fallback and with handlers keyed by class or by class-name
 * string. Most handlers keep the exception itself as cause, while SSL and socket exceptions are
 * first converted by SSLErr or SocketErr and nested as an Err cause. The fallback recognizes
 * disk-full errors from their message text.
 */
package io;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLockInterruptionException;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import std.Err;
import std.Lang;

public class IOErr extends Err<IOErr.IOErrType> {

    /**
     * Lower-case fragments searched for in the lower-cased message. For example, "Write failed:
     * ENOSPC (No space left on device)" contains both "no space left on device" and "enosp", which
     * gives NotEnoughSpace.
     */
    private static final String[] DISK_FULL = {
        "there is not enough space on the disk",
        "not enough space",
        "no space left on device",
        "enosp",
    };

    public IOErr(IOErr.IOErrType errType) {
        super(errType);
    }

    /**
     * Used to nest an Err built by SSLErr or SocketErr as the cause.
     */
    public IOErr(IOErr.IOErrType errType, Err<?> cause) {
        super(errType, cause);
    }

    public IOErr(IOErr.IOErrType errType, Throwable cause) {
        super(errType, cause);
    }

    public IOErr(IOErr.IOErrType errType, String message) {
        super(errType, message);
    }

    public static IOErr fromException(Throwable exception) {
        return fromAndroidException(exception);
    }

    /**
     * Several listed types extend others in the list, such as SocketTimeoutException extending
     * InterruptedIOException and ConnectException extending SocketException, so their category
     * depends on how Lang.match picks among matching handlers. Two cases are matched by class-name
     * string, and their handlers wrap the outer exception rather than the matched value.
     */
    private static IOErr fromAndroidException(Throwable exception) {
        //noinspection unchecked
        return Lang.match(
            exception,

            Lang.unmatched(ignored -> {
                // Reached when no handler matches. A null message yields Other before toLowerCase
                // is called on it.
                if (exception.getMessage() == null) {
                    return wrap(IOErr.IOErrType.Other, exception);
                }
                // Locale.US keeps lower-casing independent of the default locale, so the
                // comparison is case-insensitive in every locale.
                String message = exception.getMessage().toLowerCase(Locale.US);
                for (String diskFullIndicator : DISK_FULL) {
                    if (message.contains(diskFullIndicator)) {
                        return wrap(IOErr.IOErrType.NotEnoughSpace, exception);
                    }
                }
                return wrap(IOErr.IOErrType.Other, exception);
            }),

            Lang.is(EOFException.class, e -> wrap(IOErr.IOErrType.EndOfFile, e)),
            Lang.is(
                Files.AccessDeniedException.class,
                e -> wrap(IOErr.IOErrType.AccessDenied, e)
            ),
            Lang.is(InterruptedException.class, e -> wrap(IOErr.IOErrType.Interrupt, e)),
            Lang.is(
                SocketTimeoutException.class,
                e -> wrap(IOErr.IOErrType.Timeout, e)
            ),
            Lang.is(
                "java.nio.channels.InterruptedByTimeoutException",
                ignored -> wrap(IOErr.IOErrType.Timeout, exception)
            ),
            Lang.is(
                InterruptedIOException.class,
                e -> wrap(IOErr.IOErrType.Interrupt, e)
            ),
            Lang.is(
                FileLockInterruptionException.class,
                e -> wrap(IOErr.IOErrType.Interrupt, e)
            ),
            Lang.is(
                ClosedChannelException.class,
                e -> wrap(IOErr.IOErrType.ClosedChannel, e)
            ),
            Lang.is(
                ClosedByInterruptException.class,
                e -> wrap(IOErr.IOErrType.ClosedChannel, e)
            ),
            Lang.is(
                AsynchronousCloseException.class,
                e -> wrap(IOErr.IOErrType.ClosedChannel, e)
            ),
            Lang.is(
                FileNotFoundException.class,
                e -> wrap(IOErr.IOErrType.NotFound, e)
            ),

            Lang.is(SSLException.class, e -> new IOErr(IOErr.IOErrType.SSL, SSLErr.fromException(e))),
            Lang.is(SSLHandshakeException.class, e -> new IOErr(IOErr.IOErrType.SSL, SSLErr.fromException(e))),
            Lang.is(SSLKeyException.class, e -> new IOErr(IOErr.IOErrType.SSL, SSLErr.fromException(e))),
            Lang.is(SSLPeerUnverifiedException.class, e -> new IOErr(IOErr.IOErrType.SSL, SSLErr.fromException(e))),
            Lang.is(SSLProtocolException.class, e -> new IOErr(IOErr.IOErrType.SSL, SSLErr.fromException(e))),
            Lang.is("android.net.http.SslError", e -> new IOErr(IOErr.IOErrType.SSL, SSLErr.fromException(exception))),

            Lang.is(SocketException.class, e -> new IOErr(IOErr.IOErrType.Socket, SocketErr.fromException(e))),
            Lang.is(UnknownHostException.class, e -> new IOErr(IOErr.IOErrType.Socket, SocketErr.fromException(e))),

            Lang.is(BindException.class, e -> new IOErr(IOErr.IOErrType.Socket, SocketErr.fromException(e))),
            Lang.is(ConnectException.class, e -> new IOErr(IOErr.IOErrType.Socket, SocketErr.fromException(e))),
            Lang.is(NoRouteToHostException.class, e -> new IOErr(IOErr.IOErrType.Socket, SocketErr.fromException(e))),
            Lang.is(PortUnreachableException.class, e -> new IOErr(IOErr.IOErrType.Socket, SocketErr.fromException(e))),

            Lang.is(
                TimeoutException.class,
                e -> wrap(IOErr.IOErrType.Timeout, e)
            )
        );
    }

    private static IOErr wrap(IOErrType type, Throwable exception) {
        return new IOErr(type, exception);
    }

    public enum IOErrType {

        /**
         * From SocketTimeoutException, from InterruptedByTimeoutException by name, and from
         * TimeoutException.
         */
        Timeout,

        /**
         * From InterruptedException, InterruptedIOException and FileLockInterruptionException.
         */
        Interrupt,

        EndOfFile,

        /**
         * From ClosedChannelException, ClosedByInterruptException and AsynchronousCloseException.
         */
        ClosedChannel,

        NotFound,

        /**
         * Set only when the fallback finds a disk-full phrase.
         */
        NotEnoughSpace,

        /**
         * The cause here is the Err from SSLErr, and for Socket it is the Err from SocketErr.
         */
        SSL,

        Socket,

        AccessDenied,

        /**
         * No handler matched and no disk-full phrase was found.
         */
        Other,

    }
}
