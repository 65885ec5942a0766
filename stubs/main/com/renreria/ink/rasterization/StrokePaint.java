/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): the paint of
 * a stroke: brush, colour, width, alpha and caps.
 */
package com.renreria.ink.rasterization;

public class StrokePaint {
    private StrokeBrush brush;
    private int color;
    private float width = Float.NaN;
    private float alpha = 1f;
    private boolean roundCapBeginning, roundCapEnding;

    public StrokePaint() {
    }

    public StrokePaint(StrokeBrush brush) {
        this.brush = brush;
    }

    public void copy(StrokePaint other) {
        brush = other.brush;
        color = other.color;
        width = other.width;
        alpha = other.alpha;
        roundCapBeginning = other.roundCapBeginning;
        roundCapEnding = other.roundCapEnding;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void useVariableWidth() {
        width = Float.NaN;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlphaAsFloat() {
        return alpha;
    }

    public void useVariableAlpha() {
        alpha = Float.NaN;
    }

    public void setRoundCaps(boolean beginning, boolean ending) {
        roundCapBeginning = beginning;
        roundCapEnding = ending;
    }
}
