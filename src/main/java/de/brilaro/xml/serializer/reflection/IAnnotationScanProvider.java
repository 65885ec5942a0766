package de.brilaro.xml.serializer.reflection;

import java.lang.reflect.Field;

/**
 * Reads the serializer annotations of classes and fields for the {@link ReflectionCache}.
 */
public interface IAnnotationScanProvider {
    /** The binding of the field, or null when the field is not bound. */
    AnnotationInformation scanField(Field field);
}
