package com.renreria.ink.path;

import android.graphics.Matrix;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

public class PathUtils {

    /**
     * Scale buffers coord values
     *
     * @param path  - {@link java.nio.FloatBuffer} containing the path points coordinates, e.g. x, y, w
     * @param scale - scale value
     * @param size - path size e.g. {@link PathBuilder#size()}
     * @param stride - path stride e.g. {@link PathBuilder#stride()}
     * @param skip - value to be scaled should be different than skip,
     *             if you don't want to skip just pass {@link Float#NaN}
     */
    public static void scalePath(FloatBuffer path, float scale, int size, int stride, float skip) {
        for (int pIndex = 0; pIndex < size / stride; pIndex++) {
            for (int i = 0; i < stride; i++) {
                int index = pIndex * stride + i;
                //x and y are always scaled, the third value only when it differs from skip (or skip is NaN)
                if (i < 2 || (stride > 2 && i == 2 && (Float.isNaN(skip) || path.get(index) != skip))) {
                    path.put(index, path.get(index) * scale);
                }
            }
        }
    }

    /**
     * Transform {@link java.nio.FloatBuffer} with (x, y, ...) by {@link Matrix}. All additional coordinates are skipped
     *
     * @param vbuffer - the {@link java.nio.FloatBuffer} to be transformed
     * @param size - the size of the {@link java.nio.FloatBuffer}
     * @param stride - the stride of the path coordinates
     * @param m - {@link Matrix} containing the scale matrix
     */
    public static void transformPathCoordinates(FloatBuffer vbuffer, int size, int stride, Matrix m) {
        float[] point = new float[2];
        for (int pIndex = 0; pIndex < size / stride; pIndex++) {
            int index = pIndex * stride;
            point[0] = vbuffer.get(index);
            point[1] = vbuffer.get(index + 1);
            m.mapPoints(point);

            vbuffer.put(index, point[0]);
            vbuffer.put(index + 1, point[1]);
        }
    }
    /**
     * Helper enum to describe the position of a point in a stroke
     */
    public enum Phase {

        /**
         * To begin the stroke
         */
        BEGIN((byte) 1),
        /**
         * Add the point to the stroke
         */
        MOVE((byte) 2),
        /**
         * To end the stroke
         */
        END((byte) 3),
        /**
         * Phase is undetermined
         */
        UNKNOWN((byte) 0);

        private byte value;

        Phase(byte value) {
            this.value = value;
        }

        /**
         * @return - value in byte format
         */
        public byte getValue() {
            return value;
        }
    }

    /**
     * Returns the phase depending on the motion event type
     *
     * @param motionEvent - the MotionEvent
     */
    public static PathUtils.Phase getPhaseFromMotionEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return PathUtils.Phase.BEGIN;
            case MotionEvent.ACTION_UP:
                return PathUtils.Phase.END;
            case MotionEvent.ACTION_MOVE:
                return PathUtils.Phase.MOVE;
            default:
                return Phase.UNKNOWN;
        }
    }
}
