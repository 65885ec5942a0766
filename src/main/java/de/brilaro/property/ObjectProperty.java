/*
 * Holds one value of a property and puts every set through a chain of interceptors, then through
 * access listeners and observers. The three listener lists are CopyOnWriteArrayLists, so each
 * notification loop walks a snapshot, and a listener added or removed during a get or set only
 * takes effect on the next call. A set passes the value through each interceptor in turn, then
 * calls onBeforeWrite, stores it with setInternal, then calls onAfterWrite and finally the
 * observers. A get calls onBeforeRead and onAfterRead with the value it returns.
 */
package de.brilaro.property;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A property holding one value. A set runs the interceptors in the order they were added (each may
 * change the value or reject it), stores the value and then tells the observers; access listeners
 * are told before and after every get and set.
 */
public class ObjectProperty<T> implements Property<T> {
    private final Object mParent;
    private final String mName;
    /**
     * Volatile so that a value stored on one thread is seen by get on another without locking.
     */
    private volatile T mValue;
    private volatile boolean mPresent;
    private final List<PropertyInterceptor<? super T>> mInterceptors = new CopyOnWriteArrayList<>();
    private final List<PropertyObserver<? super T>> mObservers = new CopyOnWriteArrayList<>();
    private final List<PropertyAccessListener<? super T>> mAccessListeners = new CopyOnWriteArrayList<>();

    public ObjectProperty(Object parent, String name, T value) {
        mParent = parent;
        mName = name;
        mValue = value;
        mPresent = true;
    }

    @Override
    public Object getParent() {
        return mParent;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Reading the field once means both listener loops and the caller see the same value even
        // if another thread sets it in between.
        T value = mValue;
        for (PropertyAccessListener<? super T> l : mAccessListeners) {
            ((PropertyAccessListener<T>) l).onBeforeRead(this, value);
        }
        for (PropertyAccessListener<? super T> l : mAccessListeners) {
            ((PropertyAccessListener<T>) l).onAfterRead(this, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(T newValue) throws OutOfRangeException {
        // The old value is read before the interceptors run, so every interceptor, listener and
        // observer of this set gets the same old value.
        T oldValue = mValue;
        for (PropertyInterceptor<? super T> i : mInterceptors) {
            // Each interceptor gets the value the previous one returned, not the caller's; with
            // two interceptors A and B, B sees A's result.
            PropertyInterceptor.InterceptionResult<T> result = ((PropertyInterceptor<T>) i).onAssign(this, oldValue, newValue);
            if (result.isRejected()) {
                // A rejection ends the set at once: no later interceptor runs, nothing is stored
                // and no listener or observer is told.
                return;
            }
            newValue = result.getValue();
        }
        for (PropertyAccessListener<? super T> l : mAccessListeners) {
            ((PropertyAccessListener<T>) l).onBeforeWrite(this, oldValue, newValue);
        }
        setInternal(newValue);
        for (PropertyAccessListener<? super T> l : mAccessListeners) {
            ((PropertyAccessListener<T>) l).onAfterWrite(this, oldValue, newValue);
        }
        // Observers are told on every set that was not rejected, even when the new value equals
        // the old one.
        for (PropertyObserver<? super T> o : mObservers) {
            ((PropertyObserver<T>) o).onAssigned(this, oldValue, newValue);
        }
    }

    /**
     * Stores the value without interceptors, listeners or observers.
     */
    public void setInternal(T value) {
        mValue = value;
        mPresent = true;
    }

    @Override
    public void addInterceptor(PropertyInterceptor<? super T> propertyInterceptor) {
        mInterceptors.add(propertyInterceptor);
    }

    @Override
    public void removeInterceptor(PropertyInterceptor<? super T> propertyInterceptor) {
        mInterceptors.remove(propertyInterceptor);
    }

    @Override
    public void addObserver(PropertyObserver<? super T> propertyObserver) {
        // Unlike interceptors and access listeners, an observer added twice is kept once, so it is
        // told once per set.
        if (!mObservers.contains(propertyObserver)) {
            mObservers.add(propertyObserver);
        }
    }

    @Override
    public void removeObserver(PropertyObserver<? super T> propertyObserver) {
        mObservers.remove(propertyObserver);
    }

    @Override
    public void addAccessListener(PropertyAccessListener<? super T> accessListener) {
        mAccessListeners.add(accessListener);
    }

    @Override
    public void removeAccessListener(PropertyAccessListener<? super T> accessListener) {
        mAccessListeners.remove(accessListener);
    }

    @Override
    public void invalidate() {
        mValue = null;
        mPresent = true;
        // Only the access listeners are dropped here; interceptors and observers stay registered.
        mAccessListeners.clear();
    }

    @Override
    public boolean isEmpty() {
        return !mPresent;
    }

    @Override
    public boolean isPresent() {
        return mPresent;
    }

    /**
     * By value, so that equal contract instances (see Properties#equals) hash alike.
     */
    @Override
    public int hashCode() {
        T value = mValue;
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
