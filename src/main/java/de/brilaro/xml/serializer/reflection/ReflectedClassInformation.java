package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Annotation;

/** The class annotation ({@link Root}) of one scanned class. */
public class ReflectedClassInformation {
    private Annotation mClassAnnotation;

    public void scan(Class<?> cls) {
        mClassAnnotation = cls.getAnnotation(Root.class);
    }

    public Annotation getClassAnnotations() {
        return mClassAnnotation;
    }
}
