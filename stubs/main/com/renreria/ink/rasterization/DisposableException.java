/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): use of a
 * disposed object.
 */
package com.renreria.ink.rasterization;

public class DisposableException extends RuntimeException {
    public DisposableException(String message) {
        super(message);
    }
}
