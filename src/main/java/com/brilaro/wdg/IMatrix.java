/*
 * Declares the matrix operations a graphics implementation supplies; instances come from
 * IGraphics.createMatrix and name their graphics through getGraphics. The set calls replace the
 * current transform, while the pre and post calls combine a new one with it, so their order
 * matters.
 */
package com.brilaro.wdg;

/**
 * A 3x3 affine matrix with the operations of the platform matrix; values are in row-major order.
 */
public interface IMatrix extends IWDGObject {

    boolean setPolyToPoly(float[] src, int srcIndex, float[] dst, int dstIndex, int pointCount);

    boolean mapRect(RectF rect);

    boolean mapRect(RectF dst, RectF src);

    void mapVectors(float[] vecs);

    void mapVectors(float[] dst, float[] src);

    float mapRadius(float radius);

    void mapPoints(float[] pts);

    void mapPoints(float[] dst, float[] src);

    void set(IMatrix matrix);

    boolean invert(IMatrix inverse);

    void postRotate(float degrees, float px, float py);

    void postScale(float sx, float sy);

    void postScale(float sx, float sy, float px, float py);

    void postTranslate(float dx, float dy);

    void preTranslate(float dx, float dy);

    void preRotate(float degrees);

    void preRotate(float degrees, float px, float py);

    void preScale(float sx, float sy);

    void setRotate(float degrees, float px, float py);

    void setTranslate(float dx, float dy);

    void setScale(float sx, float sy);

    void setScale(float sx, float sy, float px, float py);

    /**
     * setValues and getValues exchange the nine entries of the 3x3 matrix in row-major order.
     */
    void setValues(float[] values);

    void getValues(float[] values);

    void reset();

    /**
     * These two combine with the other matrix on opposite sides, so swapping them changes the
     * result, since matrix products do not commute.
     */
    void preConcat(IMatrix other);

    void postConcat(IMatrix other);

    boolean rectStaysRect();

    boolean isIdentity();
}
