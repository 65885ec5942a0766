/*
 * Draws a fixed string centred horizontally and vertically in the drawable's bounds with one
 * anti-aliased paint, either at a given pixel size or at a size fitted to the bounds on each draw.
 */
package de.brilaro.cewe.applib.core.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows one line of text centred in its bounds.
 */
public class TextDrawable extends Drawable {
    private final String mText;
    private final float mTextSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();

    /**
     * @param textSize the text size in pixels; 0 fits the text into the bounds (at most a third
     *                 of their height)
     */
    public TextDrawable(String text, int textSize) {
        mText = text;
        mTextSize = textSize;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // With empty bounds or empty text there is nothing to draw into or to measure, so the
        // method returns early.
        if (b.isEmpty() || mText.isEmpty()) {
            return;
        }
        float size = mTextSize;
        // Fitting starts at a third of the height and shrinks in proportion to stay within 90% of
        // the width: bounds of 300×90 give 30 px, and text measuring 400 px at that size is scaled
        // to 30 × 270 / 400 = 20.25 px.
        if (size <= 0) {
            size = b.height() / 3f;
            mPaint.setTextSize(size);
            float width = mPaint.measureText(mText);
            if (width > b.width() * 0.9f) {
                size = size * b.width() * 0.9f / width;
            }
        }
        mPaint.setTextSize(size);
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        // Text bounds are measured from the baseline, so subtracting their centre puts the glyphs'
        // visual middle, not the baseline, on the bounds' centre.
        canvas.drawText(mText, b.exactCenterX(), b.exactCenterY() - mTextBounds.exactCenterY(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the text is painted and the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
