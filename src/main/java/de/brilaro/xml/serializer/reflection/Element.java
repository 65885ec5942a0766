package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Binds a field to one child element, which holds the field's object. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Element {
    String name() default "";
    int order() default 0;
    boolean required() default false;
}
