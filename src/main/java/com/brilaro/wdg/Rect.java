/*
 * Holds a mutable integer rectangle as four public edges; the sizes, centres, empty test, point
 * test and value equality are all computed directly from those edges.
 */
package com.brilaro.wdg;

/**
 * A rectangle of int coordinates: left, top, right and bottom edges.
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }

    public Rect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    public Rect(Rect r) {
        set(r);
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(Rect r) {
        set(r.left, r.top, r.right, r.bottom);
    }

    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    public final int centerX() {
        // The arithmetic shift floors the halved sum, so edges 1 and 4 give 2, and edges -3 and 0
        // give -2.
        return (left + right) >> 1;
    }

    public final int centerY() {
        return (top + bottom) >> 1;
    }

    public final boolean isEmpty() {
        // Equal or crossed edges, such as left 5 and right 3, count as empty, so width() can be
        // zero or negative here.
        return left >= right || top >= bottom;
    }

    public void offset(int dx, int dy) {
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
    }

    public boolean contains(int x, int y) {
        // Right and bottom edges are exclusive, and an empty rectangle contains no point.
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Rect)) {
            return false;
        }
        Rect r = (Rect) o;
        return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (31 * left + top) + right) + bottom;
    }

    @Override
    public String toString() {
        return "Rect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
