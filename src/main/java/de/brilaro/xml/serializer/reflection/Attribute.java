package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Binds a field to an attribute of the class's element. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Attribute {
    String name() default "";
    boolean required() default false;
    /** Booleans are written as 1 and 0. */
    boolean boolNumber() default false;
    String datePattern() default "";
    /** The longest value the receiving side accepts; 0 for no limit. */
    int chars() default 0;
}
