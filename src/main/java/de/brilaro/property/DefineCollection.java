package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Initial value of a List or Set property: notNull gives an empty collection instead of null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineCollection {
    boolean notNull() default true;

    boolean unmodifiable() default true;

    Relevance relevance() default Relevance.USER;
}
