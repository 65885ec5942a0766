package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Binds a field to the CDATA content of the class's element. */
@Retention(RetentionPolicy.RUNTIME)
public @interface CDATA {
    boolean required() default false;
}
