package com.brilaro.wdg;

import java.util.EnumSet;
import java.util.Set;

/**
 * A size rule for images: how a source of some dimension is scaled towards a target width and
 * height (x, y), and the matrix that draws it so into a destination.
 */
public class Scale {

    public enum ScaleOperation {
        /**
         * Keeps the source size.
         */
        SCALE_NONE,
        /**
         * Keeps the aspect ratio; the result fits inside the target.
         */
        SCALE_FIT_INSIDE,
        /**
         * Keeps the aspect ratio; the result covers the target.
         */
        SCALE_FIT_OUTSIDE,
        /**
         * Scales width and height independently to the target.
         */
        SCALE_STRETCH,
        /**
         * Keeps the aspect ratio; the width becomes the target width.
         */
        SCALE_MATCH_WIDTH,
        /**
         * Keeps the aspect ratio; the height becomes the target height.
         */
        SCALE_MATCH_HEIGHT,
        /**
         * Covers the target keeping the aspect ratio, and the result is the target, cut from the
         * middle.
         */
        SCALE_CROP_IN_CENTER,
        /**
         * Keeps the aspect ratio; the shorter edge becomes the target (x).
         */
        SCALE_SHORTEST_EDGE
    }

    /**
     * The matrix that draws the scaled source into the destination, and the part of the
     * destination that it covers.
     */
    public static class MatrixAndRect {
        public final IMatrix matrix;
        public final RectF rect;

        public MatrixAndRect(IMatrix matrix, RectF rect) {
            this.matrix = matrix;
            this.rect = rect;
        }
    }

    private static final Scale NONE = new Scale(ScaleOperation.SCALE_NONE, 0, 0, false);

    private final ScaleOperation mOperation;
    private final float mX;
    private final float mY;
    private final boolean mUpscale;

    /**
     * @param upscale false keeps the result from growing beyond the source size
     */
    public Scale(ScaleOperation operation, float x, float y, boolean upscale) {
        mOperation = operation;
        mX = x;
        mY = y;
        mUpscale = upscale;
    }

    public static Scale none() {
        return NONE;
    }

    public static Scale scaleToFitInside(int width, int height) {
        return new Scale(ScaleOperation.SCALE_FIT_INSIDE, width, height, true);
    }

    public static Scale scaleToFitInside(Dimension dimension) {
        return scaleToFitInside(dimension.getWidth(), dimension.getHeight());
    }

    public static Scale scaleToFitOutside(int width, int height) {
        return new Scale(ScaleOperation.SCALE_FIT_OUTSIDE, width, height, true);
    }

    public static Scale scaleToMatch(int width, int height) {
        return new Scale(ScaleOperation.SCALE_STRETCH, width, height, true);
    }

    public static Scale scaleToMatchWidth(int width) {
        return new Scale(ScaleOperation.SCALE_MATCH_WIDTH, width, 0, true);
    }

    public static Scale scaleToMatchHeight(int height) {
        return new Scale(ScaleOperation.SCALE_MATCH_HEIGHT, 0, height, true);
    }

    public static Scale scaleToCropInCenter(int width, int height) {
        return new Scale(ScaleOperation.SCALE_CROP_IN_CENTER, width, height, true);
    }

    public static Scale scaleShortestEdgeTo(int length) {
        return new Scale(ScaleOperation.SCALE_SHORTEST_EDGE, length, length, true);
    }

    /**
     * Fits inside a square of the given edge length, never growing the source.
     */
    public static Scale maxQuadratic(int length) {
        return new Scale(ScaleOperation.SCALE_FIT_INSIDE, length, length, false);
    }

    public ScaleOperation getOperation() {
        return mOperation;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /**
     * The factors in x and y that this rule applies to a source of the given size.
     */
    private float[] factors(Dimension src) {
        float w = src.getWidth();
        float h = src.getHeight();
        float sx;
        float sy;
        switch (mOperation) {
            case SCALE_FIT_INSIDE:
                sx = sy = Math.min(mX / w, mY / h);
                break;
            case SCALE_FIT_OUTSIDE:
            case SCALE_CROP_IN_CENTER:
                sx = sy = Math.max(mX / w, mY / h);
                break;
            case SCALE_STRETCH:
                sx = mX / w;
                sy = mY / h;
                break;
            case SCALE_MATCH_WIDTH:
                sx = sy = mX / w;
                break;
            case SCALE_MATCH_HEIGHT:
                sx = sy = mY / h;
                break;
            case SCALE_SHORTEST_EDGE:
                sx = sy = mX / Math.min(w, h);
                break;
            default:
                sx = sy = 1;
        }
        if (!mUpscale) {
            sx = Math.min(sx, 1);
            sy = Math.min(sy, 1);
        }
        return new float[]{sx, sy};
    }

    /**
     * The size of a source of the given dimension after scaling.
     */
    public Dimension apply(Dimension src) {
        if (mOperation == ScaleOperation.SCALE_NONE) {
            return src;
        }
        if (mOperation == ScaleOperation.SCALE_CROP_IN_CENTER) {
            return new Dimension((int) mX, (int) mY);
        }
        float[] f = factors(src);
        return new Dimension(Math.max(1, Math.round(src.getWidth() * f[0])), Math.max(1, Math.round(src.getHeight() * f[1])));
    }

    public MatrixAndRect applicationMatrix(IGraphics graphics, Dimension src, Set<Gravity> srcGravity, Dimension dst, Set<Gravity> dstGravity) {
        IMatrix m = graphics.createMatrix();
        RectF r = new RectF();
        applicationMatrix(m, r, src, srcGravity, dst, dstGravity);
        return new MatrixAndRect(m, r);
    }

    /**
     * Sets out to the matrix that scales the source by this rule and places it in the destination:
     * the source's gravity gives where the scaled source is aligned (left, centre or right; top,
     * centre or bottom); where the source gravity names no side of an axis, the destination gravity
     * does. outRect becomes the part of the destination that the scaled source covers.
     */
    public void applicationMatrix(IMatrix out, RectF outRect, Dimension src, Set<Gravity> srcGravity, Dimension dst, Set<Gravity> dstGravity) {
        float[] f = factors(src);
        float w = src.getWidth() * f[0];
        float h = src.getHeight() * f[1];
        float dx = align(dst.getWidth() - w, srcGravity, dstGravity, Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT);
        float dy = align(dst.getHeight() - h, srcGravity, dstGravity, Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM);
        out.setScale(f[0], f[1]);
        out.postTranslate(dx, dy);
        outRect.set(Math.max(0, dx), Math.max(0, dy), Math.min(dst.getWidth(), dx + w), Math.min(dst.getHeight(), dy + h));
    }

    /**
     * Sets out to the part of a source of the given size that this rule shows in its target (x, y):
     * all of it when the scaled source fits, else the part cut out where the gravity says.
     */
    public void calculateSrcRect(Dimension src, Set<Gravity> gravity, Rect out) {
        float[] f = factors(src);
        int w = mX > 0 ? Math.min(src.getWidth(), Math.round(mX / f[0])) : src.getWidth();
        int h = mY > 0 ? Math.min(src.getHeight(), Math.round(mY / f[1])) : src.getHeight();
        int x = Math.round(align(src.getWidth() - w, gravity, null, Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT));
        int y = Math.round(align(src.getHeight() - h, gravity, null, Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM));
        out.set(x, y, x + w, y + h);
    }

    private static float align(float room, Set<Gravity> first, Set<Gravity> second, Gravity start, Gravity center, Gravity end) {
        Set<Gravity> g = first;
        if (g == null || !(g.contains(start) || g.contains(center) || g.contains(end))) {
            g = second == null ? EnumSet.noneOf(Gravity.class) : second;
        }
        if (g.contains(center)) {
            return room / 2;
        }
        if (g.contains(end)) {
            return room;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Scale)) {
            return false;
        }
        Scale s = (Scale) o;
        return s.mOperation == mOperation && s.mX == mX && s.mY == mY && s.mUpscale == mUpscale;
    }

    @Override
    public int hashCode() {
        return ((mOperation.hashCode() * 31 + Float.floatToIntBits(mX)) * 31 + Float.floatToIntBits(mY)) * 2 + (mUpscale ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Scale(" + mOperation + ", " + mX + ", " + mY + ")";
    }
}
