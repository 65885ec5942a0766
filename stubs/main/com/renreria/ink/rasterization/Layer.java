/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): a layer of
 * the given size that holds no pixels.
 */
package com.renreria.ink.rasterization;

public class Layer implements Disposable {
    private final int width;
    private final int height;
    private boolean disposed;

    Layer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
