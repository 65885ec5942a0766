package de.brilaro.property;

/**
 * A postcondition of a property failed for a value; the value has been taken back.
 */
public class PostconditionViolationException extends RuntimeException {
    public PostconditionViolationException(String message) {
        super(message);
    }

    public PostconditionViolationException(PropertyRead<?> property, Object value, Predicate predicate, Exception cause) {
        super("postcondition " + predicate.getClass().getName() + " of " + property.getName() + " failed for " + value, cause);
    }
}
