package com.renreria.ink.path;

import android.graphics.Matrix;

import com.renreria.ink.utils.MathUtils;
import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Package class, its main purpose is the possibility of the reconstruction
 * of the already processed and drawn points
 */
public class PathChunk {

    /**
     * position in "points" buffer index in order to know exactly how much is already processed
     * e.g. for PathFormat.XYWA positions is 4
     */
    int position;

    /**
     * path points coordinates representation
     */
    FloatBuffer points;

    /**
     * added points compare to previous request
     */
    int addedPointsSize;

    /**
     * total points size correct for every frame
     */
    int size;

    /**
     * current presented points format see {@link PathFormat}
     */
    PathFormat pathFormat;

    private static float[] transformationValues = new float[9];
    private static float[] point = new float[2];

    /**
     * @return - {@link java.nio.FloatBuffer} with the point representation
     * buffer can have the format of
     * {@link PathFormat#XY XY},
     * {@link PathFormat#XYW XYW},
     * {@link PathFormat#XYA XYA},
     * {@link PathFormat#XYWA XYWA}
     */
    public FloatBuffer points() {
        return points;
    }

    /**
     * @return - last position of the represented data in {@link com.renreria.ink.path.PathChunk#points()}
     */
    public int position() {
        return position;
    }

    /**
     * @return - size of the last added points
     */
    public int addedPointsSize() {
        return addedPointsSize;
    }

    public int totalPointsSize() {
        return size;
    }

    /**
     * @return - the size of one points coordinates representation depending on it is the
     * PathFormat and the buffer current structure
     */
    public int stride() {
        return pathFormat.getStride();
    }

    /**
     * @return - {@link PathFormat} of current data representation see {@link #points()}
     */
    public PathFormat pathFormat() {
        return pathFormat;
    }

    /**
     * Create copy of already processed and scaled {PathChunk} parts
     * @param chunk - the {PathChunk} to be copied
     * @param transformationMatrix - {@link Matrix} containing the scale matrix
     * @param isFullPath - if true the full path(already processed and currently added points) is going to
     *                   be transfered
     */
    public static PathChunk create(PathChunk chunk, Matrix transformationMatrix, boolean isFullPath) {
        PathChunk result = chunk.clone();

        float scale = 0;

        // the shared static arrays are used for the whole transformation
        synchronized (transformationValues) {
            transformationMatrix.getValues(transformationValues);
            scale = (float) Math.sqrt(Math.abs(MathUtils.matrixDeterminant(transformationValues)));

            int startOffset;
            int endOffset;
            //if isFullPath == true the whole segment is transfered
            if (isFullPath) {
                startOffset = 0;
                endOffset = result.totalPointsSize() / result.stride();
            } else {
                //only start and end index is calculated to be transfered if isFullPath == false
                startOffset = result.position() / result.stride();
                endOffset =  startOffset + result.addedPointsSize() / result.stride();
            }

            float width = 0;
            //the scale is applied to the newly added and already processed path points
            for (int i = startOffset; i < endOffset; i++) {
                int index = i * result.stride();
                point[0] = result.points().get(index);
                point[1] = result.points().get(index +1);

                if (result.pathFormat().hasProperty(PathBuilder.PropertyName.Width)) {
                    width = result.points().get(index + 2) * scale;
                }
                transformationMatrix.mapPoints(point);

                result.points().put(index, point[0]);
                result.points().put(index + 1, point[1]);

                if (result.pathFormat().hasProperty(PathBuilder.PropertyName.Width)) {
                    result.points().put(index + 2, width);
                }
            }
            return result;
        }
    }

    @Override
    public PathChunk clone() {
        PathChunk result = new PathChunk();
        if (points != null) {
            result.points = Utils.createNativeFloatBuffer(points, 0, size);
        }
        result.pathFormat = pathFormat;
        result.size = size;
        result.addedPointsSize = addedPointsSize;
        result.position = position;
        return result;
    }
}
