package de.brilaro.property;

/**
 * Creates the initial value of a property.
 */
public interface Factory {
    Object createObject();
}
