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
        int tempX = Float.floatToIntBits(getX());
        int tempY = Float.floatToIntBits(getY());
        // Combines the bits of each float coordinate, matching equals for equal
        // coordinates.
        return (31 * tempY) ^ tempX;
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
        // Compares getX and getY of both points, so both sides use the same float precision.
        return getX() == point.getX() && getY() == point.getY();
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
