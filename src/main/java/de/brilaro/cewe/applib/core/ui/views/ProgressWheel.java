/*
 * Draws a light rim and a darker arc with the same 8 dip stroke, the arc starting at the top and
 * spanning the stored degrees, with optional text centred inside. Setters clamp or normalise their
 * value and redraw.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A ring that fills clockwise from the top by the progress given in degrees (0 to 360), with an
 * optional text in its middle.
 */
public class ProgressWheel extends View {

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;
    private String mText = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = UIProperties.dipToPix(8);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(width);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(width);
        mBarPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(UIProperties.dipToPix(18));
    }

    public void setProgress(int degrees) {
        // Clamps to 0..360, so -10 draws no arc and 400 a full ring.
        mProgress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setText(String text) {
        // Null becomes empty so onDraw can call isEmpty without a null check.
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is inset because the stroke is centred on the path; the ring's square
        // side is the smaller view dimension, anchored at the top-left.
        float inset = mRimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        mBounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        // -90 degrees is the top, and a positive sweep runs clockwise on the canvas.
        canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
        if (!mText.isEmpty()) {
            // Subtracting half of ascent plus descent centres the glyphs vertically on the ring's
            // middle.
            canvas.drawText(mText, mBounds.centerX(), mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }
}
