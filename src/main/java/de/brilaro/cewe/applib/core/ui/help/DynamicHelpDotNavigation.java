/*
 * Draws a horizontally centered row of page dots, with the active one filled black and the rest
 * gray, each ringed in white. setDotCount derives the dot spacing from the measured width, and
 * onSizeChanged calls it again so the spacing follows layout changes. setActiveDot only stores the
 * index and redraws.
 */
package de.brilaro.cewe.applib.core.ui.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;

public class DynamicHelpDotNavigation extends View {

    private int mDotActive;
    private int mDotCount;

    private int mDotRadius;
    private Paint mPaintPageDot;
    private Paint mPaintPageDotActive;
    private Paint mPaintBorder;

    private float mWidth;
    private float mDotDistance;

    private final int mMaxDotDistance;

    public DynamicHelpDotNavigation(Context context) {
        super(context);

        setWillNotDraw(false);

        mPaintPageDot = new Paint();
        mPaintPageDot.setColor(0xFFC0C0C0);
        mPaintPageDot.setAntiAlias(true);

        mPaintPageDotActive = new Paint();
        mPaintPageDotActive.setColor(Color.BLACK);
        mPaintPageDotActive.setAntiAlias(true);

        mPaintBorder = new Paint();
        mPaintBorder.setColor(Color.WHITE);
        mPaintBorder.setAntiAlias(true);

        mDotRadius = UIProperties.dipToPix(4);
        mMaxDotDistance = UIProperties.dipToPix(15);
        this.mDotCount = 0;
    }

    public void setDotCount(int dotCount) {
        this.mDotCount = dotCount;
        // Each dot gets an equal slot of the width left after one diameter, capped at the maximum
        // gap. The width is the measured one, so a call made before layout is redone by
        // onSizeChanged.
        mDotDistance = Math.min(mMaxDotDistance, (float) (getMeasuredWidth() - 2 * mDotRadius) / (float) dotCount);

        mWidth = mDotCount * mDotDistance + 2 * mDotRadius;
    }

    public void setActiveDot(int activeDot) {
        this.mDotActive = activeDot;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Centers the row, then offsets by a radius and half a gap to reach the middle of the
        // first slot. With width 300, radius 4, gap 30 and 3 dots, mWidth is 98, so x starts at
        // 120 and the dots fall at 120, 150 and 180.
        float x = getMeasuredWidth() / 2 - mWidth / 2 + mDotRadius + mDotDistance / 2;
        float y = mDotRadius;

        for (int i = 0; i < mDotCount; i++) {
            canvas.drawCircle(x, y, mDotRadius, mPaintBorder);
            // The inner dot is 1dp smaller than the white circle beneath it, so a white ring stays
            // visible.
            canvas.drawCircle(x, y, mDotRadius - UIProperties.dipToPix(1), i == mDotActive ? mPaintPageDotActive : mPaintPageDot);
            x += mDotDistance;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full width offered by the parent and one dot diameter as height, the same
        // value getSolidHeight returns.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 2 * mDotRadius);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setDotCount(mDotCount);
    }

    public int getSolidHeight() {
        return 2 * mDotRadius;
    }
}
