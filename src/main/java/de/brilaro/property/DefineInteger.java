/*
 * Its defaults give an int property the value 0 and the full int range.
 */
package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Initial value and range of a int property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineInteger {
    int value() default 0;

    /**
     * Without min or max, every int value lies in range.
     */
    int min() default Integer.MIN_VALUE;

    int max() default Integer.MAX_VALUE;

    Relevance relevance() default Relevance.USER;
}
