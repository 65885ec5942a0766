package com.brilaro.wdg;

/**
 * A quadrilateral given by its four corners (x0, y0, ... x3, y3), such as a rectangle after a
 * rotation.
 */
public class RectPointsF {
    public final float[] coordinates = new float[8];

    public RectPointsF() {
    }

    public RectPointsF(RectF rect) {
        set(rect);
    }

    /**
     * The corners of the rectangle in the order left-top, right-top, right-bottom, left-bottom.
     */
    public void set(RectF r) {
        float[] c = coordinates;
        c[0] = r.left;
        c[1] = r.top;
        c[2] = r.right;
        c[3] = r.top;
        c[4] = r.right;
        c[5] = r.bottom;
        c[6] = r.left;
        c[7] = r.bottom;
    }

    /**
     * Sets r to the smallest rectangle that holds the four corners.
     */
    public void getBoundingBox(RectF r) {
        r.set(coordinates[0], coordinates[1], coordinates[0], coordinates[1]);
        for (int i = 2; i < 8; i += 2) {
            r.left = Math.min(r.left, coordinates[i]);
            r.right = Math.max(r.right, coordinates[i]);
            r.top = Math.min(r.top, coordinates[i + 1]);
            r.bottom = Math.max(r.bottom, coordinates[i + 1]);
        }
    }

    public boolean intersects(RectF rect) {
        return intersects(new RectPointsF(rect));
    }

    /**
     * True when the two (convex) quadrilaterals overlap with a positive area: no edge of either
     * separates them.
     */
    public boolean intersects(RectPointsF other) {
        return !separatedByAnEdge(this, other) && !separatedByAnEdge(other, this);
    }

    private static boolean separatedByAnEdge(RectPointsF a, RectPointsF b) {
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            // normal of the edge i -> j
            float nx = a.coordinates[2 * j + 1] - a.coordinates[2 * i + 1];
            float ny = a.coordinates[2 * i] - a.coordinates[2 * j];
            float minA = Float.POSITIVE_INFINITY, maxA = Float.NEGATIVE_INFINITY;
            float minB = Float.POSITIVE_INFINITY, maxB = Float.NEGATIVE_INFINITY;
            for (int k = 0; k < 4; k++) {
                float pa = nx * a.coordinates[2 * k] + ny * a.coordinates[2 * k + 1];
                float pb = nx * b.coordinates[2 * k] + ny * b.coordinates[2 * k + 1];
                minA = Math.min(minA, pa);
                maxA = Math.max(maxA, pa);
                minB = Math.min(minB, pb);
                maxB = Math.max(maxB, pb);
            }
            if (maxA <= minB || maxB <= minA) {
                return true;
            }
        }
        return false;
    }
}
