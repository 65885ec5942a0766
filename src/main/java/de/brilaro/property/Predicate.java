package de.brilaro.property;

/**
 * A postcondition of a property (see {@link Postcondition}).
 */
public interface Predicate {
    /**
     * @return false, or a thrown exception, if the new value of the property is not acceptable
     */
    boolean apply(PropertiesContext context, Object container, Property property) throws PostconditionViolationException;
}
