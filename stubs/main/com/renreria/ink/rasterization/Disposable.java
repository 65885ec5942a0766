/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): an object
 * holding GL resources.
 */
package com.renreria.ink.rasterization;

public interface Disposable {
    boolean isDisposed();

    void dispose() throws DisposableException;
}
