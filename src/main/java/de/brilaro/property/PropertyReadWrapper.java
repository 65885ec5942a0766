/*
 * Forwards every read call to the delegate unchanged, exposing only the PropertyRead methods even
 * when the delegate also supports writing.
 */
package de.brilaro.property;

/**
 * Wraps any read operation.
 */
public class PropertyReadWrapper<T> implements PropertyRead<T> {
    private PropertyRead<T> mDelegate;

    public PropertyReadWrapper(PropertyRead<T> delegate) {
        mDelegate = delegate;
    }

    @Override
    public Object getParent() {
        return mDelegate.getParent();
    }

    @Override
    public String getName() {
        return mDelegate.getName();
    }

    @Override
    public T get() {
        return mDelegate.get();
    }
}
