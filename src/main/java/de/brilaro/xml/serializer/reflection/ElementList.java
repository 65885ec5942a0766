package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Binds a List or array field to the child elements named entry, one a list entry. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ElementList {
    String entry() default "";
    int order() default 0;
    boolean required() default false;
}
