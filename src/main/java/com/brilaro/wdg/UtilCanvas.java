package com.brilaro.wdg;

/**
 * Canvas helpers.
 */
public final class UtilCanvas {

    private UtilCanvas() {
    }

    /**
     * Draws a bitmap into a box by stretching it in one direction and repeating it in the other;
     * the rectangles are reused, so one instance serves one thread.
     */
    public static class Tileable {
        private final Rect mSrc = new Rect();
        private final RectF mDst = new RectF();

        /**
         * Whole copies side by side from left up to the last full fit, then a slice of the bitmap's
         * left part for the rest; the height is stretched to bottom - top.
         */
        public void tileHorExactlyStretchVer(IBitmap bitmap, ICanvas canvas, float left, float top, float right, float bottom, IPaint paint) {
            int w = bitmap.getWidth();
            mSrc.set(0, 0, w, bitmap.getHeight());
            float x = left;
            for (; x + w <= right; x += w) {
                mDst.set(x, top, x + w, bottom);
                canvas.drawBitmap(bitmap, mSrc, mDst, paint);
            }
            int rest = (int) (right - x);
            if (rest > 0) {
                mSrc.set(0, 0, rest, bitmap.getHeight());
                mDst.set(x, top, x + rest, bottom);
                canvas.drawBitmap(bitmap, mSrc, mDst, paint);
            }
        }

        /**
         * Whole copies one below the other from top up to the last full fit, then a slice of the
         * bitmap's top part for the rest; the width is stretched to right - left.
         */
        public void stretchHorTileVerExactly(IBitmap bitmap, ICanvas canvas, float left, float top, float right, float bottom, IPaint paint) {
            int h = bitmap.getHeight();
            mSrc.set(0, 0, bitmap.getWidth(), h);
            float y = top;
            for (; y + h <= bottom; y += h) {
                mDst.set(left, y, right, y + h);
                canvas.drawBitmap(bitmap, mSrc, mDst, paint);
            }
            int rest = (int) (bottom - y);
            if (rest > 0) {
                mSrc.set(0, 0, bitmap.getWidth(), rest);
                mDst.set(left, y, right, y + rest);
                canvas.drawBitmap(bitmap, mSrc, mDst, paint);
            }
        }
    }
}
