package com.brilaro.wdg;

/**
 * The IDestroyable interface can be implemented by objects
 * that have a certain lifecycle and must be destroyed
 * when no longer needed
 */
public interface IDestroyable {

    /**
     * Destroys this object
     */
    void destroy();

    /**
     * Returns a boolean which indicates whether the IDestroyable
     * has already been destroyed, or not
     * @return True, when is destroyed
     */
    boolean isDestroyed();
}
