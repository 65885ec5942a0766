package com.renreria.ink.serialization;

import com.renreria.ink.rasterization.BlendMode;

import java.nio.FloatBuffer;

/**
 * This class is a data representation of a path.
 * <p>
 * It holds the points of the path in a float buffer together with their size and stride, the path's width, color, start and end timestamps,
 * blend mode, and optionally a paint index and a random seed.
 */
public class InkPathData {

    /**
     * These defaults are applied by the eight-argument constructor.
     */
    private static int NO_PAINT_INDEX = -1;
    private static int NO_RANDOM_SEED = 0;
       
    /**
     * The x and y coordinates that define this path.
     */
    private FloatBuffer points;

    /**
     * The points size.
     */
    private int size;

    /**
     * The stride of the points.
     */
    private int stride;

    /**
     * Width of the path.
     */
    private float width;

    /**
     * Color of the path.
     */
    private int color;

    /**
     * Timestamp value for the start of the path.
     */
    private float ts;

    /**
     * Timestamp value for the end of the path.
     */
    private float tf;
    
    /**
     * The blend mode used for the render of this path. 
     */
    private BlendMode blendMode;
    
    /**
     * Index in a brush's texture array.
     * @see {@link BrushData#getFillTextures()}.
     */
    private int paintIndex;
    
    /**
     * The random seed of this path.
     */
    private int randomSeed;
    
    /**
     * Whether the random seed of this path is set.
     */
    private boolean hasRandomSeed;
    
    /**
     * Creates a new instance of this object.
     * <p>
     * The paintIndex is set to {@link InkPathData#NO_PAINT_INDEX} and randomSeed to {@link InkPathData#NO_RANDOM_SEED}.
     * 
     * @param points
     *            The x and y coordinates of the points that form this path.
     * @param size
     *            The points size.
     * @param stride
     *            The stride of the points.
     * @param width
     *            The width of this path.
     * @param color
     *            The color of this path.
     * @param ts
     *            The timestamp value for the start of the path.
     * @param tf
     *            The timestamp value for the end of the path.
     * @param blendMode
     *            The blending mode used for rending. See {@link BlendMode} for values.
     * 
     * @see {@link #setPoints}
     * @see {@link #setSize}
     * @see {@link #setStride}
     */
    public InkPathData(FloatBuffer points, int size, int stride, float width, int color, float ts, float tf, BlendMode blendMode) {
        // Passes the NO_RANDOM_SEED value and sets hasRandomSeed to false, so callers should check
        // hasRandomSeed() before trusting getRandomSeed().
        this(points, size, stride, width, color, ts, tf, blendMode, NO_PAINT_INDEX, NO_RANDOM_SEED, false);
    }

    /**
     * Creates a new instance of this object with a paint index and a random seed.
     * 
     * @param points
     *            The x and y coordinates of the points that form this path.
     * @param size
     *            The points size.
     * @param stride
     *            The stride of the points.
     * @param width
     *            The width of this path.
     * @param color
     *            The color of this path.
     * @param ts
     *            The timestamp value for the start of the path.
     * @param tf
     *            The timestamp value for the end of the path.
     * @param blendMode
     *            The blending mode used for rending. See {@link BlendMode} for values.
     * @param paintIndex
     *            The index of the brush's fill texture.
     * @param randomSeed
     *            The random seed of this path.
     * 
     * @see {@link #setPoints}
     * @see {@link #setSize}
     * @see {@link #setStride}
     */
    public InkPathData(FloatBuffer points, int size, int stride, float width, int color, float ts, float tf, BlendMode blendMode, int paintIndex, int randomSeed) {
        // Always marks the seed as present, even when randomSeed is 0, which is the value
        // NO_RANDOM_SEED uses.
        this(points, size, stride, width, color, ts, tf, blendMode, paintIndex, randomSeed, true);
    }
    
    /**
     * Values are stored as given, with no checks. The points buffer is kept by reference, so later
     * changes to it by the caller show up here.
     */
    public InkPathData(FloatBuffer points, int size, int stride, float width, int color, float ts, float tf, BlendMode blendMode, int paintIndex, int randomSeed, boolean hasRandomSeed) {
        // The buffer's position and limit are left as the caller set them; size and stride are
        // stored separately and are not checked against the buffer.
        this.points = points;
        this.size = size;
        this.stride = stride;
        this.width = width;
        this.color = color;
        this.ts = ts;
        this.tf = tf;
        this.randomSeed = randomSeed;
        this.blendMode = blendMode;
        this.paintIndex = paintIndex;
        this.hasRandomSeed = hasRandomSeed;
    }
    
    /**
     * The x and y coordinates that define this path.
     * 
     * @return The x and y coordinates that define this path.
     */
    public FloatBuffer getPoints() {
        return points;
    }

    /**
     * Sets the x and y coordinates that define this Path.
     * 
     * @param points
     *            The path's points.
     */
    public void setPoints(FloatBuffer points) {
        this.points = points;
    }

    /**
     * The points size.
     * 
     * @return The points size.
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the size of points.
     * 
     * @param size
     *            The points size.
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The stride of the points.
     * 
     * @return The stride.
     */
    public int getStride() {
        return stride;
    }

    /**
     * Sets the stride of the points.
     * 
     * @param stride
     *            The stride.
     */
    public void setStride(int stride) {
        this.stride = stride;
    }

    /**
     * The width of the path.
     * 
     * @return The width of the path.
     */
    public float getWidth() {
        return width;
    }

    /**
     * Sets the width of the path.
     * 
     * @param width
     *            The width of the path.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * The color of the path.
     * 
     * @return The color of the path.
     */
    public int getColor() {
        return color;
    }

    /**
     * Sets the color of the path.
     * 
     * @param color
     *            The color of the path.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The timestamp value at the start of the path.
     * 
     * @return The timestamp value at the start of the path.
     */
    public float getTs() {
        return ts;
    }

    /**
     * Sets the timestamp value for the start of this path.
     * 
     * @param ts
     *            The timestamp value for the start of this path.
     */
    public void setTs(float ts) {
        this.ts = ts;
    }

    /**
     * Gets the timestamp value for the end of this path.
     * 
     * @return The timestamp value for the end of this path.
     */
    public float getTf() {
        return tf;
    }

    /**
     * Sets the timestamp value for the end of this path.
     * 
     * @param tf
     *            The timestamp value for the end of this path.
     */
    public void setTf(float tf) {
        this.tf = tf;
    }

    /**
     * The randomSeed used for this path.
     * @see {@link #hasRandomSeed()}
     * @return 
     *          The randomSeed used for this path.
     */
    public int getRandomSeed() {
        return randomSeed;
    }
    
    /**
     * Whether this path has a randomSeed or not.
     * @return 
     *            True if this path has randomSeed. Otherwise, false.
     */
    public boolean hasRandomSeed(){
        return hasRandomSeed;
    }

    /**
     * Sets the randomSeed of the path.
     * 
     * @param randomSeed
     *            The random seed.
     */
    public void setRandomSeed(int randomSeed) {
        // Setting a seed does not change hasRandomSeed; call setHasRandomSeed(true) as well.
        this.randomSeed = randomSeed;
    }
    
    /**
     * Call to specify whether the path has a randomSeed.
     * @param hasRandomSeed
     *          True if the path has a randomSeed.   
     */
    public void setHasRandomSeed(boolean hasRandomSeed){
        this.hasRandomSeed = hasRandomSeed;
    }
  
    /**
     * The blend mode used for rending.
     * 
     * @return The blend mode used for rending.
     */
    public BlendMode getBlendMode() {
        return blendMode;
    }

    /**
     * Sets the blending mode used for rending. See {@link BlendMode} for values.
     * 
     * @param blendMode
     *            The blending mode used for rending. See {@link BlendMode} for values.
     */
    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }
    
    /**
     * Get the index of the brush's fill texture.
     * @see {@link #setPaintIndex(int)}.
     * 
     * @return The index of the brush's fill texture.
     */
    public int getPaintIndex() {
        return paintIndex;
    }
    
    /**
     * Set the index of the brush's fill texture.
     * 
     * @param paintIndex
     *            The index of the brush's fill texture.
     */
    public void setPaintIndex(int paintIndex) {
        // No range check; NO_PAINT_INDEX (-1) stands for no fill texture index.
        this.paintIndex = paintIndex;
    }
    
}
