/*
 * Callbacks around each read or write of a property, receiving the current value and, for writes,
 * the new one.
 */
package de.brilaro.property;

public interface PropertyAccessListener<T> {

    void onAfterRead(Property<T> property, T oldValue);

    void onAfterWrite(Property<T> property, T oldValue, T newValue);

    void onBeforeRead(Property<T> property, T oldValue);

    void onBeforeWrite(Property<T> property, T oldValue, T newValue);
}
