package de.brilaro.core.lang;

/**
 * A functional interface to supply a specific type object.
 *
 */
public interface Supplier<T> {

    /**
     * Creates a new instance of the object represented by type <code>T</code>. The lifecycle behaviour is
     * signified by the actual implementation. The purpose behaviour is signified by the interface context.
     * <p>
     * Shortcomings and demurs are annotated with the implementation label.
     *
     * @return the created object
     */
    T get();

}
