package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Binds a field to the text of a child element; an empty name means the field's name. */
@Retention(RetentionPolicy.RUNTIME)
public @interface InnerElementText {
    String name() default "";
    int order() default 0;
    boolean required() default false;
    /** An empty text counts as no value. */
    boolean ignoreEmpty() default false;
    String datePattern() default "";
}
