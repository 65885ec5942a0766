/*
 * Runtime-visible annotation with an optional required flag and date pattern.
 */
package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Text {
    boolean required() default false;
    String datePattern() default "";
}
