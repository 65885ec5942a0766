package de.brilaro.property;

import java.lang.annotation.Annotation;
import java.util.List;

/**
 * This interface exposes the configured annotations, which are available for this property.
 */
public interface PropertyWithAnnotations<T> extends PropertyRead<T> {

    /**
     * Returns null when the annotation is absent; callers test for that.
     */
    public <A> A getAnnotation(Class<A> cls);

    public List<Annotation> getAnnotations();
}
