package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Annotation;

/**
 * The class annotation of one scanned class: {@link Root}, or {@link Element} for classes that
 * are only bound as a child element; null for classes that are not bound.
 */
public class ReflectedClassInformation {
    private Annotation mClassAnnotation;

    public void scan(Class<?> cls) {
        mClassAnnotation = cls.getAnnotation(Root.class);
        if (mClassAnnotation == null) {
            mClassAnnotation = cls.getAnnotation(Element.class);
        }
    }

    public Annotation getClassAnnotations() {
        return mClassAnnotation;
    }
}
