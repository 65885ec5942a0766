/*
 * Implements a vertically scrolling grid as a ScrollView that holds a fixed-size-item grid (mMVG)
 * inside a centering wrapper, and passes sizing, padding, gravity, adapter, header and footer
 * settings on to that grid. Every scroll or size change passes the visible rectangle to the grid
 * through setViewRect. A pending scroll target (mForceScrollTo or mScrollToItemByPosition) is
 * applied from the grid's layout listener, which blocks the layout pass while it scrolls. Touches
 * go to the gesture handler, the optional touch listener, drag detection and then ScrollView
 * scrolling. Child state handlers are created on demand, and each one after the first is built on
 * the pressed handler.
 */
package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDDragStartable;
import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.android.core.ui.mvw.modlay.MLGridVertFixedSize;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHSelected;
import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.MVBasic;
import de.brilaro.android.core.ui.mvw.views.MVGridVertFixedSize;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

/**
 * CustomAdapter is the adapter type that is handed through to and returned from the inner grid
 * unchanged.
 */
public class MVW_GridVertFixedSize<CustomAdapter extends Adapter> extends ScrollView implements MVW_BasicScrollList<CustomAdapter>,
        DnDDragStartable {


    /**
     * Returning false makes children show their pressed state at once instead of after the tap
     * timeout that scrolling containers otherwise use.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Creates a horizontally centered wrapper around the content. With an exact width constraint the wrapper
     * takes that width, otherwise the content's measured width. With an exact height constraint the wrapper takes
     * at least that height, otherwise the content's measured height.
     */
    private class ViewCenter extends ViewGroup {
        private final View mViewContent;

        /**
         * The content becomes the wrapper's only child, so onLayout and onMeasure have just one
         * view to place.
         */
        public ViewCenter(View viewContent) {
            super(viewContent.getContext());
            mViewContent = viewContent;
            addView(viewContent);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int w = getMeasuredWidth();
            final int h = getMeasuredHeight();

            final int vw = mViewContent.getMeasuredWidth();
            // Centers horizontally and pins to the top; for example a wrapper width of 1080 and a
            // content width of 900 give a left edge of 540 - 450 = 90.
            final int vcw = (w / 2) - (vw / 2);

            mViewContent.layout(vcw, 0, vcw + mViewContent.getMeasuredWidth(), 0 + mViewContent.getMeasuredHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int wSize = MeasureSpec.getSize(widthMeasureSpec);
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            int hSize = MeasureSpec.getSize(heightMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            // With FILL_HORIZONTAL gravity the content is forced to the full offered width;
            // otherwise AT_MOST lets it be narrower and centered by onLayout, and the height
            // constraint passes through unchanged.
            mViewContent.measure(MeasureSpec.makeMeasureSpec(wSize, mGravity == Gravity.FILL_HORIZONTAL ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST),
                    heightMeasureSpec);
            final int w = wMode == MeasureSpec.EXACTLY ? wSize : mViewContent.getMeasuredWidth();
            final int h;
            if (hMode == MeasureSpec.EXACTLY) {
                h = Math.max(hSize,
                        mViewContent.getMeasuredHeight());
            } else {
                h = mViewContent.getMeasuredHeight();
            }
            setMeasuredDimension(w, h);
        }
    }

    /**
     * Drawn in onDraw beneath the content and shifted with the scroll position; null means no such
     * background.
     */
    private Drawable mFixedBackground;
    /**
     * Pending scroll target applied by the layout listener and used to clamp every scrollTo;
     * cleared on touch down and by a non-forced scrollToItemByPosition.
     */
    private Point mForceScrollTo;
    /**
     * Indicates that the list should try to scroll to the item
     * with given position on layout this integer will be set to {@code null}
     */
    private Integer mScrollToItemByPosition;
    /**
     * Receives every touch event first and dispatches gestures to the registered state handlers.
     */
    private MGestureEventHandler mGestureEventHandler;
    private MVGridVertFixedSize<CustomAdapter> mMVG;
    /**
     * Base handler: the selected, multi-selected, clicked, double-clicked and long-pressed
     * handlers are all constructed with it.
     */
    private MCSHPressed mPressedHandler = null;
    private MCSHSelected mSelectedHandler = null;
    private MCSHMultiSelected mMultiSelectedHandler = null;
    private MCSHClicked mClickedHandler = null;
    private MCSHDoubleClicked mDoubleClickedHandler = null;
    private MCSHLongPressed mLongPressedHandler = null;
    private OnTouchListener mOnTouchListener;

    /**
     * Read by ViewCenter.onMeasure to choose between stretching and centering the grid.
     */
    private int mGravity;

    /**
     * For drag and drop purposes
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * True from the moment a drag is started until ACTION_UP or ACTION_CANCEL; while set, the
     * ScrollView gets no events.
     */
    private boolean mIsDragging = false;
    /**
     * Horizontal distance in pixels a finger must travel from the touch-down point before a drag
     * starts; 80 dip by default.
     */
    private int mDragDistance;
    private DnDOnDragStartListener mDragStartListener;

    /**
     * Keeps the parent from intercepting touch events once a touch starts on the grid
     */
    private boolean mInterceptForwardTouchEvents = false;

    /**
     * enables or disables the scrolling
     */
    private boolean mScrollingEnabled = true;

    public MVW_GridVertFixedSize(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Converted once here, so later density changes do not update the default threshold.
        mDragDistance = UIProperties.dipToPix(80);

        mGestureEventHandler = new MGestureEventHandler(getContext());
        mMVG = new MVGridVertFixedSize<CustomAdapter>(getContext());
        // A ScrollView holds a single child, so the grid's view group goes in through its
        // centering wrapper.
        addView(new ViewCenter(mMVG.getViewGroup()));
        mMVG.setOnClearListener(new MVBasic.OnClearListener() {
            @Override
            public void onClear() {
                // Clearing the grid also resets the pressed, selected and other per-child states.
                mMVG.clearAllChildrenStates();
            }
        });

        mMVG.setOnLayoutListener(new MVBasic.OnLayoutListener() {

            @Override
            public boolean isLayoutBlocked() {
                // An item whose top was not yet known is retried here; returning true blocks this
                // layout pass even if the retry leaves it pending again.
                if (mScrollToItemByPosition != null) {
                    forceScrollToItemByPosition(mScrollToItemByPosition);
                    return true;
                }
                if (mForceScrollTo != null) {
                    int scrollX = mForceScrollTo.x;
                    // Clamps the target to the scroll range; for example content height 3000 and
                    // viewport 1920 give a maximum of 1080, so scrollToEndNextOnLayout's
                    // Integer.MAX_VALUE becomes 1080.
                    int scrollXMax = Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth());
                    int scrollMinX = Math.min(scrollX, scrollXMax);
                    int scrollY = mForceScrollTo.y;
                    int scrollYMax = Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight());
                    int scrollMinY = Math.min(scrollY, scrollYMax);
                    // Only Y decides: layout is blocked just when a scroll is actually performed,
                    // and once the view sits at the target the pass goes ahead while the target
                    // stays set.
                    if (scrollMinY != getScrollY()) {
                        scrollTo(scrollMinX, scrollMinY);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setDesiredSize(
            int itemWidth, int itemHeight) {
        mMVG.setDesiredSize(itemWidth, itemHeight);
    }

    public void setDesiredSizeAndColumnCount(
            int itemWidth, int itemHeight, int columns) {
        mMVG.setDesiredSizeAndColumnCount(itemWidth, itemHeight, columns);
    }

    public void setDesiredColumnsCountAndRowHeight(int columns, int itemHeight) {
        mMVG.setDesiredColumnsCountAndRowHeight(columns, itemHeight);
    }

    public void setDesiredColumnsCountAndAspectRatio(int columns, float aspectRatio) {
        mMVG.setDesiredColumnsCountAndAspectRatio(columns, aspectRatio);
    }

    public void setDesiredColumnWidthAndAspectRatio(int columnWidth, float aspectRatio) {
        mMVG.setDesiredColumnWidthAndAspectRatio(columnWidth, aspectRatio);
    }

    /**
     * An overload rather than an override, so it runs only when the argument's static type is
     * FrameLayout.LayoutParams; the same params object goes to both the grid and the scroll view.
     */
    public void setLayoutParams(android.widget.FrameLayout.LayoutParams params) {
        mMVG.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    public void setPaddingBetweenChildren(int padding) {
        mMVG.setPaddingBetweenChildren(padding);
    }

    public int getPaddingBetweenChildren() {
        return mMVG.getPaddingBetweenChildren();
    }

    @Override
    public ModularViewGroup getModview() {
        return mMVG;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int x = getScrollX();
        int y = getScrollY();
        if (mScrollToItemByPosition == null && mForceScrollTo != null) {
            x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
            y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
        }
        mMVG.setViewRect(x, y, x + w, y + h, 1f);
    }

    /**
     * Notified on every onScrollChanged call, including calls where the position did not change.
     */
    protected List<ScrollChangedListener> mOnScrollChangedListeners = new ArrayList<>();

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The grid's visible rectangle is only recomputed when the scroll position really moved.
        if (l != oldl || t != oldt) {
            mMVG.setViewRect(l, t, l + getWidth(), t + getHeight(), 1f);
        }
        for (ScrollChangedListener scl : mOnScrollChangedListeners) {
            scl.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public int getGravity() {
        return 0;
    }

    /**
     * The stored value takes effect on the wrapper's next measure pass.
     */
    public void setGravity(final int gravity) {
        mMVG.setGravity(gravity);
        mGravity = gravity;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mMVG.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so a disabled or hidden grid does not
        // receive the rest of the gesture.
        if (!isEnabled() || getVisibility() != View.VISIBLE) {
            return false;
        }
        // The gesture handler sees every event, including ones later turned into ACTION_CANCEL for
        // a drag.
        mGestureEventHandler.onTouchEvent(ev);
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                // The end of a gesture is sent straight to the grid's view group so children can
                // leave their pressed state even when the ScrollView got no events.
                mMVG.getViewGroup().dispatchTouchEvent(ev);
                break;
            default:
                if (!mIsDragging) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mInterceptForwardTouchEvents) {
                                // Keeps the parent from taking over the gesture once it has
                                // started on this grid.
                                requestDisallowInterceptTouchEvent(true);
                            }

                            mTouchDownX = ev.getX();
                            mTouchDownY = ev.getY();
                            // A user touch ends any pinning to a forced target, so manual
                            // scrolling is not pulled back by scrollTo.
                            mForceScrollTo = null;
                    }

                    if (mDragStartListener != null) {
                        if (shouldStartDrag(ev)) {
                            if (!mIsDragging)
                                mDragStartListener.startAsDrag(ev);
                            ev.setAction(MotionEvent.ACTION_CANCEL); // So, that this ev won't be processed further
                            // The ScrollView receives the cancelled event so it stops tracking the
                            // scroll it may have started.
                            super.onTouchEvent(ev);
                            mIsDragging = true;
                        }
                    }
                }
        }

        if (!mIsDragging) {
            // On SDK 16 an IllegalArgumentException from ScrollView's touch handling is swallowed;
            // other versions let it propagate.
            if (API.getSdkVersion() == 16) {
                try {
                    super.onTouchEvent(ev);
                } catch (IllegalArgumentException e) {
                    // ignored on API level 16
                }
            } else {
                super.onTouchEvent(ev);
            }
        }
        // Every event reaching this point counts as consumed.
        return true;
    }

    public void setChildrenPressable(boolean selectable) {
        if (selectable) {
            if (mPressedHandler == null) {
                mPressedHandler = new MCSHPressed(mMVG);
                // The handler is added to the grid for child states and to the gesture handler for
                // input, and setting it to false removes it from both.
                mMVG.addChildrenStateHandler(mPressedHandler);
                mGestureEventHandler.registerGestureListener(mPressedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(mPressedHandler);
            mGestureEventHandler.unregisterGestureListener(mPressedHandler);
            mPressedHandler = null;
        }
    }

    public void setChildrenSelectable(boolean selectable) {
        // The selected handler is built on the pressed handler, so that one is enabled first if
        // missing.
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (selectable) {
            if (mSelectedHandler == null) {
                mSelectedHandler = new MCSHSelected(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(mSelectedHandler);
                mGestureEventHandler.registerGestureListener(mSelectedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(mSelectedHandler);
            mGestureEventHandler.unregisterGestureListener(mSelectedHandler);
            mSelectedHandler = null;
        }
    }

    public void setChildrenMultiSelectable(boolean selectable) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (selectable) {
            if (mMultiSelectedHandler == null) {
                mMultiSelectedHandler = new MCSHMultiSelected(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(mMultiSelectedHandler);
                mGestureEventHandler.registerGestureListener(mMultiSelectedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(mMultiSelectedHandler);
            mGestureEventHandler.unregisterGestureListener(mMultiSelectedHandler);
            mMultiSelectedHandler = null;
        }
    }

    @Override
    public void setChildrenClickable(boolean clickable) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (clickable) {
            if (mClickedHandler == null) {
                mClickedHandler = new MCSHClicked(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(mClickedHandler);
                mGestureEventHandler.registerGestureListener(mClickedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(mClickedHandler);
            mGestureEventHandler.unregisterGestureListener(mClickedHandler);
            mClickedHandler = null;
        }
    }

    @Override
    public void setChildrenDoubleClickable(boolean doubleClickable) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (doubleClickable) {
            if (mDoubleClickedHandler == null) {
                // Unlike the other handlers this one gets no grid reference and is registered as a
                // double-tap listener.
                mDoubleClickedHandler = new MCSHDoubleClicked(mPressedHandler);
                mMVG.addChildrenStateHandler(mDoubleClickedHandler);
                mGestureEventHandler.registerDoubleTabListener(mDoubleClickedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(mDoubleClickedHandler);
            mGestureEventHandler.unregisterDoubleTabListener(mDoubleClickedHandler);
            mDoubleClickedHandler = null;
        }
    }

    @Override
    public void setChildrenLongPressable(boolean longPressable) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (longPressable) {
            if (mLongPressedHandler == null) {
                mLongPressedHandler = new MCSHLongPressed(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(mLongPressedHandler);
                mGestureEventHandler.registerGestureListener(mLongPressedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(mLongPressedHandler);
            mGestureEventHandler.unregisterGestureListener(mLongPressedHandler);
            mLongPressedHandler = null;
        }
    }

    @Override
    public View getPressedView() {
        // Calling this getter has the side effect of enabling pressed state handling if it was
        // off.
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        return mPressedHandler.getPressedView();
    }

    @Override
    public View getLastPressedView() {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        return mPressedHandler.getLastPressedView();
    }

    public View getSelectedView() {
        // Like the other lazy getters, this enables selection, and pressed handling with it, on
        // first use.
        if (mSelectedHandler == null) {
            setChildrenSelectable(true);
        }
        return mSelectedHandler.getSelectedView();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    // === Implement DnDDragStartable START ===
    @Override
    public void registerOnDragStartListener(DnDOnDragStartListener l) {
        mDragStartListener = l;
    }

    @Override
    public void unRegisterOnDragStartListener(DnDOnDragStartListener l) {
        // Only the listener currently registered is removed; any other instance is ignored.
        if (l == mDragStartListener)
            mDragStartListener = null;
    }
    // === Implement DnDDragStartable END ===

    @Override
    public View getThis() {
        return this;
    }

    @Override
    public MCSHPressed getPressedHandler() {
        return mPressedHandler;
    }

    public MCSHSelected getSelectedHandler() {
        return mSelectedHandler;
    }

    public MCSHMultiSelected getMultiSelectedHandler() {
        return mMultiSelectedHandler;
    }

    @Override
    public MCSHClicked getClickedHandler() {
        if (mClickedHandler == null) {
            setChildrenClickable(true);
        }
        return mClickedHandler;
    }

    @Override
    public MCSHDoubleClicked getDoubleClickedHandler() {
        if (mDoubleClickedHandler == null) {
            setChildrenDoubleClickable(true);
        }
        return mDoubleClickedHandler;
    }

    @Override
    public MCSHLongPressed getLongPressedHandler() {
        if (mLongPressedHandler == null) {
            setChildrenLongPressable(true);
        }
        return mLongPressedHandler;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void forceScrollToItemByPosition(int itemPosition) {
        // Records the target instead of scrolling, so the jump happens from the next grid layout
        // pass.
        scrollToItemByPosition(itemPosition, true, false);
    }

    public void scrollToItemByPosition(int itemPosition, boolean force, boolean smooth) {
        // The child's current top is preferred; otherwise the layout computes the item's top, and
        // if neither is known the position is kept for a retry.
        Integer viewId = mMVG.getViewIdByItemPosition(itemPosition);
        View child = null;
        if (viewId != null) {
            child = mMVG.findViewById(viewId);
        }
        Integer distanceAbsolute = null;
        // Cleared first so a successful lookup ends any earlier retry from the layout listener.
        mScrollToItemByPosition = null;
        if (child != null) {
            distanceAbsolute = child.getTop();
        } else {
            // Assumes the grid's current layout is an MLGridVertFixedSize; any other layout type
            // fails the cast.
            Optional<Integer> distanceForced = ((MLGridVertFixedSize) mMVG.getLayoutCurrent()).getSpecificItemTop(itemPosition);
            if (distanceForced.isPresent()) {
                distanceAbsolute = distanceForced.get();
            } else {
                // retried on the next layout pass
                mScrollToItemByPosition = itemPosition;
            }
        }
        if (distanceAbsolute != null) {
            // A non-forced scroll drops the forced target, otherwise the scrollTo override would
            // clamp this scroll to the old target.
            if (!force)
                mForceScrollTo = null;
            if (force) {
                // X is always 0 here because the grid only scrolls vertically.
                forceScrollTo(0, distanceAbsolute);
            } else if (smooth) { // smooth scrolling as ListViews do it
                smoothScrollTo(0, distanceAbsolute);
            } else { // normal (instantly) scrolling
                scrollTo(0, distanceAbsolute);
            }
        }
    }

    @Override
    public CustomAdapter getAdapter() {
        return mMVG.getAdapter();
    }

    @Override
    public void setAdapter(CustomAdapter adapter) {
        mMVG.setAdapter(adapter);
    }

    public void setOnNewAdapterListener(MVBasic.OnNewAdapterListener l) {
        mMVG.setOnNewAdapterListener(l);
    }

    protected void setDragDistance(int dragDistance) {
        mDragDistance = dragDistance;
    }

    protected int getDragDistance() {
        return mDragDistance;
    }

    protected float getTouchDownX() {
        return mTouchDownX;
    }

    protected float getTouchDownY() {
        return mTouchDownY;
    }

    /**
     * Only horizontal movement or a position left of the view counts; for example with
     * mDragDistance 160, touch down at x 100 and a move to x 261 give dX 161 and start a drag,
     * while pure vertical movement never does.
     */
    protected boolean shouldStartDrag(MotionEvent ev) {
        float touchMoveX = ev.getX();
        float dX = ev.getX() - mTouchDownX;
        return touchMoveX < 0 || Math.abs(dX) > mDragDistance;
    }

    @Override
    public void scrollToEndNextOnLayout() {
        // Integer.MAX_VALUE is cut to the real maximum scroll by the layout listener, so the list
        // ends up at its last row.
        mForceScrollTo = new Point(0, Integer.MAX_VALUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFixedBackground != null) {
            int y = getScrollY();
            int h = getMeasuredHeight();
            // The background is drawn aligned to its intrinsic-height tile so it scrolls with the
            // content. Example: scrollY 1050 and tile height 400 give tileOffset 250, and the canvas
            // shifts by 800. An intrinsic height of 0 would cause a division by zero.
            int tileOffset = y % mFixedBackground.getIntrinsicHeight();
            mFixedBackground.setBounds(0, tileOffset, getMeasuredWidth(), tileOffset + h);

            // Save and restore keep the translation away from super.onDraw and the children drawn
            // later, which appear on top of this background.
            canvas.save();

            canvas.translate(0, y - tileOffset);

            mFixedBackground.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public void setFixedBackground(Drawable drawable) {
        // ViewGroups skip onDraw by default, so drawing is enabled before the background can
        // appear.
        setWillNotDraw(false);
        mFixedBackground = drawable;
    }

    public Drawable getFixedBackground() {
        return null;
    }

    public void setPaddingLayout(int left, int top, int right, int bottom) {
        // Padding goes to the grid's own view group, not to the scroll view, so it scrolls with
        // the content.
        getModview().getViewGroup().setPadding(left, top, right, bottom);
    }

    public void forceScrollTo(int x, int y) {
        // Only recorded; the layout listener performs the scroll, and meanwhile every scrollTo
        // goes to this target instead.
        mForceScrollTo = new Point(x, y);
    }

    public int getPaddingLayoutLeft() {
        return getModview().getViewGroup().getPaddingLeft();
    }

    public int getPaddingLayoutTop() {
        return getModview().getViewGroup().getPaddingTop();
    }

    public int getPaddingLayoutRight() {
        return getModview().getViewGroup().getPaddingRight();
    }

    public int getPaddingLayoutBottom() {
        return getModview().getViewGroup().getPaddingBottom();
    }

    public void setInterceptForwardTouchEvents(boolean set) {
        mInterceptForwardTouchEvents = set;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (mForceScrollTo != null) {
            // While a forced target exists, the caller's x and y are ignored and the target is
            // capped by the grid's measured size.
            x = Math.min(mForceScrollTo.x, mMVG.getMeasuredWidth());
            y = Math.min(mForceScrollTo.y, mMVG.getMeasuredHeight());
        }
        super.scrollTo(x, y);
    }

    public Integer getSelectedItemPosition() {
        if (mSelectedHandler == null) {
            setChildrenSelectable(true);
        }
        return mSelectedHandler.getSelectedItemPosition();
    }

    public Integer getPressedItemPosition() {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        return mPressedHandler.getPressedItemPosition();
    }

    // move events are swallowed while scrolling is disabled
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return (mScrollingEnabled || e.getAction() != MotionEvent.ACTION_MOVE) && super.dispatchTouchEvent(e);
    }

    @Override
    public void setScrollingEnabled(boolean enabled) {
        // Read by dispatchTouchEvent, which swallows move events while this is false.
        mScrollingEnabled = enabled;
    }

    public void setViewFooter(View view) {
        // Header and footer views are handed to the grid, which places them around its items.
        mMVG.setViewFooter(view);
    }

    public void setViewHeader(View view) {
        mMVG.setViewHeader(view);
    }
}
