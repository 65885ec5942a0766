package de.brilaro.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The initial value factory and the range of an object property; both are created by their no-argument constructors.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefineObject {
    Class<?> value();

    Class<? extends Range> range() default UnboundRange.class;

    Relevance relevance() default Relevance.USER;
}
