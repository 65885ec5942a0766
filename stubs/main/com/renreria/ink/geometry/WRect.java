/*
 * Stand-in for the ink engine's dirty-area rectangle (the engine is not available here); NaN
 * marks an empty one.
 */
package com.renreria.ink.geometry;

public class WRect {
    private float x = Float.NaN, y = Float.NaN, width = Float.NaN, height = Float.NaN;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isNaN() {
        return Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(width) || Float.isNaN(height);
    }

    public void setNaN() {
        x = y = width = height = Float.NaN;
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void set(WRect other) {
        set(other.x, other.y, other.width, other.height);
    }

    public void union(WRect other) {
        if (other.isNaN()) {
            return;
        }
        if (isNaN()) {
            set(other);
            return;
        }
        float right = Math.max(x + width, other.x + other.width);
        float bottom = Math.max(y + height, other.y + other.height);
        x = Math.min(x, other.x);
        y = Math.min(y, other.y);
        width = right - x;
        height = bottom - y;
    }
}
