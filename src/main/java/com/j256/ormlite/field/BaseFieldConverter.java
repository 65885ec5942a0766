package com.j256.ormlite.field;

/**
 * Base class for field converters.
 */
public abstract class BaseFieldConverter implements FieldConverter {
}
