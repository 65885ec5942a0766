/*
 * Runtime retention lets the annotation be read by reflection from property methods.
 */
package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Initial value and range of a boolean property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineBoolean {
    boolean value() default false;

    /**
     * The range and the value default separately: with JUST_TRUE alone, value still defaults to
     * false.
     */
    RangeBoolean range() default RangeBoolean.TRUE_OR_FALSE;

    Relevance relevance() default Relevance.USER;

    enum RangeBoolean {
        TRUE_OR_FALSE, JUST_TRUE, JUST_FALSE
    }
}
