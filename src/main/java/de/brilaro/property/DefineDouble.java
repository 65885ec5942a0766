/*
 * Its defaults give a double property the value 0 and no bound.
 */
package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Initial value and range of a double property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineDouble {
    double value() default 0;

    /**
     * -Double.MAX_VALUE is the lowest finite double; Double.MIN_VALUE is the smallest positive
     * one.
     */
    double min() default -Double.MAX_VALUE;

    double max() default Double.MAX_VALUE;

    Relevance relevance() default Relevance.USER;
}
