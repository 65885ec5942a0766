/*
 * Static helpers for the compat session: batching list calls, finding same-title files, shortening
 * device names, and translating API errors into DSErr. Both chunked callers feed func the items in
 * chunks built with size 100 and stop at the first failing chunk, converting its error through
 * CompatSession.mapErr. getShortDeviceName has two forms: one reads the device field from a
 * project's URL-encoded JSON lock hint, the other trims the client's device name. toDSErr maps
 * each APIError cause onto a data-source error type.
 */
package de.brilaro.cewe.cmp2.compat;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.errors.APIError;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.files.CMPFile;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import std.Err;
import std.Function;
import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Package-private helper functions used by the compat session.
 */
class UtilCompatSession {

    static <T> Result<None, DSErr> callChunked(List<T> items, Function<Result<None, Err>, List<T>> func) {
        List<List<T>> chunked = Collections.chunked(items, 100);
        for (List<T> chunk : chunked) {
            Result<None, Err> tmp = func.apply(chunk);
            // Chunks already sent are not rolled back; the first error ends the loop and later
            // chunks are never passed to func.
            if (tmp.hasErr()) {
                return CompatSession.mapErr(tmp);
            }
        }

        return Result.none();
    }


    static <T, U> Result<List<U>, DSErr> callChunkedCombineList(List<T> items, Function<Result<List<U>, Err>, List<T>> func) {
        List<U> list = new ArrayList<>();
        List<List<T>> chunked = Collections.chunked(items, 100);
        for (List<T> chunk : chunked) {
            Result<List<U>, Err> tmp = func.apply(chunk);
            if (tmp.hasErr()) {
                return CompatSession.mapErr(tmp);
            }
            // Results are appended in chunk order, so the combined list keeps the order func
            // returns within each chunk.
            list.addAll(tmp.get());
        }

        return Result.ok(list);
    }


    /**
     * Returns a list of CMPFile Ids of the files that have the same title as the given CMPFile.
     */
    static List<String> getDuplicateFileIds(final CMPFile forFile, List<CMPFile> availableFiles) {
        // A file counts as a duplicate when its title equals forFile's and its id differs, so
        // forFile itself is excluded even if present; a null title on forFile throws
        // NullPointerException.
        return Collections.map(
                Collections.filter(availableFiles, file -> forFile.getTitle().equals(file.getTitle()) && !forFile.getId().equals(file.getId())),
                CMPFile::getId
        );
    }

    /**
     * Returns the short version ("device") of the 'lockHint' of a project.
     */
    static String getShortDeviceName(CMPProject project) {
        String lockString = project.getLockHint();
        // A project without a lock hint yields an empty name instead of a parse error.
        if (lockString == null) {
            return "";
        }
        try {
            // The hint is URL-decoded before JSON parsing; if decoding throws, the raw string is
            // parsed instead.
            lockString = URLDecoder.decode(lockString, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // fall back to the undecoded lock hint
        }
        JSONObject lock = new JSONObject(lockString);
        return lock.getString("device");
    }

    /**
     * Returns the device name of the API client. Chars are cut from the front to roughly an URL-encoded length of 16 chars.
     */
    static String getShortDeviceName(API api) {
        String deviceName = api.getClient().getDeviceName();
        // Keeps the last 16 characters, e.g. a 20-character name loses its first 4.
        if (deviceName.length() > 16) {
            deviceName = deviceName.substring(deviceName.length() - 16);
        }

        try {
            // Measures the UTF-8 URL-encoded length, since non-ASCII and reserved characters
            // expand to percent sequences.
            int len = URLEncoder.encode(deviceName, "UTF-8").length();
            if (len > 16) {
                // ratio is the average encoded width per character; cutLen is the encoded excess
                // over the raw length, not over 16. Example: 16 characters encoding to 48 give
                // ratio 3.0, cutLen 32, cutPos ceil(32 / 3) = 11, leaving 5 characters that encode
                // to about 15.
                float ratio = (float) len / (float) deviceName.length();
                int cutLen = len - deviceName.length();
                int cutPos = (int) Math.ceil(cutLen / ratio);
                deviceName = deviceName.substring(cutPos);
            }
        } catch (UnsupportedEncodingException ex) {
            // keep the name as it is
        }

        return deviceName;
    }

    static DSErr toDSErr(Err err) {
        // DSErr values pass through unchanged; errors whose type is not an APIError.Cause fall
        // back to DSErr.auto on their exception.
        if (err instanceof DSErr) {
            return (DSErr) err;
        }
        Object type = err.getType();
        if (!(type instanceof APIError.Cause)) {
            return DSErr.auto(err.asException());
        }
        APIError.Cause cause = (APIError.Cause) type;
        // Request, account and lock causes become ProtocolError and login or token failures
        // AuthenticationDenied; SERVER_ERROR and UNKNOWN go to channelIoErr, maintenance to
        // downErr. TWOFA_REQUIRED and TWOFA_WRONG have no case and reach the default
        // ProtocolError.
        switch (cause) {
            case BAD_REQUEST:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case UNAUTHORIZED:
                return new DSErr(DSErr.DSErrType.AuthenticationDenied, err);
            case FORBIDDEN:
                return new DSErr(DSErr.DSErrType.PermissionDenied, err);
            case NOT_FOUND:
                return new DSErr(DSErr.DSErrType.ResourceNotFound, err);
            case SERVER_ERROR:
                return DSErr.channelIoErr(err);
            case SERVER_MAINTENANCE:
                return DSErr.downErr(err.asException());
            case UNEXPECTED_JSON:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case UNKNOWN:
                return DSErr.channelIoErr(err);
            case NAME_TAKEN:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case MAIL_TAKEN:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case PASSWORD_WEAK:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case INVALID_MAIL:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case INVALID_LOGIN:
                return new DSErr(DSErr.DSErrType.AuthenticationDenied, err);
            case TOKEN_EXPIRED:
                return new DSErr(DSErr.DSErrType.AuthenticationDenied, err);
            case TOO_MANY_LOGIN_ATTEMPTS:
                // This case alone passes the error's text instead of the Err itself.
                return DSErr.throttleErr(err.toString());
            case MAIL_NOT_CONFIRMED:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case PROBABLY_SOMETHING_WRONG_WITH_REQUEST_PARAMETERS:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case PROJECT_NOT_LOCK:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case INVALID_LOCK:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case NO_LOCK_SET:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case NOT_ENOUGH_STORAGE:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            case INVALID_ORDER_ID:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
            default:
                return new DSErr(DSErr.DSErrType.ProtocolError, err);
        }
    }
}
