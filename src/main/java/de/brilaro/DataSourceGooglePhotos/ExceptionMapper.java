/*
 * Turns failures from Google Photos calls into DSErr values for the data source layer.
 * mapException is the entry point. For a StatusException it first reads the response body as JSON,
 * trying an envelope whose error field holds a Status and then a bare Status. It maps that status
 * through mapErrorStatus, and if nothing matches it falls back to the HTTP response code.
 * Interrupts and every other throwable go to DSErr.auto.
 */
package de.brilaro.DataSourceGooglePhotos;

import com.google.gson.JsonSyntaxException;

import de.brilaro.google.Code;
import de.brilaro.google.GoogleClient;
import de.brilaro.google.exceptions.StatusException;
import de.brilaro.googlephotos.rest.v1.Status;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import std.datasource.DSErr;

public class ExceptionMapper {


    /**
     * Returns null when the status carries no code or a code not listed below, so callers must
     * keep a fallback. UNAVAILABLE builds its temporary-down error from the status message instead
     * of wrapping the throwable.
     */
    public static DSErr mapErrorStatus(Status status, Throwable e) {
        Code code = status.status;
        if (code == null) {
            return null;
        }

        switch (code) {
            case UNKNOWN:
                return new DSErr(DSErr.DSErrType.ProtocolError, e);

            case NOT_FOUND:
            case INVALID_ARGUMENT:
                return new DSErr(DSErr.DSErrType.ResourceNotFound, e);

            case UNAUTHENTICATED:
            case PERMISSION_DENIED:
                return createAuthDenied(e);

            case UNAVAILABLE:
                return new DSErr(DSErr.DSErrType.ServiceUnavailable, DSErr.DSDownErr.createTemporaryDown(status.message, -1, TimeUnit.SECONDS));

        }

        return null;
    }

    /**
     * Both overloads tag the error with the same "google" source id that GooglePhotosId uses when
     * building ids.
     */
    public static DSErr createAuthDenied(Throwable e) {
        DSErr err = new DSErr(DSErr.DSErrType.AuthenticationDenied, e);
        err.setDataSourceId("google");
        return err;
    }
    public static DSErr createAuthDenied() {
        DSErr err = new DSErr(DSErr.DSErrType.AuthenticationDenied);
        err.setDataSourceId("google");
        return err;
    }

    public static DSErr mapException(final Throwable e) {
        if (e instanceof InterruptedException) {
            // Catching the exception leaves the thread's interrupt flag cleared, so it is set
            // again here for code further up the stack to see.
            Thread.currentThread().interrupt();
            return DSErr.auto(e);
        }

        if (e instanceof StatusException) {
            StatusException statusException = (StatusException) e;
            Status status = null;
            try {
                // First attempt: a body shaped like {"error": {...}}. A parse failure is swallowed
                // so the second attempt can run.
                de.brilaro.googlephotos.rest.v1.Error error = GoogleClient.gson().fromJson(statusException.getStatusContent(), de.brilaro.googlephotos.rest.v1.Error.class);
                if (error != null) {
                    status = error.error;
                }
            } catch (JsonSyntaxException ex) {

            }
            // Second attempt: the body is the status object itself. If this also fails, status
            // stays null and only the HTTP code is used.
            if (status == null) {
                try {
                    status = GoogleClient.gson().fromJson(statusException.getStatusContent(), Status.class);
                } catch (JsonSyntaxException ex) {
                }

            }
            if (status != null) {
                DSErr mapped = mapErrorStatus(status, e);
                if (mapped != null) {
                    return mapped;
                }
            }

            // Reached when no status was parsed or its code was unmapped. For example, an
            // unparseable body with response 403 gives AuthenticationDenied, and a StatusException
            // carrying 200 is treated as a protocol error.
            switch (statusException.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    return new DSErr(DSErr.DSErrType.ProtocolError, e);
                case HttpURLConnection.HTTP_UNAUTHORIZED: //our token is invalid
                case HttpURLConnection.HTTP_FORBIDDEN: //we are not authorized to access
                    return createAuthDenied(e);
                case 429:
                    return new DSErr(DSErr.DSErrType.ServiceUnavailable, DSErr.DSDownErr.createTemporaryDown(statusException.getMessage(), -1, TimeUnit.SECONDS));
                case HttpURLConnection.HTTP_BAD_REQUEST:
                case HttpURLConnection.HTTP_NOT_FOUND://the resource does not exist anymore
                    return new DSErr(DSErr.DSErrType.ResourceNotFound, e);
            }
        }

        // Also reached for StatusExceptions whose response code matches none of the cases above.
        return DSErr.auto(e);
    }


}
