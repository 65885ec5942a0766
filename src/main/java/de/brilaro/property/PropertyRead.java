/*
 * Read side of a property: its name, owning object and value.
 */
package de.brilaro.property;

public interface PropertyRead<T> {
    Object getParent();

    String getName();

    T get();
}
