package de.brilaro.property;

/**
 * Holds one instance of each properties contract and keeps it.
 */
public interface PropertiesContainer {
    <T> T getProperties(Class<T> type);

    <T> void setProperties(T instance);
}
