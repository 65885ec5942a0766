package de.brilaro.core.concurrent;

import java.util.List;

/** With a collector callback you can directly react on a collected value. */
public interface CollectorCallback<T>
{
    /** This method is called whenever a value is added to the original list. */
    void onSupplied(List<T> all, List<T> newlyAdded);
}
