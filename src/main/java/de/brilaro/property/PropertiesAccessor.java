package de.brilaro.property;

import std.Function;

/**
 * Generic access to the properties of an auto-implemented instance (see {@link Properties}).
 */
public interface PropertiesAccessor {
    /**
     * Visits every property until the visitor returns false.
     */
    void forEach(Function<Boolean, Property> visitor);

    /**
     * The property of the given name, or null.
     */
    Property<?> getProperty(String name);
}
