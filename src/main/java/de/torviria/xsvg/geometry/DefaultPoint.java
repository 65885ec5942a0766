package de.torviria.xsvg.geometry;

import de.torviria.xsvg.Point;

import java.io.Serializable;

/**
 * Simple basic implementation of a {@link Point}.
 */
public class DefaultPoint implements Point, Cloneable, Serializable{


    /**
     * Returns a copy of this point.
     * 
     * @return clone this DefaultPoint instance
     * 
     */
    public DefaultPoint clone() {
        // Copy constructor gives an independent point with the same coordinates.
        return new DefaultPoint(this);
    }

    private double x;
    private double y;

    public int hashCode() {
        long tempX = Double.doubleToLongBits(x);
        long tempY = Double.doubleToLongBits(y);
        // Combines the high and low halves of each double's bits, matching equals for equal
        // coordinates.
        return (int) (tempY ^ (tempY >>> 32)) ^ (int) (tempX ^ (tempX >>> 32));
    }

    public DefaultPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public DefaultPoint(Point p) {
        x = p.getX();
        y = p.getY();
    }

    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Point)) return false;

        Point point = (Point) obj;
        // Compares stored doubles with getX and getY of the other point, which may return floats,
        // so precision can differ across Point types.
        return this.x == point.getX() && this.y == point.getY();
    }

    public float getX() {
        // The double is narrowed to float, so precision beyond float is lost to callers.
        return (float) x;
    }

    public float getY() {
        return (float) y;
    }

    public String toString() {
        return String.format("(%f, %f)", x, y);
    }
}
