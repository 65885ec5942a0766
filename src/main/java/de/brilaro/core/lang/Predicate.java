package de.brilaro.core.lang;

/**
 * A functional interface to apply a specific condition test on a type <code>T</code>.
 *
 */
public interface Predicate<T> {
    /**
     * Applies a condition on the given object and answers the question if it matches or not.
     *
     * @param object the object to ask
     * @return true if the condition matches, otherwise false.
     */
    boolean apply(T object);
}
