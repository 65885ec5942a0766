/*
 * Scrolls a single child view along one axis. onMeasure gives the child unbounded space along the
 * scroll axis. onLayout places the child at the padding corner and sets the Dynamics minimum and
 * maximum positions from its size. Every touch event goes to the ITouchDetector, which drives that
 * Dynamics, while onDraw keeps asking the detector to advance the scroll and schedules another
 * frame while motion remains. The detector and dynamics are built once by init() from the
 * constructor, but measuring, layout and snapTo read the layout mode on every call.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.physics.Dynamics;
import de.brilaro.android.core.ui.physics.ITouchDetector;
import de.brilaro.android.core.ui.physics.SimpleDynamics;
import de.brilaro.android.core.ui.physics.TouchDetector;

public class MVScrollView extends ViewGroup implements ITouchDetector.TouchListener
{
    /**
     * Values for mLayoutMode; vertical is the constructor default.
     */
    public static final int LAYOUT_MODE_VERT = 0;
    public static final int LAYOUT_MODE_HORZ = 1;
    private int mLayoutMode;
    private Dynamics mDynamics;
    private ITouchDetector mTouchDetector;
    /**
     * Null until setMinimumWidth or setMinimumHeight is called; once set, onMeasure grows the
     * child to at least this size, capped to the inner space.
     */
    private Integer mMinHeight;
    private Integer mMinWidth;
    /**
     * Extra room for the scroll bounds: only top and bottom feed into the vertical bounds, and
     * left and right are only stored for their getters.
     */
    private int mScrollPaddingBottom;
    private int mScrollPaddingTop;
    private int mScrollPaddingLeft;
    private int mScrollPaddingRight;

    public MVScrollView(Context context)
    {
        super(context);
        mLayoutMode = LAYOUT_MODE_VERT;
        init();
    }

    /**
     * Only stores the mode. init() has already built the touch detector with the mode current at
     * that time, so a change reaches the detector only if init() runs again.
     */
    public void setLayoutMode(int layoutMode)
    {
        mLayoutMode = layoutMode;
    }

    /**
     * The dynamics must exist before they are handed to the detector. setWillNotDraw(false) is
     * needed because a ViewGroup skips onDraw by default, and onDraw is what advances the scroll.
     * This runs from the constructor, so subclass overrides of the factory methods run before the
     * subclass's own fields are initialised.
     */
    public void init()
    {
        setWillNotDraw(false);

        mDynamics = createDynamics();
        mTouchDetector = createTouchDetector();
        mTouchDetector.setDynamics(mDynamics);
        mTouchDetector.setScrollAlways(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Only the first child is laid out and bounded; with no child there is nothing to do.
        if (getChildCount() < 1)
        {
            return;
        }
        final View childAt = getChildAt(0);

        childAt.layout(getPaddingLeft(),
                       getPaddingTop(),
                       getPaddingLeft() + childAt.getMeasuredWidth(),
                       getPaddingTop() + childAt.getMeasuredHeight());

        switch (mLayoutMode)
        {
            case LAYOUT_MODE_VERT:
                // Example: child height 1000, view height 400, bottom scroll padding 50 and top 20
                // give min -650 and max 20. That range of 670 is the 600 px overflow plus both
                // paddings.
                mDynamics.setMinPosition(-childAt.getMeasuredHeight() + getHeight() - mScrollPaddingBottom);
                mDynamics.setMaxPosition(mScrollPaddingTop);
                break;
            case LAYOUT_MODE_HORZ:
                mDynamics.setMinPosition(getMinScrollPosition(childAt));
                mDynamics.setMaxPosition(getMaxScrollPosition(childAt));
                break;
        }
    }

    /**
     * The horizontal range spans exactly the child's width, offset by half the view's width.
     * Example: view width 400 and child width 1000 give min 200 - 1000 = -800 and max 200.
     * Subclasses can override both methods.
     */
    protected int getMinScrollPosition(View childAt)
    {
        return getMeasuredWidth() / 2 - childAt.getMeasuredWidth();

    }

    protected int getMaxScrollPosition(View childAt)
    {
        return getMeasuredWidth() / 2;
    }

    /**
     * The child is measured at most twice. The first pass leaves the scroll axis free and removes
     * padding from the cross axis, keeping its mode. A second pass uses EXACTLY specs if a minimum
     * size exceeds what the child chose. The view's own size follows the parent's mode: EXACTLY
     * keeps the given size, AT_MOST shrinks to child plus padding, and UNSPECIFIED takes child
     * plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (getChildCount() < 1)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int sizeX = MeasureSpec.getSize(widthMeasureSpec);
        final int sizeY = MeasureSpec.getSize(heightMeasureSpec);
        final int modeX = MeasureSpec.getMode(widthMeasureSpec);
        final int modeY = MeasureSpec.getMode(heightMeasureSpec);

        int widthMeasure = 0;
        int heightMeasure = 0;
        switch (mLayoutMode)
        {
            case LAYOUT_MODE_VERT:
                widthMeasure = modeX == MeasureSpec.EXACTLY
                               ? MeasureSpec.makeMeasureSpec(sizeX - getPaddingLeft() - getPaddingRight(),
                                                             MeasureSpec.EXACTLY)
                               : modeX == MeasureSpec.AT_MOST
                                 ? MeasureSpec.makeMeasureSpec(sizeX - getPaddingLeft() - getPaddingRight(),
                                                               MeasureSpec.AT_MOST)
                                 : MeasureSpec
                                         .makeMeasureSpec(sizeX - getPaddingLeft() - getPaddingRight(),
                                                          MeasureSpec.UNSPECIFIED);

                // UNSPECIFIED lets the child become taller than the view, which is what makes it
                // scrollable.
                heightMeasure = MeasureSpec.makeMeasureSpec(sizeY,
                                                            MeasureSpec.UNSPECIFIED);
                break;
            case LAYOUT_MODE_HORZ:
                widthMeasure = MeasureSpec
                        .makeMeasureSpec(sizeX, MeasureSpec.UNSPECIFIED);
                heightMeasure = modeY == MeasureSpec.EXACTLY
                                ? MeasureSpec.makeMeasureSpec(sizeY - getPaddingTop() - getPaddingBottom(),
                                                              MeasureSpec.EXACTLY)
                                : modeY != MeasureSpec.AT_MOST
                                  ? MeasureSpec.makeMeasureSpec(sizeY - getPaddingTop() - getPaddingBottom(),
                                                                MeasureSpec.UNSPECIFIED)
                                  : MeasureSpec.makeMeasureSpec(sizeY - getPaddingTop() - getPaddingBottom(),
                                                                MeasureSpec.AT_MOST);
                break;
        }

        View child = getChildAt(0);
        child.measure(widthMeasure, heightMeasure);

        Integer forceWidth = null;
        Integer forceHeight = null;

        if (mMinWidth != null)
        {
            // Example: min width 300, sizeX 500 and padding 10 on each side give min(300, 480) =
            // 300. A child measured at 200 is then remeasured at exactly 300; a child measured at
            // 350 is left as it is.
            forceWidth = Math.min(mMinWidth, sizeX - getPaddingLeft() - getPaddingRight());
            if (forceWidth > child.getMeasuredWidth())
            {
                widthMeasure = MeasureSpec.makeMeasureSpec(forceWidth, MeasureSpec.EXACTLY);
            }
            else
            {
                forceWidth = null;
            }
        }
        if (mMinHeight != null)
        {
            forceHeight = Math.min(mMinHeight, sizeY - getPaddingTop() - getPaddingBottom());
            if (forceHeight > child.getMeasuredHeight())
            {
                heightMeasure = MeasureSpec.makeMeasureSpec(forceHeight, MeasureSpec.EXACTLY);
            }
            else
            {
                forceHeight = null;
            }
        }

        // The second pass happens only when a minimum was enforced; the other axis keeps its
        // first-pass spec.
        if (forceHeight != null || forceWidth != null)
        {
            child.measure(widthMeasure, heightMeasure);
        }

        int w = sizeX;
        int h = sizeY;
        // AT_MOST example: limit 500, child 300 and padding 10 + 10 give min(500, 320) = 320.
        switch (modeX)
        {
            case MeasureSpec.AT_MOST:
                w = Math.min(w, child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight());
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                w = child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
                break;
        }
        switch (modeY)
        {
            case MeasureSpec.AT_MOST:
                h = Math.min(h, child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                h = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
                break;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // All touch handling, including whether the event counts as consumed, is left to the
        // detector.
        return mTouchDetector.onTouch(this, event);
    }

    /**
     * Vertical mode passes 0 and horizontal mode passes 1 to the detector. init() calls
     * setDynamics on the result, so mLayoutMode must be one of the two modes when it runs.
     */
    protected ITouchDetector createTouchDetector()
    {
        switch (mLayoutMode)
        {
            case LAYOUT_MODE_VERT:
                return new TouchDetector(this, this, 0);
            case LAYOUT_MODE_HORZ:
                return new TouchDetector(this, this, 1);
        }

        return null;
    }

    /**
     * Factory hook for the scroll physics; subclasses may return another Dynamics.
     */
    protected Dynamics createDynamics()
    {
        return new SimpleDynamics(getContext(), 5);
    }

    /**
     * The detector callbacks are no-ops here, for subclasses to override. TD_longClickAt returns
     * false, so long clicks are reported as unhandled.
     */
    @Override
    public void TD_onIdle()
    {

    }

    @Override
    public void TD_onImmediateTouch(float x, float y)
    {

    }

    @Override
    public void TD_onLateTouch(float x, float y)
    {

    }

    @Override
    public void TD_onFling(float x, float y)
    {

    }

    @Override
    public boolean TD_longClickAt(int x, int y)
    {
        return false;
    }

    @Override
    public void TD_clickAt(int x, int y)
    {

    }

    @Override
    public void TD_downAt(int xLocal, int yLocal)
    {

    }

    @Override
    public void TD_upAt(int xLocal, int yLocal)
    {

    }

    /**
     * Takes effect at the next onLayout, where the bounds are recomputed.
     */
    public void setScrollPadding(int left, int top, int right, int bottom)
    {
        mScrollPaddingLeft = left;
        mScrollPaddingTop = top;
        mScrollPaddingRight = right;
        mScrollPaddingBottom = bottom;
    }

    public void stop()
    {
        mTouchDetector.stop();
    }

    public void snapTo(int x, int y)
    {
        snapTo(x, y, true);
    }

    /**
     * Only the coordinate of the current scroll axis goes to the detector. Stopping first, which
     * is the default, halts any running motion before the snap.
     */
    public void snapTo(int x, int y, boolean stopFirst)
    {
        if (stopFirst)
        {
            stop();
        }

        switch (mLayoutMode)
        {
            case LAYOUT_MODE_VERT:
                mTouchDetector.snapTo(y);
                break;
            case LAYOUT_MODE_HORZ:
                mTouchDetector.snapTo(x);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Each draw advances the scroll and, while motion remains, schedules the next draw, so the
        // animation keeps running until computeScrollOffset returns false.
        boolean isAnimationNotYetDone = mTouchDetector.computeScrollOffset();

        if (isAnimationNotYetDone)
        {
            // postInvalidateOnAnimation is only available from API 16 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                postInvalidateOnAnimation();
            }
            else
            {
                invalidate();
            }
        }
    }

    public int getScrollPaddingTop()
    {
        return mScrollPaddingTop;
    }

    public int getScrollPaddingBottom()
    {
        return mScrollPaddingBottom;
    }

    public int getScrollPaddingLeft()
    {
        return mScrollPaddingLeft;
    }

    public int getScrollPaddingRight()
    {
        return mScrollPaddingRight;
    }

    /**
     * Besides setting the framework minimum, keeps the value so onMeasure can force the child to
     * it.
     */
    @Override
    public void setMinimumWidth(int minWidth)
    {
        super.setMinimumWidth(minWidth);
        mMinWidth = minWidth;
    }

    @Override
    public void setMinimumHeight(int minHeight)
    {
        super.setMinimumHeight(minHeight);
        mMinHeight = minHeight;
    }


}
