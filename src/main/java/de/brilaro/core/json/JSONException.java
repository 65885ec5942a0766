package de.brilaro.core.json;

/**
 * Thrown when JSON text can't be parsed or a value is missing or of another type than asked for.
 * Unchecked, so that accessors can be chained.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
