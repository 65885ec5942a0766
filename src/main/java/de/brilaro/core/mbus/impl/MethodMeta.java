/*
 * Pairs a contract method's annotation with its chosen MType; callers switch on the type and read
 * settings such as timeouts.
 */
package de.brilaro.core.mbus.impl;

import java.lang.annotation.Annotation;

class MethodMeta {
    private final Annotation annotation;
    private final MType type;

    public MethodMeta(Annotation annotation, MType type) {
        this.annotation = annotation;
        this.type = type;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public MType getType() {
        return type;
    }

}
