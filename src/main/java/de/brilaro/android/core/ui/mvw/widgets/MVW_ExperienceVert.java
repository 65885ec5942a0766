/*
 * A vertical ScrollView that hosts one modular view group and keeps that group's visible rectangle
 * in step with the scroll offset and the view size. Every touch event goes first to a gesture
 * handler, then either starts a drag-and-drop after enough horizontal movement or goes to the
 * ScrollView's own scrolling. Child interaction states are handler objects created on demand,
 * attached to the group and registered with the gesture handler; every handler except the pressed
 * one is built with the pressed handler, so each setter creates that one first. Scrolls to an item
 * or a point can be deferred in two fields that the layout listener consumes while holding off
 * layout.
 */
package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDDragStartable;
import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.android.core.ui.mvw.modlay.MLExperienceVert;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHSelected;
import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.MVBasic;
import de.brilaro.android.core.ui.mvw.views.MVExperienceVert;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

/**
 * A vertical, modular scroll view.
 *
 * @param <CustomAdapter>
 */
public class MVW_ExperienceVert<CustomAdapter extends Adapter> extends ScrollView
        implements MVW_BasicScrollList<CustomAdapter>,
        DnDDragStartable {
    /**
     * Null while pressing is off; created by setChildrenPressable(true) and then passed to the
     * constructors of the other state handlers.
     */
    private MCSHPressed mPressedHandler = null;
    /**
     * The only child of this ScrollView, added in init; every setter and getter that touches the
     * group needs init to have run.
     */
    private MVExperienceVert<CustomAdapter> mMVG;
    /**
     * Kept here instead of being handed to super, so onTouchEvent calls it itself for every event
     * that passes the enabled and visible check.
     */
    private OnTouchListener mOnTouchListener;
    private MCSHSelected mSelectedHandler = null;
    private MCSHMultiSelected mMultiSelectedHandler = null;
    private MCSHClicked mClickedHandler = null;
    private MCSHDoubleClicked mDoubleClickedHandler = null;
    private MCSHLongPressed mLongPressedHandler = null;
    /**
     * Sees every accepted touch event, even during a drag, and forwards recognised gestures to the
     * registered state handlers.
     */
    private MGestureEventHandler mGestureEventHandler;
    private DnDOnDragStartListener mDragStartListener;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Horizontal distance in pixels from the down point beyond which shouldStartDrag reports a
     * drag.
     */
    private int mDragDistance;
    /**
     * Set once a drag has started and cleared on ACTION_UP or ACTION_CANCEL; while set, the
     * ScrollView superclass gets no further touch events.
     */
    private boolean mIsDragging = false;
    private boolean mInterceptForwardTouchEvents = false;
    /**
     * When false, dispatchTouchEvent drops move events, so the list cannot be dragged to scroll.
     */
    private boolean mScrollingEnabled = true;
    /**
     * Target of a pending forced scroll; cleared on touch down or a non-forced scroll to an item.
     */
    private Point mForceScrollTo;
    /**
     * Position of an item whose top could not be resolved yet; while non-null, each layout pass
     * retries the scroll and stays blocked.
     */
    private Integer mScrollToItemByPosition;
    /**
     * Tiled background drawn by onDraw beneath the content, aligned to the scroll offset.
     */
    private Drawable mFixedBackground;
    /**
     * Each listener is called from onScrollChanged after the group's view rect has been updated.
     */
    protected List<ScrollChangedListener> mOnScrollChangedListeners = new ArrayList<ScrollChangedListener>();

    /**
     * This is the only constructor, and it runs init before any setter can reach the group.
     */
    public MVW_ExperienceVert(Context context) {
        super(context);
        init();
    }

    private void init() {


        // 80 dip converted to pixels, so the drag threshold scales with screen density.
        mDragDistance = UIProperties.dipToPix(80f);

        mGestureEventHandler = new MGestureEventHandler(getContext());

        mMVG = new MVExperienceVert(this.getContext());

        // The group's view group becomes the single scrolling child of this ScrollView.
        addView(mMVG.getViewGroup());

        // When the group reports a clear, every child state is reset.
        mMVG.setOnClearListener(() -> MVW_ExperienceVert.this.mMVG.clearAllChildrenStates());

        /**
         * Implements the method to block the layout until a scroll to item has happened.
         */
        mMVG.setOnLayoutListener(new MVBasic.OnLayoutListener() {
            // Returning true holds off the layout while a pending scroll is applied. For a pending
            // item position the scroll is retried; that call either resolves the top and turns it
            // into a forced target, or stores the position again, and layout is blocked in both
            // cases.
            @Override
            public boolean isLayoutBlocked() {
                if (mScrollToItemByPosition != null) {
                    forceScrollToItemByPosition(mScrollToItemByPosition);
                    return true;
                } else if (mForceScrollTo != null) {
                    // The forced target is clamped to the largest valid offset. For example,
                    // scrollToEndNextOnLayout sets y to Integer.MAX_VALUE; with content 2000 px
                    // high and a viewport of 800 px, y becomes 1200. Content shorter than the
                    // viewport gives 0.
                    int x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
                    int y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
                    // Only the vertical offset is compared. Once it matches, layout goes ahead,
                    // but the forced target stays set until a touch down or a non-forced item
                    // scroll clears it.
                    if (y != getScrollY()) {
                        scrollTo(x, y);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * This is an overload for FrameLayout.LayoutParams, not an override. The same params object is
     * given to the group and to this view.
     */
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        mMVG.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    /**
     * Sets a padding that is set between the children.
     *
     * @param pad
     */
    public void setPaddingBetweenChildren(int pad) {
        mMVG.setPaddingBetweenChildren(pad);
    }

    /**
     * Returns the padding between the children
     */
    public int getPaddingBetweenChildren() {
        return mMVG.getPaddingBetweenChildren();
    }

    @Override
    public ModularViewGroup getModview() {
        return mMVG;
    }

    /**
     * The group's visible rect follows the new size. When a forced scroll is pending and no item
     * scroll is waiting, the clamped target is used instead of the current offset, so the group
     * prepares the area that is about to be shown.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int x = getScrollX(), y = getScrollY();

        if (mScrollToItemByPosition == null && mForceScrollTo != null) {
            x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
            y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
        }

        mMVG.setViewRect(x, y, x + w, y + h, 1f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The rect is only refreshed when an offset really changed, but the listeners are told on
        // every call.
        if (l != oldl || t != oldt) {
            mMVG.setViewRect(l, t, l + getWidth(), t + getHeight(), 1f);
        }

        for (ScrollChangedListener l2 : mOnScrollChangedListeners) {
            l2.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setGravity(int gravity) {
        mMVG.setGravity(gravity);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The group is enabled or disabled before this view, so child handling matches the state
        // that onTouchEvent checks.
        mMVG.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Returns false only when the view is disabled or not visible; otherwise it returns true for
     * every event, so this view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getVisibility() != VISIBLE) {
            return false;
        }

        mGestureEventHandler.onTouchEvent(event);

        if (mOnTouchListener != null)
            mOnTouchListener.onTouch(this, event);

        int action = event.getAction();

        // The end of a gesture also goes straight to the group's view group, and it ends any drag,
        // so the next gesture starts undragged.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsDragging = false;
            mMVG.getViewGroup().dispatchTouchEvent(event);
        } else if (!mIsDragging) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Stops ancestors from intercepting the gesture. The down point is stored for drag
                // detection, and any pending forced scroll is dropped so the user's touch takes
                // over.
                requestDisallowInterceptTouchEvent(true);
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mForceScrollTo = null;
            }

            // Drag detection only runs while a drag-start listener is registered.
            if (mDragStartListener != null) {
                if (shouldStartDrag(event)) {
                    if (!mIsDragging) {
                        // The listener receives the original event. The same object is then
                        // rewritten to ACTION_CANCEL and given to the ScrollView, so its scroll
                        // gesture ends before the drag takes over.
                        mDragStartListener.startAsDrag(event);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(event);
                    }
                    mIsDragging = true;
                }

            }

        }

        // During a drag the ScrollView is skipped, so the list does not scroll under the dragged
        // item.
        if (!mIsDragging) {
            if (API.getSdkVersion() == 16) {
                // On API 16 the framework may throw an IllegalArgumentException here; ignore it.
                try {
                    super.onTouchEvent(event);
                } catch (IllegalArgumentException npe) {
                }
            } else {
                super.onTouchEvent(event);
            }
        }


        // The event counts as consumed whether it scrolled, dragged or did nothing.
        return true;
    }

    /**
     * Sets if the children are pressable. Additional flags set will automatically marked pressable.
     * <p/>
     * See {@link MCSHPressed} for more information about pressing.
     *
     * @param mPressable
     */
    public void setChildrenPressable(boolean mPressable) {
        // Enabling twice reuses the existing handler. Disabling removes the handler from the group
        // and from the gesture handler, then drops it.
        if (mPressable) {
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

    /**
     * Sets if the children are selectable. This flag is independent from the multi-select flag.
     * <p/>
     * See {@link MCSHSelected} for more information about selecting.
     *
     * @param selectable
     */
    public void setChildrenSelectable(boolean selectable) {
        // The pressed handler is created even when selection is being turned off.
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }

        if (selectable) {
            if (mSelectedHandler == null) {
                // Selection builds on the pressed handler and is kept separate from
                // multi-selection.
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

    /**
     * Sets if the children are multi-selectable.
     * <p/>
     * See {@link MCSHMultiSelected} for more information about multi-selecting.
     *
     * @param selectable
     */
    public void setChildrenMultiSelectable(boolean selectable) {
        // Multi-selection is built with the pressed handler, so pressing is switched on first.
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

    /**
     * Sets if the children are clickable.
     * <p/>
     * See {@link MCSHClicked} for more information about clicking.
     *
     * @param mClickable
     */
    @Override
    public void setChildrenClickable(boolean mClickable) {
        // Clicking needs the pressed handler, so enabling or disabling clicks also enables
        // pressing when it is off.
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }

        if (mClickable) {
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

    /**
     * Sets if the children are double-clickable.
     * <p/>
     * See {@link MCSHDoubleClicked} for more information about double-clicking.
     *
     * @param mClickable
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setChildrenDoubleClickable(boolean mClickable) {
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }

        if (mClickable) {
            if (mDoubleClickedHandler == null) {
                // Unlike the others, this handler is built without the group and registers through
                // the double-tap listener calls instead of the gesture listener ones.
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

    /**
     * Sets if the children are long pressable.
     * <p/>
     * See {@link MCSHLongPressed} for more information about long-pressing.
     *
     * @param longPressable
     */
    @Override
    public void setChildrenLongPressable(boolean longPressable) {
        // Long presses are detected on top of the pressed handler, so pressing is switched on
        // before the handler is built.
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

    /**
     * Returns the view which is currently pressed.
     * <p/>
     * See {@link MCSHPressed} for more information about pressing.
     *
     * @return
     */
    @Override
    public View getPressedView() {
        // Reading the pressed view switches pressing on as a side effect, so the handler is never
        // null at the return.
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }

        return mPressedHandler.getPressedView();
    }

    /**
     * Returns the view which was pressed last.
     * <p/>
     * See {@link MCSHPressed} for more information about pressing.
     *
     * @return
     */
    @Override
    public View getLastPressedView() {
        // As with getPressedView, this call turns pressing on if it was off.
        if (mPressedHandler == null) {
            setChildrenPressable(true);
        }

        return mPressedHandler.getLastPressedView();
    }

    /**
     * Returns the view which is currently selected.
     *
     * @return
     */
    public View getSelectedView() {
        // Reading the selection switches selection, and with it pressing, on if they were off.
        if (mSelectedHandler == null) {
            setChildrenSelectable(true);
        }

        return mSelectedHandler.getSelectedView();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The listener is not handed to super; onTouchEvent calls it and ignores its return value,
        // so it cannot consume events.
        mOnTouchListener = l;
    }

    @Override
    public void registerOnDragStartListener(DnDOnDragStartListener dragStartListener) {
        // Only one drag-start listener is held, so registering a new one replaces the previous
        // one.
        mDragStartListener = dragStartListener;
    }

    @Override
    public void unRegisterOnDragStartListener(DnDOnDragStartListener dragStartListener) {
        // Only the listener currently held can be removed; any other one is ignored.
        if (dragStartListener == mDragStartListener) {
            mDragStartListener = null;
        }
    }

    /**
     * Returns the {@link MCSHPressed} handler of this instance.
     *
     * @return
     */
    @Override
    public MCSHPressed getPressedHandler() {
        // Unlike the click getters, this one does not create the handler and can return null.
        return mPressedHandler;
    }

    /**
     * Returns the {@link MCSHSelected} handler of this instance.
     *
     * @return
     */
    public MCSHSelected getSelectedHandler() {
        return mSelectedHandler;
    }

    /**
     * Returns the {@link MCSHMultiSelected} handler of this instance.
     *
     * @return
     */
    public MCSHMultiSelected getMultiSelectedHandler() {
        return mMultiSelectedHandler;
    }

    /**
     * Returns the {@link MCSHClicked} handler of this instance.
     *
     * @return
     */
    @Override
    public MCSHClicked getClickedHandler() {
        // Asking for the handler switches clicking, and therefore pressing, on.
        if (mClickedHandler == null) {
            setChildrenClickable(true);
        }

        return mClickedHandler;
    }

    /**
     * Returns the {@link MCSHDoubleClicked} handler of this instance.
     *
     * @return
     */
    @Override
    public MCSHDoubleClicked getDoubleClickedHandler() {
        // Asking for the double-click handler switches double clicks, and therefore pressing, on.
        if (mDoubleClickedHandler == null) {
            setChildrenDoubleClickable(true);
        }

        return mDoubleClickedHandler;
    }

    /**
     * Returns the {@link MCSHLongPressed} handler of this instance.
     *
     * @return
     */
    @Override
    public MCSHLongPressed getLongPressedHandler() {
        // Asking for the long-press handler switches long presses, and therefore pressing, on.
        if (mLongPressedHandler == null) {
            setChildrenLongPressable(true);
        }

        return mLongPressedHandler;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false means children show their pressed state immediately instead of after the
        // tap delay that scrolling containers normally add.
        return false;
    }

    @Override
    public void forceScrollToItemByPosition(int index) {
        // Forced scrolls are not smooth and take effect on the next layout pass.
        scrollToItemByPosition(index, true, false);
    }

    /**
     * Finds the item's top in three steps: the top of its existing child view, otherwise the top
     * that the current layout reports, otherwise nothing. In the last case the position is stored
     * so that the layout listener retries the scroll.
     */
    @SuppressWarnings("unchecked")
    public void scrollToItemByPosition(int index, boolean forceScroll, boolean smooth) {
        Integer id = mMVG.getViewIdByItemPosition(index);

        View v = null;
        if (id != null)
            v = mMVG.findViewById(id);

        // Cleared before resolving, so a successful resolution ends the retry loop that
        // isLayoutBlocked drives.
        mScrollToItemByPosition = null;

        int top;
        if (v != null)
            top = v.getTop();
        else {
            // The current layout must be an MLExperienceVert, otherwise the cast throws.
            MLExperienceVert experienceVert = (MLExperienceVert) (de.brilaro.android.core.ui.mvw.modlay.ModularLayout) mMVG.getLayoutCurrent();
            Optional<Integer> oTop = experienceVert.getSpecificItemTop(index);

            // The layout's value includes its top padding, which is subtracted. For example, 340
            // with a padding of 20 gives a top of 320.
            if (oTop.isPresent())
                top = oTop.get() - experienceVert.getPaddingTop();
            else {

                /**
                 * If no view is available, and also no top value is provided by the layout, the layout
                 * can not obtain the actual view size and has to scroll to it after the layout pass.
                 */
                mScrollToItemByPosition = index;
                return;
            }
        }
        // A normal scroll drops any pending forced target; otherwise the scrollTo override would
        // replace the requested coordinates with that target.
        if (!forceScroll)
            mForceScrollTo = null;
        if (forceScroll) {
            // This only records the target; the scroll itself happens when the layout listener or
            // the scrollTo override applies it.
            forceScrollTo(0, top);
        } else if (smooth) {
            smoothScrollTo(0, top);
        } else
            scrollTo(0, top);
    }

    /**
     * Returns the adapter of this scroll widget.
     *
     * @return
     */
    @Override
    public CustomAdapter getAdapter() {
        return mMVG.getAdapter();
    }

    /**
     * Sets an adapter for this scroll widget.
     *
     * @param adapter
     */
    @Override
    public void setAdapter(CustomAdapter adapter) {
        mMVG.setAdapter(adapter);
    }

    /**
     * See {@link MVBasic#setOnNewAdapterListener(MVBasic.OnNewAdapterListener)}
     *
     * @param onNewAdapterListener
     */
    public void setOnNewAdapterListener(MVBasic.OnNewAdapterListener onNewAdapterListener) {
        mMVG.setOnNewAdapterListener(onNewAdapterListener);
    }

    /**
     * Sets the drag distance.
     *
     * @param dragDistance
     */
    protected void setDragDistance(int dragDistance) {
        // The value is in pixels and replaces the 80 dip default.
        mDragDistance = dragDistance;
    }

    /**
     * Returns the drag distance.
     *
     * @return
     */
    protected int getDragDistance() {
        return mDragDistance;
    }

    /**
     * Returns the X of the down touch event.
     *
     * @return
     */
    protected float getTouchDownX() {
        return mTouchDownX;
    }

    /**
     * Returns the Y of the down touch event.
     *
     * @return
     */
    protected float getTouchDownY() {
        return mTouchDownY;
    }

    /**
     * Only horizontal movement starts a drag; vertical movement is left to scrolling. For example,
     * with a threshold of 240 px and a down point at x 100, a move to x 341 starts a drag, and so
     * does any x below 0.
     */
    protected boolean shouldStartDrag(MotionEvent e) {
        float x = e.getX();
        if (x < 0)
            return true;

        if (Math.abs(mTouchDownX - x) > mDragDistance)
            return true;
        return false;
    }

    @Override
    public View getThis() {
        return this;
    }

    @Override
    public void scrollToEndNextOnLayout() {
        // Integer.MAX_VALUE is clamped to the last valid offset when the target is applied, which
        // lands at the bottom.
        mForceScrollTo = new Point(0, Integer.MAX_VALUE);
    }

    /**
     * Supports drawing of the background bottom-up.
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Tiles the drawable against the scroll offset. With an intrinsic height of 500 and
        // scrollY 1250, offY is 250 and the canvas moves down 1000. The drawable needs a positive
        // intrinsic height, because 0 makes the modulo throw.
        if (mFixedBackground != null) {
            int y = getScrollY();
            int height = getMeasuredHeight();
            int offY = y % mFixedBackground.getIntrinsicHeight();
            mFixedBackground.setBounds(0, offY, getMeasuredWidth(), height + offY);
            canvas.save();
            canvas.translate(0, ((y / mFixedBackground.getIntrinsicHeight()) * mFixedBackground.getIntrinsicHeight()));
            mFixedBackground.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }


    /**
     * Always returns null.
     *
     * @return
     */
    public Drawable getFixedBackground() {
        return null;
    }

    /**
     * Sets a bottom-up drawable as background.
     *
     * @param fixedBackground
     */
    public void setFixedBackground(Drawable fixedBackground) {
        // A ScrollView skips onDraw by default, so drawing is switched on before the background
        // can show.
        setWillNotDraw(false);
        mFixedBackground = fixedBackground;
    }

    /**
     * See {@link #scrollToItemByPosition(int, boolean, boolean)}.
     *
     * @param x
     * @param y
     */
    public void forceScrollTo(int x, int y) {
        // The target stays pending until a touch down or a non-forced item scroll clears it.
        mForceScrollTo = new Point(x, y);
    }

    /**
     * These padding getters report the inner group's padding, not this view's own.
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

    public int getGravity() {
        return 0;
    }

    public void setInterceptForwardTouchEvents(boolean interceptTouchEvents) {
        mInterceptForwardTouchEvents = interceptTouchEvents;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While a forced target is pending, every call that reaches this override goes to the
        // target, clamped to the group's measured size instead of the caller's coordinates.
        if (mForceScrollTo != null) {
            x = Math.min(mForceScrollTo.x, mMVG.getMeasuredWidth());
            y = Math.min(mForceScrollTo.y, mMVG.getMeasuredHeight());
        }
        super.scrollTo(x, y);
    }

    public Integer getSelectedItemPosition() {
        if (mSelectedHandler == null) {
            // Reading the selected position switches selection, and with it pressing, on if they
            // were off.
            setChildrenSelectable(true);
        }
        return mSelectedHandler.getSelectedItemPosition();
    }

    public Integer getPressedItemPosition() {
        if (mPressedHandler == null) {
            // Reading the pressed position switches pressing on if it was off.
            setChildrenPressable(true);
        }
        return mPressedHandler.getPressedItemPosition();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrolling off, only move events are dropped, so down and up events still reach the
        // children and taps keep working.
        if (mScrollingEnabled || ev.getAction() != MotionEvent.ACTION_MOVE) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public void setScrollingEnabled(boolean scrollingEnabled) {
        mScrollingEnabled = scrollingEnabled;
    }

}
