package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Binds a List or array field to child elements named entry, each holding one value as CDATA. */
@Retention(RetentionPolicy.RUNTIME)
public @interface CDATAList {
    String entry();
    int order() default 0;
    boolean required() default false;
}
