package de.brilaro.picasa;

/**
 * Possible error types where a picassa request can fail.
 */
public enum PicasaErrorType {

    /**
     * An Invalid Grant means that the last token has expired and we are no longer able to do a refresh token grant request.
     */
    InvalidGrant,
    /**
     * A Protocol Error means that any http request may not have returned expected content.
     */
    ProtocolError,
    /**
     * An Invalid Auth token means that the token has not been properly used or it has expired
     */
    InvalidAuthToken,
    /**
     * No customer denied or blocked means that the api has blocked this request forever.
     */
    NoCustomer_OR_Denied_OR_Blocked_OR_OverQuota,
    /**
     * A Resource Not Found means that the request failed with a http 404 error code.
     */
    ResourceNotFound,
    /**
     * A Conflict means that the request failed with a http 409 error code.
     */
    Conflict,
    /**
     * A TooManyRequests means that the request has queried the server with too many requests.
     */
    TooManyRequests,
    /**
     * A Service Down, Retry Later means that the request failed with a http 503 error code.
     */
    ServiceDownRetryLater,
    /**
     * ServiceUnavailable means that re connection (authentication against picassa) is not enabled.
     */
    ServiceUnavailable,
    /**
     * Broken channel: means that the request got interrupted in its execution, so its result is not valid.
     */
    BrokenChannel,
    /**
     * A task was interrupted externally to terminate.
     */
    LoadingInterruptedByApp,
    /**
     * Other means that an unexpected server error code occured.
     */
    Other, Unauthorized, Http

}
