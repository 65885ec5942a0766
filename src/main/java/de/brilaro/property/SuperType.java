package de.brilaro.property;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Its possible to use super types with the limitation that the getDeclaredClass needs to be marked with <b>this</b>
 * Annotation as well. Property fields with such a type can be modified heuristically by using getDeclaredClass information read
 * from any marshalled representation. Readonly properties have always an
 * initial
 * {@link de.brilaro.property.Property} instance initialized for reflection reasons lazily. If
 * no serialization value is available for this field, the initial instance
 * remains. This provides as well support for user
 * specified auto initial values which maybe never touched.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SuperType {
    /**
     * A fixed range of named and predefined auto-implemented types.
     * This represents a fix and at least implicit contract for
     * external plugins.
     *
     * @return all included values
     */
    Class[] of();
}
