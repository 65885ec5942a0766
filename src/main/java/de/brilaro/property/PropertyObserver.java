package de.brilaro.property;

public interface PropertyObserver<T> {

    /**
     * Tells the observer that the given property has been assigned to a new value given as newValue.
     * The oldValue is taken from the replaced value.
     */
    public void onAssigned(PropertyWrite<T> write, T oldValue, T newValue);
}
