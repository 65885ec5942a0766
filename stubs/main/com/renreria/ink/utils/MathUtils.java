/*
 * Stand-in for the ink engine's math helpers (the engine is not available here).
 */
package com.renreria.ink.utils;

public final class MathUtils {
    private MathUtils() {
    }

    /**
     * The determinant of a 3x3 matrix given row by row.
     */
    public static float matrixDeterminant(float[] m) {
        return m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[3] * m[8] - m[5] * m[6]) + m[2] * (m[3] * m[7] - m[4] * m[6]);
    }
}
