package de.brilaro.property;

import java.lang.ref.WeakReference;

import std.Destroyable;

/**
 * An observer which is garbage, if the observer is garbage.
 * Be aware, that strong references to any left properties kill this mechanism, as any property
 * keeps a list of all observers.
 * @param <T> the property type
 */
public final class WeakReferenceObserver<T> implements PropertyObserver<T>, Destroyable {
    /**
     * Only the wrapped observer is weakly held; once it is collected the next notification
     * unregisters this wrapper.
     */
    private WeakReference<PropertyObserver<T>> mReference;
    private PropertyWrite<? extends T> mProp;

    private WeakReferenceObserver(PropertyWrite<? extends T> prop, PropertyObserver<T> real) {
        mReference = new WeakReference<>(real);
        mProp = prop;
        // Registers itself here, and only here.
        prop.addObserver(this);
    }

    /**
     * Puts a PropertyObserver as weak reference into the given property.
     */
    public static <T> PropertyObserver<T> create(PropertyWrite<T> write, PropertyObserver<T> observer) {
        // Returns the real observer; callers must keep a strong reference to it, or the
        // registration lapses after collection.
        new WeakReferenceObserver<T>(write, observer);
        return observer;
    }

    @Override
    public void onAssigned(PropertyWrite<T> prop, T val, T newval) {
        WeakReference<PropertyObserver<T>> reference = mReference;
        if(reference != null) {
            PropertyObserver<T> real = reference.get();
            if (real != null) {
                real.onAssigned(prop, val, newval);
            } else {
                destroy();
            }
        }
    }

    @Override
    public void destroy() {
        // Clearing mProp under the lock makes repeated destroy calls remove the observer only
        // once.
        synchronized (this){
            if(mProp != null){
                mProp.removeObserver(this);
                mProp = null;
                mReference = null;
            }
        }
    }
}
