/*
 * A horizontally scrolling grid widget that hosts the view group of an MVGridHorzFixedSize inside
 * a container that centres it vertically. It keeps that modular view's visible rectangle in step
 * with this view's scroll offset and size. Touches go first to a gesture handler, then to an
 * optional touch listener, then to drag-start detection, and finally to the framework scroll
 * handling. Child state handlers (pressed, selected, clicked and so on) are created lazily, and
 * every handler except pressed is built on the pressed handler, so enabling any of them creates
 * the pressed handler first. Scroll targets that cannot be applied yet are stored in
 * mForceScrollTo or mScrollToItemByPosition and applied later from the layout callback,
 * onSizeChanged and scrollTo; a touch down cancels the stored pixel target.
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
import android.widget.HorizontalScrollView;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDDragStartable;
import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.android.core.ui.mvw.modlay.MLGridHorzFixedSize;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHSelected;
import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.MVBasic;
import de.brilaro.android.core.ui.mvw.views.MVGridHorzFixedSize;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

public class MVW_GridHorzFixedSize extends HorizontalScrollView implements MVW_BasicScrollList, DnDDragStartable {

    /**
     * Notified on every onScrollChanged call, after the content's view rect has been updated, even
     * when the position did not actually change.
     */
    protected List<ScrollChangedListener> mOnScrollChangedListeners = new ArrayList<ScrollChangedListener>();
    /**
     * Created in init and the only content of this scroll view (wrapped in ViewCenter); adapter,
     * gravity, padding and row settings are delegated to it.
     */
    private MVGridHorzFixedSize mMVG;

    /**
     * Each handler stays null until it is enabled; the view and position getters further down
     * enable the handler they need as a side effect.
     */
    private MCSHPressed mPressedHandler = null;
    private MCSHSelected mSelectedHandler = null;
    private MCSHMultiSelected mMultiSelectedHandler = null;
    private MCSHClicked mClickedHandler = null;
    private MCSHDoubleClicked mDoubleClickedHandler = null;
    private MCSHLongPressed mLongPressedHandler = null;

    private OnTouchListener mOnTouchListener;

    private DnDOnDragStartListener mDragStartListener;
    /**
     * Recorded on ACTION_DOWN; shouldStartDrag compares only the Y value with the current event.
     */
    private float mTouchDownX, mTouchDownY;
    /**
     * Drag distance in pixels, before startAsDrag() will be called
     */
    private int mDragDistance;
    /**
     * Set once a drag has started and cleared on ACTION_UP or ACTION_CANCEL; while it is set,
     * super.onTouchEvent is skipped so the scroll view stops scrolling with the finger.
     */
    private boolean mIsDragging = false;
    /**
     * When true, each touch down asks the ancestors not to intercept the rest of the gesture.
     */
    private boolean mInterceptForwardTouchEvents = false;

    /**
     * Configurable by the user for a continuously scrolled background
     */
    private Drawable mFixedBackground;
    /**
     * Pending pixel scroll target. It stays set until a touch down or a non-forced item scroll
     * clears it, and while it is set every scrollTo call is redirected to it.
     */
    private Point mForceScrollTo;

    /**
     * Item whose left edge could not be resolved yet; isLayoutBlocked retries it on every layout
     * check until it resolves.
     */
    private Integer mScrollToItemByPosition;
    /**
     * Read by ViewCenter.onMeasure: FILL_VERTICAL measures the content at exactly the full height
     * instead of at most the full height.
     */
    private int mGravity;
    /**
     * Checked in dispatchTouchEvent, where it drops move events when false.
     */
    private boolean mScrollingEnabled = true;

    /**
     * Receives all touch events and dispatches them to the registered state handlers.
     */
    private MGestureEventHandler mGestureEventHandler;


    public MVW_GridHorzFixedSize(Context context) {
        super(context);
        init();
    }


    private void init() {
        // Drag threshold is 80 dp converted to pixels; subclasses may change it through
        // setDragDistance.
        mDragDistance = UIProperties.dipToPix(80.0f);
        mGestureEventHandler = new MGestureEventHandler(getContext());
        mMVG = new MVGridHorzFixedSize(getContext());


        // HorizontalScrollView takes a single direct child, so the content is wrapped in
        // ViewCenter, which also centres it vertically.
        this.addView(new ViewCenter(mMVG.getViewGroup()));

        mMVG.setOnClearListener(() -> {
            mMVG.clearAllChildrenStates();
        });

        // observe for layout
        mMVG.setOnLayoutListener(new MVBasic.OnLayoutListener() {
            @Override
            public boolean isLayoutBlocked() {
                // An unresolved item scroll takes priority over a pixel target.
                // forceScrollToItemByPosition clears the field and either stores a pixel target or
                // puts the item back for the next check.
                if (mScrollToItemByPosition != null) {
                    forceScrollToItemByPosition(mScrollToItemByPosition);
                    return true;
                } else if (mForceScrollTo != null) {
                    // The target is limited to the scroll range. For example, with content 1000
                    // wide and viewport 400, Integer.MAX_VALUE becomes 600; with content 300 wide
                    // the range is max(0, -100) = 0, so it becomes 0.
                    int sx = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
                    int sy = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
                    // Only a difference in x triggers the scroll; a target that differs only in y
                    // leaves the layout unblocked.
                    if (sx != getScrollX()) {
                        // This goes through the scrollTo override below, which substitutes
                        // mForceScrollTo again and clamps it only to the content size.
                        scrollTo(sx, sy);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setDesiredRowsCountAndAspectRatio(int desiredRowsCount, float width2Height) {
        mMVG.setDesiredRowsCountAndAspectRatio(desiredRowsCount, width2Height);
    }

    /**
     * This is an overload, not an override of setLayoutParams(ViewGroup.LayoutParams). Callers
     * must use a FrameLayout.LayoutParams static type to have the same params applied to both the
     * content and this view.
     */
    public void setLayoutParams(FrameLayout.LayoutParams data) {
        mMVG.setLayoutParams(data);
        super.setLayoutParams(data);
    }

    public void setPaddingBetweenChildren(int pix) {
        mMVG.setPaddingBetweenChildren(pix);
    }

    public int getPaddingBetweenChildren() {
        return mMVG.getPaddingBetweenChildren();
    }

    @Override
    public ModularViewGroup getModview() {
        return this.mMVG;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a pending forced scroll position takes precedence over the current scroll position on resizes
        int sx = getScrollX();
        int sy = getScrollY();
        // A pending item scroll has no pixel target yet, so the current offset is kept. Otherwise
        // a pending pixel target replaces it, clamped to the scroll range as in isLayoutBlocked.
        if (mScrollToItemByPosition == null) {
            if (mForceScrollTo != null) {
                sx = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
                sy = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
            }
        }
        // The content is told that its visible area is the new w by h viewport at the chosen
        // offset.
        mMVG.setViewRect(sx, sy, sx + w, sy + h, 1.0f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // only if we have really changed our position
        if (l != oldl || t != oldt) {
            mMVG.setViewRect(l, t, l + getWidth(), t + getHeight(), 1.0f);
        }
        for (ScrollChangedListener currentListener : mOnScrollChangedListeners) {
            currentListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setGravity(int gravity) {
        mMVG.setGravity(gravity);
        mGravity = gravity;
    }

    @Override
    public void setEnabled(boolean b) {
        // The content's enabled state is kept equal to this view's.
        mMVG.setEnabled(b);
        super.setEnabled(b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false here leaves the event unconsumed, so the gesture handler and children
        // never see it.
        if (!isEnabled() || getVisibility() != VISIBLE) {
            return false;
        }
        // let the gesture handler see every event first
        mGestureEventHandler.onTouchEvent(event);

        // The listener's return value is ignored; it cannot stop the handling below.
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, event);
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsDragging = false;
        } else if (!mIsDragging) {

            if (action == MotionEvent.ACTION_DOWN) {
                if (mInterceptForwardTouchEvents) {
                    requestDisallowInterceptTouchEvent(true);
                }
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                // A new touch cancels any pending forced scroll so it cannot override the user's
                // own scrolling.
                mForceScrollTo = null;
            }

            // Once the drag threshold is passed, the listener starts the drag. The same event is
            // rewritten to ACTION_CANCEL and handed to the superclass so it ends its own scroll
            // gesture. The local action still holds the original value, so the code below uses the
            // original action.
            if (mDragStartListener != null && shouldStartDrag(event)) {
                if (!mIsDragging) {
                    mDragStartListener.startAsDrag(event);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                }
                mIsDragging = true;
            }
        }


        // forward up/cancel to the children so they can release their pressed state
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Up and cancel also reach the content directly, even during a drag, so its children
            // can clear their pressed state.
            mMVG.getViewGroup().dispatchTouchEvent(event);
        }
        // During a drag the superclass gets no further events, having already received the
        // synthetic cancel.
        if (!mIsDragging) {
            if (API.getSdkVersion() == 16) {
                try {
                    super.onTouchEvent(event);
                } catch (IllegalArgumentException e) {
                    // the framework may throw here on API 16, ignore it
                }

            } else {
                super.onTouchEvent(event);
            }

        }
        // The event is always reported as consumed once the view is enabled and visible.
        return true;
    }

    /**
     * Enabling is idempotent and keeps an existing handler. Disabling unregisters the handler from
     * both the content and the gesture handler and drops it.
     */
    public void setChildrenPressable(boolean enabled) {
        if (enabled) {
            if (mPressedHandler == null) {
                mPressedHandler = new MCSHPressed(mMVG);
                mMVG.addChildrenStateHandler(mPressedHandler);
                mGestureEventHandler.registerGestureListener(mPressedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(mPressedHandler);
            mGestureEventHandler.unregisterGestureListener(mPressedHandler);
            mPressedHandler = null;
        }
    }

    public void setChildrenSelectable(boolean enabled) {
        // The selected handler is built on the pressed handler, so the pressed handler is created
        // even when this call disables selection.
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (enabled) {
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

    public void setChildrenMultiSelectable(boolean enabled) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (enabled) {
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
    public void setChildrenClickable(boolean enabled) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (enabled) {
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
    public void setChildrenDoubleClickable(boolean enabled) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (enabled) {
            if (mDoubleClickedHandler == null) {
                // Unlike the other handlers, this one receives only the pressed handler, and it is
                // registered as a double-tap listener rather than a gesture listener.
                mDoubleClickedHandler = new MCSHDoubleClicked(mPressedHandler);
                mMVG.addChildrenStateHandler(this.mDoubleClickedHandler);
                mGestureEventHandler.registerDoubleTabListener(this.mDoubleClickedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(this.mDoubleClickedHandler);
            mGestureEventHandler.unregisterDoubleTabListener(this.mDoubleClickedHandler);
            mDoubleClickedHandler = null;
        }
    }

    @Override
    public void setChildrenLongPressable(boolean enabled) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if (enabled) {
            if (mLongPressedHandler == null) {
                mLongPressedHandler = new MCSHLongPressed(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(this.mLongPressedHandler);
                mGestureEventHandler.registerGestureListener(this.mLongPressedHandler);
            }
        } else {
            mMVG.removeChildrenStateHandler(this.mLongPressedHandler);
            mGestureEventHandler.unregisterGestureListener(this.mLongPressedHandler);
            mLongPressedHandler = null;
        }
    }

    @Override
    public View getPressedView() {
        // Calling this getter enables pressing as a side effect, which registers the pressed
        // handler with the gesture handler.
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
        // Enables selection as a side effect, which in turn enables pressing.
        if (this.mSelectedHandler == null) {
            setChildrenSelectable(true);
        }
        return this.mSelectedHandler.getSelectedView();
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The listener is kept here instead of being passed to View, so onTouchEvent calls it
        // after the gesture handler and it cannot suppress the widget's own handling.
        this.mOnTouchListener = listener;
    }

    @Override
    public void registerOnDragStartListener(DnDOnDragStartListener listener) {
        // Only one drag listener is kept; registering a new one replaces the previous one.
        mDragStartListener = listener;
    }

    @Override
    public void unRegisterOnDragStartListener(DnDOnDragStartListener listener) {
        if (listener == mDragStartListener) {
            mDragStartListener = null;
        }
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
        return mClickedHandler;
    }

    @Override
    public MCSHDoubleClicked getDoubleClickedHandler() {
        return mDoubleClickedHandler;
    }

    @Override
    public MCSHLongPressed getLongPressedHandler() {
        return mLongPressedHandler;
    }


    @Override
    public void forceScrollToItemByPosition(int itemPos) {
        // With force set, no scroll happens now; the target is stored and applied on the next
        // layout check or size change.
        scrollToItemByPosition(itemPos, true, false);
    }

    /**
     * The item's left edge is taken from its existing child view if there is one, otherwise from
     * the layout's computed position. If neither is known, the item is stored and later retried
     * through forceScrollToItemByPosition, so a retry is always forced, whatever force and smooth
     * were.
     */
    public void scrollToItemByPosition(int itemPos, boolean force, boolean smooth) {
        Integer viewId = mMVG.getViewIdByItemPosition(itemPos);
        View v = null;
        if (viewId != null) {
            v = mMVG.findViewById(viewId);
        }
        // Cleared before resolving so that a successful resolution ends any retries from
        // isLayoutBlocked.
        mScrollToItemByPosition = null;
        int left;
        if (v != null) {
            // ViewCenter places the content at x = 0, so a child's left inside the content equals
            // the scroll offset that brings it to the left edge.
            left = v.getLeft();
        } else {
            // no such view yet, so ask the layout for the item position
            MLGridHorzFixedSize lay = (MLGridHorzFixedSize) mMVG.getLayoutCurrent();
            Optional<Integer> opLeft = lay.getSpecificItemLeft(itemPos);
            if (!opLeft.isPresent()) {
                // retry on the next layout pass
                mScrollToItemByPosition = itemPos;
                return;
            }
            left = opLeft.get();
        }
        // A non-forced scroll drops the pending target; otherwise the scrollTo override would
        // redirect this scroll back to it.
        if (!force)
            mForceScrollTo = null;
        if (force) {
            // Vertical position is always 0 for item scrolls.
            forceScrollTo(left, 0);
        } else if (smooth) {
            smoothScrollTo(left, 0);
        } else {
            scrollTo(left, 0);
        }

    }

    @Override
    public Adapter getAdapter() {
        return mMVG.getAdapter();
    }

    @Override
    public void setAdapter(Adapter mAdapter) {
        this.mMVG.setAdapter(mAdapter);
    }

    public void setOnNewAdapterListener(MVBasic.OnNewAdapterListener changeListener) {
        mMVG.setOnNewAdapterListener(changeListener);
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
     * Only vertical movement counts, since horizontal movement is scrolling. For example, with a
     * distance of 200 px, a touch down at y 300 and a current y of 90 differ by 210, so a drag
     * starts; any y above the view's top also starts one.
     */
    protected boolean shouldStartDrag(MotionEvent evt) {
        return evt.getY() < 0 || Math.abs(mTouchDownY - evt.getY()) > mDragDistance;
    }

    @Override
    public void scrollToEndNextOnLayout() {
        // Integer.MAX_VALUE is reduced to the last valid offset by the clamp in isLayoutBlocked or
        // onSizeChanged.
        mForceScrollTo = new Point(Integer.MAX_VALUE, 0);
    }

    // wraps the content view and centers it vertically
    private class ViewCenter extends ViewGroup {
        private final View mViewContent;

        public ViewCenter(View view) {
            super(view.getContext());
            mViewContent = view;
            this.addView(view);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int selfW = getMeasuredWidth();
            int selfH = getMeasuredHeight();

            int childX = 0;
            int childY = 0;
            // The content is centred within the measured height. For example, a height of 500 and
            // content of 300 give childY = 250 - 150 = 100. onMeasure never makes this view
            // shorter than the content, so childY is never negative.
            childY = (selfH / 2) - (mViewContent.getMeasuredHeight() / 2);

            mViewContent.layout(childX, childY, childX + mViewContent.getMeasuredWidth(), childY + mViewContent.getMeasuredHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);


            // AT_MOST lets the content be shorter than the available height so it can be centred;
            // FILL_VERTICAL forces it to the full height.
            int childHeightMode = MeasureSpec.AT_MOST;
            if (mGravity == Gravity.FILL_VERTICAL) {
                childHeightMode = MeasureSpec.EXACTLY;
            }

            // the width spec is passed through unchanged, the content is scrolled horizontally
            mViewContent.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, childHeightMode));

            int w, h;
            // Unless the width is exact, this container takes the content's own width, so the
            // scroll range follows the content.
            if (widthMode != MeasureSpec.EXACTLY) {
                w = mViewContent.getMeasuredWidth();
            } else {
                w = maxWidth;
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                h = mViewContent.getMeasuredHeight();
            } else {
                // With an exact height spec, the container still grows to the content height if
                // the content measured taller.
                h = Math.max(maxHeight, mViewContent.getMeasuredHeight());
            }

            this.setMeasuredDimension(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, at scrollX 250 with an intrinsic width of 100, offset is 50. The bounds
        // become 50 to width + 50 and the canvas is shifted by 200, so the drawable covers content
        // x 250 to 250 + width, which is exactly the visible area.
        if (mFixedBackground != null) {
            int h = getMeasuredWidth();
            int scrolly = getScrollX();
            int offset = scrolly % mFixedBackground.getIntrinsicWidth();

            mFixedBackground.setBounds(offset, 0, h + offset, getMeasuredHeight());
            canvas.save();

            canvas.translate(scrolly - offset, 0);
            mFixedBackground.draw(canvas);

            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public void setFixedBackground(Drawable background) {
        // A ViewGroup skips onDraw by default, so drawing is switched on for the background to be
        // painted.
        this.setWillNotDraw(false);
        mFixedBackground = background;
    }

    public Drawable getFixedBackground() {
        return mFixedBackground;
    }

    public void forceScrollTo(int targetX, int targetY) {
        // The target is only stored; it is applied on the next layout check, size change or
        // scrollTo call.
        mForceScrollTo = new Point(targetX, targetY);
    }

    /**
     * These padding getters read from the inner content view group, not from this scroll view.
     */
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

    public void setInterceptForwardTouchEvents(boolean enabled) {
        mInterceptForwardTouchEvents = enabled;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While a target is pending, any requested position is replaced by it. Here the target is
        // clamped only to the content's measured size, not to the viewport-adjusted range used in
        // isLayoutBlocked.
        if (mForceScrollTo != null) {
            x = Math.min(mForceScrollTo.x, mMVG.getMeasuredWidth());
            y = Math.min(mForceScrollTo.y, mMVG.getMeasuredHeight());
        }
        super.scrollTo(x, y);
    }

    public Integer getSelectedItemPosition() {
        if (mSelectedHandler == null) {
            setChildrenSelectable(true);
        }
        // Enables selection, and with it pressing, as a side effect.
        return mSelectedHandler.getSelectedItemPosition();
    }

    public Integer getPressedItemPosition() {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }
        // Enables pressing as a side effect.
        return mPressedHandler.getPressedItemPosition();

    }

    @Override
    public View getThis() {
        return this;
    }

    public int getGravity() {
        return 0;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false makes children show their pressed state immediately instead of after the
        // scroll container's usual delay.
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ignore move events, do not start the scroll state
        if (!mScrollingEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Down, up and cancel still pass, so taps and pressed states keep working while
            // scrolling is disabled.
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void setScrollingEnabled(boolean enabled) {
        mScrollingEnabled = enabled;
    }


}
