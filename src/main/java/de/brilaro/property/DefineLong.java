/*
 * Its defaults give a long property the value 0 and the full long range.
 */
package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Initial value and range of a long property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineLong {
    long value() default 0;

    /**
     * Without min or max, every long value lies in range.
     */
    long min() default Long.MIN_VALUE;

    long max() default Long.MAX_VALUE;

    Relevance relevance() default Relevance.USER;
}
