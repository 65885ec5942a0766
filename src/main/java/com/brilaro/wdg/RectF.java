/*
 * Holds a mutable float rectangle and the geometry done on it: sizes, centres, scaling, sorting
 * crossed edges, offsets, insets, containment, intersection and union. It converts to an int Rect
 * by rounding each edge and to a vec4f in left, top, right, bottom order. The changing methods
 * work in place on the four public edges, and only scaleXY returns the rectangle for chaining.
 */
package com.brilaro.wdg;

import de.brilaro.android_native.vut_jni.vec4f;

/**
 * A rectangle of float coordinates: left, top, right and bottom edges.
 */
public class RectF {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public RectF() {
    }

    public RectF(float left, float top, float right, float bottom) {
        set(left, top, right, bottom);
    }

    public RectF(RectF r) {
        set(r);
    }

    public RectF(Rect r) {
        set(r.left, r.top, r.right, r.bottom);
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(RectF r) {
        set(r.left, r.top, r.right, r.bottom);
    }

    public final float width() {
        return right - left;
    }

    public final float height() {
        return bottom - top;
    }

    public final float centerX() {
        return (left + right) * 0.5f;
    }

    public final float centerY() {
        return (top + bottom) * 0.5f;
    }

    /**
     * True when r lies inside this rectangle; an empty rectangle contains nothing.
     */
    public boolean contains(RectF r) {
        // Edges may touch, so a rectangle equal to this one is contained.
        return left < right && top < bottom && left <= r.left && top <= r.top && right >= r.right && bottom >= r.bottom;
    }

    /**
     * Multiplies every coordinate by the factor.
     */
    public void scale(float factor) {
        scaleXY(factor, factor);
    }

    /**
     * Multiplies the x coordinates by sx and the y coordinates by sy; returns this rectangle.
     */
    public RectF scaleXY(float sx, float sy) {
        // Scaling is about the origin, not the centre: (10, 10, 20, 20) scaled by 2 becomes (20,
        // 20, 40, 40).
        left *= sx;
        right *= sx;
        top *= sy;
        bottom *= sy;
        return this;
    }

    /**
     * Swaps left and right, and top and bottom, where they are the wrong way round.
     */
    public void sort() {
        if (left > right) {
            float t = left;
            left = right;
            right = t;
        }
        if (top > bottom) {
            float t = top;
            top = bottom;
            bottom = t;
        }
    }

    public vec4f vec4f() {
        return new vec4f(left, top, right, bottom);
    }

    public final boolean isEmpty() {
        return left >= right || top >= bottom;
    }

    public void offset(float dx, float dy) {
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
    }

    public void offsetTo(float newLeft, float newTop) {
        // Moving by the difference keeps width and height: (5, 5, 15, 25) moved to (0, 0) gives
        // (0, 0, 10, 20).
        offset(newLeft - left, newTop - top);
    }

    public void inset(float dx, float dy) {
        // Positive amounts shrink the rectangle from both sides and negative ones grow it;
        // insetting (0, 0, 10, 10) by 6 crosses the edges to (6, 6, 4, 4), which isEmpty reports
        // as empty.
        left += dx;
        top += dy;
        right -= dx;
        bottom -= dy;
    }

    public boolean contains(float x, float y) {
        // Right and bottom edges are exclusive, and an empty rectangle contains no point.
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
    }

    public boolean intersects(float l, float t, float r, float b) {
        // The strict comparisons mean rectangles that only share an edge do not intersect.
        return left < r && l < right && top < b && t < bottom;
    }

    /**
     * Sets this rectangle to its intersection with the given one, if they intersect.
     */
    public boolean intersect(RectF r) {
        // With no overlap, this rectangle keeps its edges and false is returned.
        if (!intersects(r.left, r.top, r.right, r.bottom)) {
            return false;
        }
        set(Math.max(left, r.left), Math.max(top, r.top), Math.min(right, r.right), Math.min(bottom, r.bottom));
        return true;
    }

    public void union(RectF r) {
        // An empty argument changes nothing, and an empty receiver takes the argument's edges.
        // Empty rectangles therefore never pull the union toward their coordinates, such as 0, 0
        // after setEmpty.
        if (r.isEmpty()) {
            return;
        }
        if (isEmpty()) {
            set(r);
        } else {
            set(Math.min(left, r.left), Math.min(top, r.top), Math.max(right, r.right), Math.max(bottom, r.bottom));
        }
    }

    public void setEmpty() {
        set(0, 0, 0, 0);
    }

    public void round(Rect dst) {
        // Math.round rounds halves upward on each edge, so 0.5 becomes 1 and -0.5 becomes 0.
        dst.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RectF)) {
            return false;
        }
        RectF r = (RectF) o;
        return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
    }

    @Override
    public int hashCode() {
        int h = Float.floatToIntBits(left);
        h = 31 * h + Float.floatToIntBits(top);
        h = 31 * h + Float.floatToIntBits(right);
        return 31 * h + Float.floatToIntBits(bottom);
    }

    @Override
    public String toString() {
        return "RectF(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
