package de.brilaro.acd;

/**
 * error types that can occur in the context of acd requests
 */
public enum ACDErrorType {
    /**
     * Kinds of failure an acd request may report.
     */
    InvalidGrant, ProtocolError, InvalidAuthToken, NoCustomer_OR_Denied_OR_Blocked_OR_OverQuota,
    ResourceNotFound, Conflict, TooManyRequests, ServiceDownRetryLater,
    ServiceUnavailable, BrokenChannel, LoadingInterruptedByApp, Other,
    Unauthorized, Http
}
