/*
 * Stand-in for the ink engine's path builder (the engine is not available here): collects the
 * touch points as (x, y, width) points, the width taken from the speed within the configured
 * range; no curve fitting.
 */
package com.renreria.ink.path;

import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

public abstract class PathBuilder {

    public enum PropertyName {
        Width, Alpha
    }

    public enum PropertyFunction {
        Power, Periodic, Sigmoid
    }

    private static final int STRIDE = 3;

    private float minWidth = 1, maxWidth = 1;
    protected float minSpeed = 100, maxSpeed = 4000;
    private float movementThreshold;

    private FloatBuffer path = Utils.createNativeFloatBufferBySize(STRIDE * 64);
    private int pathSize;
    private int lastUpdatePosition;
    private int addedPointsSize;
    private FloatBuffer part = Utils.createNativeFloatBufferBySize(STRIDE);
    private int partSize;
    private FloatBuffer preliminary = Utils.createNativeFloatBufferBySize(STRIDE);
    private int preliminarySize;
    private int finishedPreliminarySize;
    private boolean finished;
    private float lastX, lastY;
    private long lastTime;

    public int getStride() {
        return STRIDE;
    }

    public void setPropertyConfig(PropertyName name, float minValue, float maxValue, float initialValue, float finalValue,
                                  PropertyFunction function, float functionParameter, boolean reverse) {
        if (name == PropertyName.Width) {
            minWidth = minValue;
            maxWidth = maxValue;
        }
    }

    public void setNormalizationConfig(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    public void setMovementThreshold(float threshold) {
        movementThreshold = threshold;
    }

    /**
     * The new part of the path for the touch point (empty for a move shorter than the threshold).
     */
    public FloatBuffer addPoint(PathUtils.Phase phase, float x, float y, long time) {
        partSize = 0;
        if (phase == PathUtils.Phase.BEGIN) {
            pathSize = 0;
            finished = false;
        } else if (phase == PathUtils.Phase.MOVE && Math.hypot(x - lastX, y - lastY) < movementThreshold) {
            return part;
        }
        float speed = phase == PathUtils.Phase.BEGIN || time <= lastTime ? minSpeed
                : (float) (Math.hypot(x - lastX, y - lastY) * 1000.0 / (time - lastTime));
        float t = Math.max(0f, Math.min(1f, (speed - minSpeed) / (maxSpeed - minSpeed)));
        part.put(0, x);
        part.put(1, y);
        part.put(2, minWidth + (maxWidth - minWidth) * t);
        partSize = STRIDE;
        lastX = x;
        lastY = y;
        lastTime = time;
        finished = phase == PathUtils.Phase.END;
        return part;
    }

    public int getPathPartSize() {
        return partSize;
    }

    public void addPathPart(FloatBuffer points, int size) {
        if (pathSize + size > path.capacity()) {
            FloatBuffer larger = Utils.createNativeFloatBufferBySize(Math.max(path.capacity() * 2, pathSize + size));
            for (int i = 0; i < pathSize; i++) {
                larger.put(i, path.get(i));
            }
            path = larger;
        }
        for (int i = 0; i < size; i++) {
            path.put(pathSize + i, points.get(i));
        }
        lastUpdatePosition = pathSize;
        addedPointsSize = size;
        pathSize += size;
    }

    public boolean hasFinished() {
        return finished;
    }

    public FloatBuffer getPathBuffer() {
        return path;
    }

    public int getPathSize() {
        return pathSize;
    }

    public int getPathLastUpdatePosition() {
        return lastUpdatePosition;
    }

    public int getAddedPointsSize() {
        return addedPointsSize;
    }

    /**
     * The tail of the path up to the last touch point: here the last point.
     */
    public FloatBuffer createPreliminaryPath() {
        preliminarySize = Math.min(STRIDE, pathSize);
        for (int i = 0; i < preliminarySize; i++) {
            preliminary.put(i, path.get(pathSize - preliminarySize + i));
        }
        return preliminary;
    }

    public int getPreliminaryPathSize() {
        return preliminarySize;
    }

    public void finishPreliminaryPath(FloatBuffer points, int size) {
        if (points != preliminary) {
            for (int i = 0; i < Math.min(size, STRIDE); i++) {
                preliminary.put(i, points.get(i));
            }
        }
        finishedPreliminarySize = Math.min(size, STRIDE);
    }

    public FloatBuffer getPreliminaryPathBuffer() {
        return preliminary;
    }

    public int getFinishedPreliminaryPathSize() {
        return finishedPreliminarySize;
    }
}
