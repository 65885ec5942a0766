package de.brilaro.property;

/**
 * Represents an accessor to a property value, which is readable and writeable.
 */
public interface Property<T> extends PropertyWrite<T> {

}
