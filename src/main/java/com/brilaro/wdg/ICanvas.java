/*
 * Declares a drawing surface with color fills and bitmap draws to integer or float destinations or
 * through a matrix. It also declares rectangles, text, arcs, paths and lines, plus a current
 * matrix, clipping, and rotate, translate, scale and concat transforms. save returns an int, while
 * restore takes no argument.
 */
package com.brilaro.wdg;

public interface ICanvas extends IWDGObject {

    void drawColor(int color, IXfermode.Mode mode);

    void drawColor(int color);

    /**
     * The two overloads differ only in whether the destination rectangle uses int or float
     * coordinates.
     */
    void drawBitmap(IBitmap bitmap, Rect src, Rect dst, IPaint paint);

    void drawBitmap(IBitmap bitmap, Rect src, RectF dst, IPaint paint);

    /**
     * @param top    float top position.
     */
    void drawBitmap(IBitmap bitmap, float left, float top, IPaint paint);

    void drawBitmap(IBitmap bitmap, IMatrix matrix, IPaint paint);

    int save();

    void restore();

    void drawRect(float left, float top, float right, float bottom, IPaint paint);

    void drawRect(RectF rect, IPaint paint);

    IMatrix getMatrix();

    void drawText(String text, float x, float y, IPaint paint);

    void drawArc(RectF mOval, float startAngle, float sweepAngle, boolean useCenter, IPaint paint);

    void drawPath(IPath path, IPaint paint);

    void drawLine(float startX, float startY, float stopX, float stopY, IPaint paint);

    void setMatrix(IMatrix matrix);

    void clipRect(float left, float top, float right, float bottom);

    /**
     * These overloads add a region operation, and then an antialias flag, to the plain clip.
     */
    void clipRect(float left, float top, float right, float bottom,IRegion.Op op);

    void clipRect(float left, float top, float right, float bottom,IRegion.Op op,boolean antiAlias);

    void clipRect(RectF rect);

    void rotate(float degrees);

    /**
     * Rotates about the given center rather than the origin.
     */
    void rotate(float degrees,float centerX,float centerY);

    void translate(float translateX, float translateY);

    void concat(IMatrix matrix);

    void scale(float scaleX,float scaleY);

    void scale(float scaleX,float scaleY,float centerX,float centerY);
}
