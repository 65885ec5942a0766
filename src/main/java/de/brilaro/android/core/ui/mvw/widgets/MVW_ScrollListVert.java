/*
 * A vertical ScrollView hosts a modular list view group that an adapter fills, keeps the group's
 * visible content rectangle in step with the scroll offset, and routes touches to a gesture
 * handler, an optional drag-start listener and, optionally, the children. Child interaction states
 * (pressed, selected, multi-selected, clicked, double-clicked, long-pressed) are attached on
 * demand, each as both a children-state handler on the group and a listener on the gesture
 * handler. Every state but pressed is built on the pressed handler, so enabling any of them
 * enables pressed first. Scrolling can be pinned to a forced point or to a pending item position.
 * The layout listener, onMeasure, onSizeChanged and scrollTo all read these, clamp to the
 * scrollable range, and retry a pending item until its top is known.
 */
package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDDragStartable;
import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.android.core.ui.mvw.modlay.MLListVert;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHSelected;
import de.brilaro.android.core.ui.mvw.views.ExtendedOnGestureListener;
import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.MVBasic;
import de.brilaro.android.core.ui.mvw.views.MVListVert;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

/**
 * Drop in Scrollview that uses a MVListVert to render a simple list of views.
 * You need to provide an adapter to actually fill this list.
 *
 * @param <CustomAdapter>
 */
public class MVW_ScrollListVert<CustomAdapter extends Adapter> extends ScrollView implements
        MVW_BasicScrollList<CustomAdapter>,
        DnDDragStartable {
    /**
     * The hosted group, created once in init through createMVList. Its view group is the only
     * child of this ScrollView.
     */
    private MVBasic<CustomAdapter> mMVG;
    // listeners and handlers
    private MGestureEventHandler mGestureEventHandler;
    /**
     * Null means pressed states are off. The selected, multi-selected, clicked, double-clicked and
     * long-pressed handlers are each constructed with the pressed handler that exists when they
     * are created.
     */
    private MCSHPressed mPressedHandler = null;
    private MCSHSelected mSelectedHandler = null;
    private MCSHMultiSelected mMultiSelectedHandler = null;
    private MCSHClicked mClickedHandler = null;
    private MCSHDoubleClicked mDoubleClickedHandler = null;
    private MCSHLongPressed mLongPressedHandler = null;
    /**
     * Kept here rather than handed to the framework, so onTouchEvent calls it after the gesture
     * handler and ignores its return value.
     */
    private OnTouchListener mOnTouchListener;
    private DnDOnDragStartListener mDragStartListener;

    /**
     * When set, onDraw paints it over the visible viewport before the content.
     */
    private Drawable mFixedBackground;

    // containser for dragging
    private boolean mIsDragging = false;
    /**
     * Horizontal travel in pixels (80dp) past which a move starts a drag.
     */
    private int mDragDistance;
    /**
     * Recorded on ACTION_DOWN while no drag is active, and measured against by shouldStartDrag.
     */
    private float mTouchDownX;
    private float mTouchDownY;

    /**
     * While non-null, scrollTo and setViewRect redirect to this point, clamped to the scrollable
     * range. It is cleared on ACTION_DOWN and by a non-forced item scroll.
     */
    private Point mForceScrollTo;

    /**
     * An item position whose top was not yet known. The layout listener and onMeasure retry it as
     * a forced item scroll.
     */
    private Integer mScrollToItemByPosition;

    /**
     * The group's size at the last measure, null until the first one. onMeasure compares against
     * it to detect a change in content size.
     */
    private Integer mLastMeasuredWidth;
    private Integer mLastMeasuredHeight;
    private boolean mKeepScrollPositionDuringNextMeasure;

    private int mGravity;
    private boolean mInterceptForwardTouchEvents = false;
    private boolean mScrollingEnabled = true;
    protected List<ScrollChangedListener> mOnScrollChangedListeners = new ArrayList<>();

    public MVW_ScrollListVert(Context context) {
        super(context);
        init();
    }

    /**
     * Subclasses override this to supply another group. It runs from the constructor through init,
     * so subclass field initializers have not run yet when it is called.
     */
    protected MVBasic<CustomAdapter> createMVList(Context context) {
        return new MVListVert<>(context);
    }

    private void init() {
        mDragDistance = UIProperties.dipToPix(80);
        mGestureEventHandler = new MGestureEventHandler(getContext());

        mMVG = createMVList(getContext());
        addView(mMVG.getViewGroup());
        // Whenever the group is cleared, the per-child states held by the state handlers are reset
        // with it.
        mMVG.setOnClearListener(() -> mMVG.clearAllChildrenStates());

        mMVG.setOnLayoutListener(new MVBasic.OnLayoutListener() {
            @Override public boolean isLayoutBlocked() {
                // A pending item position wins over a forced point. Returns true only after
                // issuing a scroll, and false when nothing is pending or the forced y already
                // matches.
                if(mScrollToItemByPosition != null) {
                    forceScrollToItemByPosition(mScrollToItemByPosition);
                    return true;
                } else if(mForceScrollTo != null) {
                    // Clamps to the maximum scroll. For example, content 1000 tall in a 400 tall
                    // view with forced y 5000 gives min(5000, 600) = 600. Content narrower than
                    // the view gives max(0, negative) = 0.
                    int x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
                    int y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));

                    // Only y decides. A differing x alone does not scroll or block.
                    if(y != getScrollY()) {
                        scrollTo(x, y);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * This is an overload taking FrameLayout.LayoutParams, so only calls with that static type
     * reach it. It gives the same params to the group and to this view.
     */
    public void setLayoutParams(FrameLayout.LayoutParams params) {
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
        setViewRect(w, h);
    }

    /**
     * Tells the group which content rectangle is visible, at unit scale. It uses the current
     * scroll, or the clamped forced point when one is set and no item scroll is pending.
     */
    private void setViewRect(int w, int h) {

        int x = getScrollX();
        int y = getScrollY();

        if(mScrollToItemByPosition == null && mForceScrollTo != null) {
            x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
            y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
        }

        mMVG.setViewRect(x, y, x + w, y + h, 1.0f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The group is updated only on a real offset change, but every registered listener is
        // notified on every call.
        if(l != oldl || t != oldt) {
            mMVG.setViewRect(l, t, l + getWidth(), t + getHeight(), 1.0f);
        }
        for(ScrollChangedListener listener : mOnScrollChangedListeners) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-syncs the visible rectangle, because the size may be unchanged while the scroll state
        // was set while detached.
        setViewRect(getWidth(), getHeight());
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        mMVG.setGravity(gravity);
    }

    public int getGravity() {
        return mGravity;
    }

    @Override public void setEnabled(boolean enabled) {
        // The group is switched before the framework view, so both agree when onTouchEvent checks
        // isEnabled.
        mMVG.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override public boolean onTouchEvent(MotionEvent ev) {
        // A disabled or hidden list consumes nothing, so no handler, listener or child sees the
        // event.
        if(!isEnabled() || getVisibility() != View.VISIBLE) {
            return false;
        }

        // call the gesture eventhandler
        mGestureEventHandler.onTouchEvent(ev);

        // call ontouchlistener, if any
        if(mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, ev);
        }

        int action = ev.getAction();
        // Up and cancel end any drag and are always handed to the group's view group, as received
        // and whether or not forwarding is enabled.
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsDragging = false;
            mMVG.getViewGroup().dispatchTouchEvent(ev);
        } else {
            if(!mIsDragging) {
                if(action == MotionEvent.ACTION_DOWN) {
                    if(mInterceptForwardTouchEvents) {
                        // Required so that if forwarded touch events to the children do not
                        // reach this view again
                        requestDisallowInterceptTouchEvent(true);
                    }
                    mTouchDownX = ev.getX();
                    mTouchDownY = ev.getY();
                    // A new touch releases any forced point, so the user's own scrolling is no
                    // longer redirected.
                    mForceScrollTo = null;
                }

                // check if theres maybe a ondargstartlistener for this
                if(mDragStartListener != null && shouldStartDrag(ev)) {
                    if(!mIsDragging) {
                        mDragStartListener.startAsDrag(ev);
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                    }
                    mIsDragging = true;
                }
            }
        }


        if(!mIsDragging) {
            // On this one API level, the framework handler is wrapped and an
            // IllegalArgumentException from it is dropped. Other levels call it directly.
            if(API.getSdkVersion() == Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    super.onTouchEvent(ev);
                } catch(IllegalArgumentException e) {
                    // ignored
                }
            } else {
                super.onTouchEvent(ev);
            }

            // The copy is shifted into content coordinates. For example, with scrollY 300 a touch
            // at y 50 reaches the children at y 350. The copy is recycled here, and the caller's
            // event is left untouched. Up and cancel were already dispatched above.
            if(mInterceptForwardTouchEvents) {
                if(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    int x = getScrollX();
                    int y = getScrollY();

                    MotionEvent copy = MotionEvent.obtain(ev);
                    copy.offsetLocation(x, y);
                    mMVG.getViewGroup().dispatchTouchEvent(copy);
                    copy.recycle();
                }
            }
        }
        // Every event that passes the enabled and visible check is reported as consumed, including
        // those during a drag.
        return true;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Take over all touch events while they are forwarded to the children manually
        return mInterceptForwardTouchEvents;
    }

    /**
     * Pressed-flag setzen.
     *
     * @param doit
     */
    public void setChildrenPressable(boolean doit) {
        // Enabling is idempotent. Disabling removes only the pressed handler, and handlers already
        // built on it keep the instance they were given.
        if(doit) {
            if(mPressedHandler == null) {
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

    public void setChildrenSelectable(boolean doit) {
        // Runs even when disabling, so calling this with false still leaves pressed states on.
        if(mPressedHandler == null) { // selected needs pressable states, too
            setChildrenPressable(true);
        }
        if(doit) {
            if(mSelectedHandler == null) {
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

    public void setChildrenMultiSelectable(boolean doit) {
        if(mPressedHandler == null) { // selected needs pressable states, too
            setChildrenPressable(true);
        }
        if(doit) {
            if(mMultiSelectedHandler == null) {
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

    @Override public void setChildrenClickable(boolean doit) {
        if(mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if(doit) {
            if(mClickedHandler == null) {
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

    @Override public void setChildrenDoubleClickable(boolean doit) {
        if(mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if(doit) {
            if(mDoubleClickedHandler == null) {
                // Unlike the others, this handler gets no group and is registered as a double-tap
                // listener instead of a gesture listener.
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

    @Override public void setChildrenLongPressable(boolean doit) {
        if(mPressedHandler == null) {
            setChildrenPressable(true);
        }
        if(doit) {
            if(mLongPressedHandler == null) {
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

    /**
     * These getters enable the state as a side effect, so reading the pressed view turns pressed
     * handling on.
     */
    @Override
    public View getPressedView() {
        if(mPressedHandler == null) {
            setChildrenPressable(true);
        }
        return mPressedHandler.getPressedView();
    }

    @Override public View getLastPressedView() {
        if(mPressedHandler == null) {
            setChildrenPressable(true);
        }
        return mPressedHandler.getLastPressedView();
    }

    public View getSelectedView() {
        if(mSelectedHandler == null) {
            setChildrenSelectable(true);
        }
        return mSelectedHandler.getSelectedView();
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    @Override public void registerOnDragStartListener(DnDOnDragStartListener listener) {
        mDragStartListener = listener;
    }

    @Override public void unRegisterOnDragStartListener(DnDOnDragStartListener listener) {
        if(listener == mDragStartListener) {
            mDragStartListener = null;
        }
    }

    @Override public MCSHPressed getPressedHandler() {
        if(mPressedHandler == null) {
            setChildrenPressable(true);
        }
        return mPressedHandler;
    }

    public MCSHSelected getSelectedHandler() {
        if(mSelectedHandler == null) {
            setChildrenSelectable(true);
        }
        return mSelectedHandler;
    }

    /**
     * Unlike the other handler getters, this one does not create the handler and returns null
     * while multi-select is off.
     */
    public MCSHMultiSelected getMultiSelectedHandler() {
        return mMultiSelectedHandler;
    }

    @Override public MCSHClicked getClickedHandler() {
        if(mClickedHandler == null) {
            setChildrenClickable(true);
        }
        return mClickedHandler;
    }

    @Override public MCSHDoubleClicked getDoubleClickedHandler() {
        if(mDoubleClickedHandler == null) {
            setChildrenDoubleClickable(true);
        }
        return mDoubleClickedHandler;
    }

    @Override public MCSHLongPressed getLongPressedHandler() {
        if(mLongPressedHandler == null) {
            setChildrenLongPressable(true);
        }
        return mLongPressedHandler;
    }

    public void scrollToItemByPosition(int position, boolean smoothScroll) {
        scrollToItemByPosition(position, false, smoothScroll);
    }

    /**
     * Finds the item's top from its live view if one exists, otherwise from the current layout,
     * which must be an MLListVert for the cast. If neither yields a top, it stores the position
     * and returns. A forced scroll only records the point, and the layout listener applies it
     * later.
     */
    private void scrollToItemByPosition(int position, boolean forceScroll, boolean smoothScroll) {
        Integer viewId = mMVG.getViewIdByItemPosition(position);
        View view = null;
        if(viewId != null) {
            view = mMVG.findViewById(viewId);
        }
        // Cleared before the lookup, so a success drops any earlier pending request and a failure
        // stores this one again.
        mScrollToItemByPosition = null;
        int top;

        if(view != null) {
            top = view.getTop();
        } else {
            MLListVert lvert = (MLListVert)mMVG.getLayoutCurrent();
            Optional<Integer> optTop = lvert.getSpecificItemTop(position);
            if(!optTop.isPresent()) {
                // item not laid out yet, retry on next layout
                mScrollToItemByPosition = position;
                return;
            }
            if(position == 0) {
                // Only for the first item reached through the layout, the group's top padding is
                // subtracted so the padding scrolls into view. For example, padding 16 with top 16
                // scrolls to 0.
                top = optTop.get() - getPaddingLayoutTop();
            } else {
                top = optTop.get();
            }
        }

        // A plain scroll drops any pin, because otherwise scrollTo would redirect it to the old
        // forced point.
        if(!forceScroll)
            mForceScrollTo = null;
        if(forceScroll) {
            forceScrollTo(0, top);
        } else if(smoothScroll) {
            smoothScrollTo(0, top);
        } else {
            scrollTo(0, top);
        }
    }

    @Override
    public void scrollToEndNextOnLayout() {
        // Uses the full content height. Every consumer clamps it, so it lands on the maximum
        // scroll once the layout has measured.
        mForceScrollTo = new Point(0, mMVG.getMeasuredHeight());
    }

    @Override
    public CustomAdapter getAdapter() {
        return mMVG.getAdapter();
    }

    @Override
    public void setAdapter(CustomAdapter adapter) {
        mMVG.setAdapter(adapter);
        invalidate();
    }

    /**
     * Check if this touch event traverse the list for a certain threshold, if yes return true
     *
     * @param touchEvent
     * @return
     */
    protected boolean shouldStartDrag(MotionEvent touchEvent) {
        // check if walking the dragdistance
        float xCurr = touchEvent.getX();
        // Only horizontal travel counts, since vertical movement is scrolling. With a distance of
        // 160 and a down at x 100, x 261 starts a drag and x 260 does not.
        return Math.abs(mTouchDownX - xCurr) > mDragDistance;
    }

    protected float getTouchDownX() {
        return mTouchDownX;
    }

    protected float getTouchDownY() {
        return mTouchDownY;
    }

    @Override public void forceScrollToItemByPosition(int position) {
        scrollToItemByPosition(position, true, false);
    }

    public void setOnNewAdapterListener(MVBasic.OnNewAdapterListener newAdapterListener) {
        mMVG.setOnNewAdapterListener(newAdapterListener);
    }

    @Override protected void onDraw(Canvas canvas) {
        if(mFixedBackground != null) {
            // Draws over exactly the visible area. For example, with intrinsic height 100 and
            // scrollY 250, offset 50 sets bounds 50..h+50. The translation of 200, a whole
            // multiple of the tile, puts them at content y 250..250+h.
            int y = getScrollY();
            int h = getMeasuredHeight();

            /*
             * Offset of the scroll position within one tile of the background.
             */
            int offset = y % mFixedBackground.getIntrinsicHeight();
            mFixedBackground.setBounds(0, offset, getMeasuredWidth(), h + offset);
            canvas.save();
            /*
             * we need to translate back to the upper left corner of the current bounds
             */
            canvas.translate(0, y - offset);
            mFixedBackground.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public void setFixedBackground(Drawable d) {
        // A ViewGroup skips onDraw by default. Without this line the fixed background would never
        // be painted.
        setWillNotDraw(false);
        mFixedBackground = d;
    }

    public Drawable getFixedBackground() {return mFixedBackground; }

    /**
     * Only records the point. Nothing moves until the next scrollTo, layout pass or size change
     * reads it.
     */
    public void forceScrollTo(int x, int y) {
        mForceScrollTo = new Point(x, y);
    }

    /**
     * While a forced point is set, every scroll request, including the framework's own, is
     * redirected to that clamped point. The point is cleared on a new ACTION_DOWN or a
     * non-forced scroll to an item.
     */
    @Override public void scrollTo(int x, int y) {
        if(mForceScrollTo != null) {
            // Any caller's coordinates, including the framework's own during flings, are replaced
            // while a point is pinned.
            x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
            y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
        }
        super.scrollTo(x, y);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first measure only records the group's size. Later measures act only when that size
        // has changed.
        if(mLastMeasuredWidth != null && mLastMeasuredHeight != null) {
            boolean relayout = mLastMeasuredWidth != mMVG.getMeasuredWidth();
            relayout = relayout || mLastMeasuredHeight != mMVG.getMeasuredHeight();
            if(relayout) {
                // With the keep flag set, the first size change cancels the current touch through
                // a synthetic ACTION_CANCEL and moves the scroll by the size delta. For example,
                // height 1000 to 1200 at scrollY 300 pins to 500. A pending item position takes
                // priority over the delta.
                if(mKeepScrollPositionDuringNextMeasure) {
                    mKeepScrollPositionDuringNextMeasure = false;
                    int widthDelta = mMVG.getMeasuredWidth() - mLastMeasuredWidth;
                    int heightDelta = mMVG.getMeasuredHeight() - mLastMeasuredHeight;

                    MotionEvent cancelEv = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                                              SystemClock.uptimeMillis(),
                                                              MotionEvent.ACTION_CANCEL,
                                                              0, 0, 0);
                    dispatchTouchEvent(cancelEv);

                    if(mScrollToItemByPosition != null) {
                        forceScrollToItemByPosition(mScrollToItemByPosition);
                    } else {
                        forceScrollTo(getScrollX() + widthDelta, getScrollY() + heightDelta);
                    }
                } else {
                    if(mScrollToItemByPosition != null) {
                        forceScrollToItemByPosition(mScrollToItemByPosition);
                    }
                }
                mLastMeasuredWidth = mMVG.getMeasuredWidth();
                mLastMeasuredHeight = mMVG.getMeasuredHeight();
                // After recording the new size, the visible rectangle is recomputed so the group
                // lays out against the new or forced offset.
                setViewRect(getMeasuredWidth(), getMeasuredHeight());
            }
        } else {
            mLastMeasuredWidth = mMVG.getMeasuredWidth();
            mLastMeasuredHeight = mMVG.getMeasuredHeight();
        }
    }

    public void setInterceptForwardTouchEvents(boolean intercept) {
        mInterceptForwardTouchEvents = intercept;
    }

    public void setPaddingLayout(int left, int top, int right, int bottom) {
        // Padding goes on the group's view group, not on this ScrollView. The getPaddingLayout
        // getters below read it back from there.
        getModview().getViewGroup().setPadding(left, top, right, bottom);
    }

    public boolean isInterceptForwardTouchEvents() {
        return mInterceptForwardTouchEvents;
    }

    public boolean isChildrenMultiSelectableEnabled() {
        return mMultiSelectedHandler != null;
    }

    public void registerGestureListener(ExtendedOnGestureListener listener) {
        mGestureEventHandler.registerGestureListener(listener);
    }

    public void addOnScrollChangedListener(ScrollChangedListener listener) {
        mOnScrollChangedListeners.add(listener);
    }

    public void removeScrollChangedListener(ScrollChangedListener listener) {
        mOnScrollChangedListeners.remove(listener);
    }

    public void clearScrollChangedListeners() {
        mOnScrollChangedListeners.clear();
    }

    public void forceScrollToStart() {
        forceScrollTo(0, 0);
    }

    public void scrollToEndSmoothly() {
        // Targets the full content height and leaves the bound to the ScrollView's own smooth
        // scroll.
        smoothScrollTo(0, mMVG.getMeasuredHeight());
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

    public Integer getSelectedItemPosition() {
        if(mSelectedHandler == null) {
            setChildrenSelectable(true);
        }
        return mSelectedHandler.getSelectedItemPosition();
    }

    public Integer getPressedItemPosition() {
        if(mPressedHandler == null) {
            setChildrenPressable(true);
        }
        return mPressedHandler.getPressedItemPosition();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrolling off, only ACTION_MOVE is dropped, before this view or any child sees it.
        // Down and up still pass, so taps and presses keep working.
        if(mScrollingEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            if(ev.getAction() == MotionEvent.ACTION_MOVE) {
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
    }

    @Override public void setScrollingEnabled(boolean enabled) {
        mScrollingEnabled = enabled;
    }

    @Override public View getThis() {
        return this;
    }
}
