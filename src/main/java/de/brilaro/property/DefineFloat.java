/*
 * Its defaults give a float property the value 0 and no bound.
 */
package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Initial value and range of a float property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineFloat {
    float value() default 0;

    /**
     * -Float.MAX_VALUE is the lowest finite float; Float.MIN_VALUE is the smallest positive one.
     */
    float min() default -Float.MAX_VALUE;

    float max() default Float.MAX_VALUE;

    Relevance relevance() default Relevance.USER;
}
