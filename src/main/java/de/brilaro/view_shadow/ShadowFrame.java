/*
 * Draws a shadow in the padding band around the children. On each draw pass it sets an outer rect
 * to the whole view and an inner rect to the area inside the padding, and hands both to a
 * ShadowPainter before the children are drawn.
 */
package de.brilaro.view_shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that paints a soft shadow in its padding, around its content (see ShadowPainter).
 */
public class ShadowFrame extends FrameLayout {
    private final ShadowPainter mPainter;
    private final RectF mOuter = new RectF();
    private final RectF mInner = new RectF();

    public ShadowFrame(Context context) {
        this(context, null);
    }

    public ShadowFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The three-argument painter constructor is used only for a non-zero defStyle.
        mPainter = defStyle == 0 ? new ShadowPainter(context, attrs) : new ShadowPainter(context, attrs, defStyle);
    }

    /** 0 hides the shadow, 255 shows it fully. */
    public void setShadowAlpha(int alpha) {
        mPainter.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mOuter.set(0, 0, getWidth(), getHeight());
        mInner.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // With zero padding on every side the rects are equal and no shadow is painted. Painting
        // before super keeps the children on top of the shadow.
        if (!mInner.equals(mOuter)) {
            mPainter.draw(canvas, mOuter, mInner);
        }
        super.dispatchDraw(canvas);
    }
}
