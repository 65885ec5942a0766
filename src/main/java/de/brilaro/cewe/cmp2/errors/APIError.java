package de.brilaro.cewe.cmp2.errors;

import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPResponse;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.Err;
import std.None;
import std.Result;

/**
 * Error returned by the CMP API, carrying support info about the failed response.
 */
public class APIError extends Err<APIError.Cause> {
    /**
     * Request id, server id, response content and HTTP code collected from a failed response; it
     * also becomes the error message.
     */
    public JSONObject supportInfo;

    public APIError(Cause type, JSONObject supportInfo) {
        super(type, supportInfo != null ? supportInfo.toString() : null);
        this.supportInfo = supportInfo;
    }

    public APIError(Cause type, Throwable cause, JSONObject supportInfo) {
        super(type, supportInfo != null ? supportInfo.toString() : null, cause);
        this.supportInfo = supportInfo;
    }

    public enum Cause {
        BAD_REQUEST,
        UNAUTHORIZED,
        FORBIDDEN,
        NOT_FOUND,
        SERVER_ERROR,
        SERVER_MAINTENANCE,
        /**
         * Server return JSON but it could not be parsed into a data object.
         */
        UNEXPECTED_JSON,
        /**
         * For some reason the request failed with an unknown error.
         */
        UNKNOWN,

        /**
         * The password applied to the different credential parameters is too weak.
         */
        PASSWORD_WEAK,
        /**
         * The email is already taken.
         */
        MAIL_TAKEN,
        /**
         * The username is already taken.
         */
        NAME_TAKEN,
        /**
         * The used email for the operation is invalid.
         */
        INVALID_MAIL,
        /**
         * The credentials during login are invalid.
         */
        INVALID_LOGIN,
        /**
         * The api token is no longer valid, you have to log in again
         */
        TOKEN_EXPIRED,
        /**
         * Too many login attempts, prevent brute force attacks.
         * Use "additional" key in error content to determine when the next login attempt is allowed.
         */
        TOO_MANY_LOGIN_ATTEMPTS,
        /**
         * The user was registered, but not confirmed the email address of this user.
         */
        MAIL_NOT_CONFIRMED,

        /**
         * api_code 4 with HTTP status 400: "Probably something wrong with request parameters."
         */
        PROBABLY_SOMETHING_WRONG_WITH_REQUEST_PARAMETERS,

        /**
         * The deletion of a project is locked and can't be deleted with the actual lockId.
         */
        PROJECT_NOT_LOCK,
        /**
         * The actual locked project has an invalid lockID
         */
        INVALID_LOCK,
        /**
         * For some operations like content upload and removal, a lock is required. To obtain one, use the lock endpoint.
         */
        NO_LOCK_SET,
        /**
         * The operation can't be performed because you don't have enough free storage.
         */
        NOT_ENOUGH_STORAGE,
        /** In case order cannot be finished, e.g. if orderId is wrong or data are not valid  */
        INVALID_ORDER_ID,

        /**
         * The operation requires a 2fa code
         */
        TWOFA_REQUIRED,

        /**
         * The entered 2fa code is wrong
         */
        TWOFA_WRONG
    }


    /**
     * Only the first value of each id header is kept; a missing header adds no key.
     */
    public static JSONObject getSupportInfo(final HTTPResponse<?> response) {
        final JSONObject supportInfo = new JSONObject();
        // Add request-id and server-id to error in case user needs to contact support
        List<String> ids = response.getResponseHeaders().get("CMP-Request-Id");
        if (ids != null && ids.size() > 0) {
            supportInfo.put("CMP-Request-Id", ids.get(0));
        }
        ids = response.getResponseHeaders().get("CMP-Server-Id");
        if (ids != null && ids.size() > 0) {
            supportInfo.put("CMP-Server-Id", ids.get(0));
        }

        // Add response content if present
        if (response.getResponseContent().isPresent()) {
            supportInfo.put("ResponseContent", response.getResponseContent().get());
        }

        // Add response code
        supportInfo.put("code", String.valueOf(response.getCode()));
        return supportInfo;
    }

    /**
     * Gives null when the content is missing or not a String, so getResponseInt then reads
     * nothing.
     */
    private static String getResponseContentAsString(HTTPResponse<?> response) {
        if (response.getResponseContent().isPresent()) {
            final Object respCont = response.getResponseContent().get();
            if (respCont instanceof String) {
                return (String) respCont;
            }
        }
        return null;
    }

    /**
     * Gives null when there is no content, the content is not JSON, or the key is missing or not a
     * number; parse failures are logged, not thrown.
     */
    private static Integer getResponseInt(HTTPResponse<?> response, String key) {
        String content = getResponseContentAsString(response);
        if (content != null) {
            try {
                JSONObject obj = new JSONObject(content);
                return obj.getInt(key);

            } catch (Exception ex) {
                LoggerFactory.getLogger(APIError.class).error("Could not parse content! Content = " + content, ex);
            }
        }
        return null;
    }

    public static Result<None, APIError> mapResponseError(HTTPResponse<?> response) {
        // Only 200 and 204 count as success
        final int code = response.getCode();
        // Any other 2xx, such as 201, is also treated as an error.
        if (code != 200 && code != 204) {
            //generate supportInfo
            final JSONObject supportInfo = getSupportInfo(response);

            switch (code) {
                case 400: {
                    Cause errCode = Cause.BAD_REQUEST;
                    // Only a 400 is refined by the body's "code"; without a readable code it stays
                    // BAD_REQUEST.
                    Integer apiCode = getResponseInt(response, "code");
                    if (apiCode != null) {
                        switch (apiCode) {
                            case 101:
                                errCode = Cause.INVALID_LOGIN;
                                break;
                            case 102:
                                errCode = Cause.TOKEN_EXPIRED;
                                break;
                            case 103:
                                //Special case handling extract additional info to supportInfo:
                                errCode = Cause.TOO_MANY_LOGIN_ATTEMPTS;
                                // The "additional" value is stored under the key
                                // "TOO_MANY_LOGIN_ATTEMPTS", so callers can read when the next
                                // login is allowed.
                                final Integer additionalInfo = getResponseInt(response, "additional");
                                if (additionalInfo != null) {
                                    supportInfo.put(errCode.name(), additionalInfo);
                                }

                                break;
                            case 104:
                                errCode = Cause.PASSWORD_WEAK;
                                break;
                            case 106:
                                errCode = Cause.MAIL_NOT_CONFIRMED;
                                break;
                            case 107:
                                errCode = Cause.NOT_ENOUGH_STORAGE;
                                break;
                            case 108:
                                errCode = Cause.MAIL_TAKEN;
                                break;
                            case 110:
                                errCode = Cause.NAME_TAKEN;
                                break;
                            case 112:
                                errCode = Cause.INVALID_MAIL;
                                break;
                            case 113:
                                errCode = Cause.PROJECT_NOT_LOCK;
                                break;
                            case 114:
                                errCode = Cause.INVALID_LOCK;
                                break;
                            case 115:
                                errCode = Cause.NO_LOCK_SET;
                                break;
                            case 4:
                                errCode = Cause.PROBABLY_SOMETHING_WRONG_WITH_REQUEST_PARAMETERS;
                                break;
                            case 151:
                                errCode = Cause.INVALID_ORDER_ID;
                                break;
                            case 125:
                                errCode = Cause.TWOFA_REQUIRED;
                                break;
                            case 126:
                                errCode = Cause.TWOFA_WRONG;
                                break;
                            default:
                                errCode = Cause.BAD_REQUEST;
                        }
                    }
                    return Result.err(new APIError(errCode, supportInfo));
                }
                case 401:
                    return Result.err(new APIError(Cause.UNAUTHORIZED, supportInfo));
                case 403:
                    return Result.err(new APIError(Cause.FORBIDDEN, supportInfo));
                case 404:
                    return Result.err(new APIError(Cause.NOT_FOUND, supportInfo));
                case 500:
                    return Result.err(new APIError(Cause.SERVER_ERROR, supportInfo));

                case 503:
                    return Result.err(new APIError(Cause.SERVER_MAINTENANCE, supportInfo));
                // Any status not listed, including other 5xx, maps to UNKNOWN.
                default:
                    return Result.err(new APIError(Cause.UNKNOWN, supportInfo));
            }
        }
        return Result.none();
    }
}
