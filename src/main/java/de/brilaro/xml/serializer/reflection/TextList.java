/*
 * Runtime-visible annotation naming an entry, with optional order and required flag.
 */
package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TextList {
    String entry();
    int order() default 0;
    boolean required() default false;
}
