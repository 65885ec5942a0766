package de.brilaro.core.lang;

/**
 * A strong reference to an object that can be set later, e.g. from inside a callback that is
 * created before the object it refers to.
 */
public class HardReference<E> {
    private E mValue;

    public E get() {
        return mValue;
    }

    public void set(E value) {
        mValue = value;
    }
}
