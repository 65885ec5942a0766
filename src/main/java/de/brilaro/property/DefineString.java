/*
 * Runtime retention lets the start value and relevance be read by reflection from property
 * methods.
 */
package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The initial value of a String property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineString {
    String value() default "";

    Relevance relevance() default Relevance.USER;
}
