package de.brilaro.property;

/**
 * Extra values that are attached to an auto-implemented instance without being properties of it.
 */
public interface MetaObject {
    Object get(Object key);

    Object put(Object key, Object value);
}
