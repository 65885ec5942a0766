/*
 * Stand-in for the ink engine's smoothener (the engine is not available here): passes the points
 * on unchanged.
 */
package com.renreria.ink.smooth;

import java.nio.FloatBuffer;

public class MultiChannelSmoothener {

    public static class SmoothingResult {
        private final FloatBuffer points;
        private final int size;

        SmoothingResult(FloatBuffer points, int size) {
            this.points = points;
            this.size = size;
        }

        public FloatBuffer getSmoothedPoints() {
            return points;
        }

        public int getSize() {
            return size;
        }
    }

    private final boolean[] enabled;

    public MultiChannelSmoothener(int channels) {
        enabled = new boolean[channels];
    }

    public void enableChannel(int channel) {
        enabled[channel] = true;
    }

    public void disableChannel(int channel) {
        enabled[channel] = false;
    }

    public SmoothingResult smooth(FloatBuffer points, int size, boolean finish) {
        return new SmoothingResult(points, size);
    }

    public void reset() {
    }
}
