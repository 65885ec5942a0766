package de.brilaro.google;

/**
 * The status of a failed Google API call, as named in the "status" field of its error (Gson maps
 * the name; a status not listed here reads as null).
 */
public enum Code {
    UNKNOWN,
    INVALID_ARGUMENT,
    NOT_FOUND,
    PERMISSION_DENIED,
    UNAVAILABLE,
    UNAUTHENTICATED
}
