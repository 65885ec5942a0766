/*
 * Draws a horizontal stroke under each laid-out line of text, from the line's first character to
 * its right edge, and then paints the text over it. Color, stroke width and offset below the
 * baseline come from styled attributes. Setters can change them later and invalidate the view.
 * Underlines are drawn only after showUnderline(true).
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

/**
 * A TextView which draws an underline for each text line
 */
public class LinedTextView extends AppCompatTextView {
    private Paint mUnderlinePaint;
    private float mUnderlineDistance;
    private boolean mShowUnderline = false;
    private Rect mLineBoundsRect;

    public LinedTextView(Context context) {
        this(context, null);
    }

    public LinedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attributeSet, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.LinedTextView);

        mUnderlineDistance = attributes.getDimension(R.styleable.LinedTextView_underlineDistance, 0);
        // The default stroke is 2 dp in pixels, e.g. 6 px at density 3, used when underlineWidth
        // is absent; the color defaults to red and the distance to 0.
        float thickness = context.getResources().getDisplayMetrics().density * 2;
        int underlineColor = attributes.getColor(R.styleable.LinedTextView_underlineColor, Color.RED);
        thickness = attributes.getDimension(R.styleable.LinedTextView_underlineWidth, thickness);
        attributes.recycle();

        mLineBoundsRect = new Rect();

        mUnderlinePaint = new Paint();
        mUnderlinePaint.setStyle(Paint.Style.STROKE);
        mUnderlinePaint.setColor(underlineColor);
        mUnderlinePaint.setStrokeWidth(thickness);
    }

    public int getUnderLineColor() {
        return mUnderlinePaint.getColor();
    }

    public void setUnderLineColor(int color) {
        mUnderlinePaint.setColor(color);
        invalidate();
    }

    public void setUnderlineDistance(float distance) {
        mUnderlineDistance = distance;
        invalidate();
    }

    public float getUnderlineWidth() {
        return mUnderlinePaint.getStrokeWidth();
    }

    /**
     * Sets the width of the line
     * @param width the stroke width of the underline
     */
    public void setUnderlineWidth(float width) {
        mUnderlinePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * If yes show underline
     * @param show whether the underline is drawn
     */
    public void showUnderline(boolean show) {
        mShowUnderline = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowUnderline) {
            // Without a layout getLineCount returns 0, so the loop never reads the null layout.
            int numlines = getLineCount();
            Layout layout = getLayout();
            for (int i = 0; i < numlines; i++) {
                // getLineBounds returns the line's baseline y; the int cast truncates after the
                // distance is added, e.g. baseline 40 plus 3.5 gives 43.
                int baseline = (int) (getLineBounds(i, mLineBoundsRect) + mUnderlineDistance);
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                // Layout positions exclude padding, so the left padding shifts both ends into view
                // coordinates.
                float lineStartPosition = layout.getPrimaryHorizontal(lineStart) + getPaddingLeft();
                float lineEndPosition = layout.getLineRight(i) + getPaddingLeft();
                // The stroke sits one stroke width below the offset baseline, e.g. 43 + 2 = 45.
                float underlinePostion = baseline + getUnderlineWidth();
                canvas.drawLine(lineStartPosition, underlinePostion, lineEndPosition, underlinePostion, mUnderlinePaint);
            }
        }
        // Called after the underlines are drawn so the text paints over them.
        super.onDraw(canvas);
    }
}
