/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): the state
 * between the parts of a stroke; nothing is drawn, so its dirty area stays empty.
 */
package com.renreria.ink.rasterization;

import com.renreria.ink.geometry.WRect;

public class StrokeJoin {
    private final WRect dirtyArea = new WRect();
    private boolean useSeed;
    private int seed;

    public void reset() {
        dirtyArea.setNaN();
    }

    public WRect getDirtyArea() {
        return dirtyArea;
    }

    public void copy(StrokeJoin other) {
        dirtyArea.set(other.dirtyArea);
        useSeed = other.useSeed;
        seed = other.seed;
    }

    public void setUseSeed(boolean useSeed) {
        this.useSeed = useSeed;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }
}
