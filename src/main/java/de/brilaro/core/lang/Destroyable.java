package de.brilaro.core.lang;

/**
 * The Destroyable interface is intended to notify others that we clean up resources because we
 * wont no longer use instances of this implementation.
 *
 */
public interface Destroyable {
    /**
     * Called to notify that the instance can be destroyed. After this method is called the
     * resources are considered to be free again. Further calls to {@link de.brilaro.core.lang.Destroyable#destroy()}
     * are ignored, if {@link de.brilaro.core.lang.Destroyable#isDestroyed()} returns true.
     */
    void destroy() throws Exception;

    /**
     * Returns true, if this instance was destroyed. May be checked by callers until a waiting time
     * threshold was reached to throw an exception.
     */
    boolean isDestroyed();
}
