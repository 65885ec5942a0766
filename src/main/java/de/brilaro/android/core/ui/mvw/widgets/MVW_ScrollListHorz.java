/*
 * A horizontal scroll view that wraps one modular child group, built by createMVList, which lays
 * out adapter items. It keeps the group's visible rectangle in step with its own scroll offset and
 * size. Touch events go to a gesture handler, an optional touch listener and an optional
 * drag-start listener before HorizontalScrollView scrolls; offset copies of the events can also be
 * forwarded to the child group. Child state handlers (pressed, selected, clicked and others) are
 * registered lazily, and most of them are built on top of the pressed handler. Scroll requests by
 * item position or by forced point are kept pending in fields that isLayoutBlocked, onMeasure,
 * setViewRect and scrollTo read, so they are applied once item positions and sizes are known.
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
import android.widget.HorizontalScrollView;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDDragStartable;
import de.brilaro.android.core.ui.dnd.DnDOnDragStartListener;
import de.brilaro.android.core.ui.mvw.modlay.MLListHorz;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHSelected;
import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.MVBasic;
import de.brilaro.android.core.ui.mvw.views.MVListHorz;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

/**
 * CustomAdapter is the adapter type passed through to the wrapped group. At most one drag-start
 * listener is held at a time.
 */
public class MVW_ScrollListHorz<CustomAdapter extends Adapter> extends HorizontalScrollView implements
        DnDDragStartable, MVW_BasicScrollList<CustomAdapter>
{
    private DnDOnDragStartListener mDragStartListener;
    /**
     * The single content child, created once in init and added as this scroll view's only child.
     * Layout, adapter, padding, gravity and child-state calls are delegated to it.
     */
    private MVBasic<CustomAdapter> mMVG;

    private View.OnTouchListener mOnTouchListener;
    /**
     * A null handler means it is not registered. Each setter creates at most one instance and
     * registers it with both mMVG and mGestureEventHandler. The other handlers receive the pressed
     * handler in their constructor, so it is created before them.
     */
    private MCSHPressed mPressedHandler = null;
    private MCSHSelected mSelectedHandler = null;
    private MCSHMultiSelected mMultiSelectedHandler = null;
    private MCSHClicked mClickedHandler = null;
    private MCSHDoubleClicked mDoubleClickedHandler = null;
    private MCSHLongPressed mLongPressedHandler = null;

    private MGestureEventHandler mGestureEventHandler;

    /**
     * Item position whose left edge could not be resolved yet. While it is non-null,
     * isLayoutBlocked and onMeasure retry the forced scroll, and setViewRect keeps the current
     * scroll offset.
     */
    private Integer mScrollToItemByPosition;
    /**
     * Pending forced scroll target. While it is set, every scrollTo is clamped to it. It is
     * cleared on ACTION_DOWN and by a non-forced item scroll. An x of Integer.MAX_VALUE means the
     * end of the content.
     */
    private Point mForceScrollTo;

    /**
     * Content group size from the previous onMeasure, null before the first one. It is used to
     * detect size changes and to compute the dx/dy shift.
     */
    private Integer mLastMeasuredWidth;
    private Integer mLastMeasuredHeight;
    /**
     * When true at a content size change, onMeasure shifts the scroll position by the size
     * difference and then resets this flag, so it acts for one change only.
     */
    private boolean mKeepScrollPositionDuringNextMeasure;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Vertical movement threshold in pixels for starting a drag, converted from 80 dip in init.
     */
    private int mDragDistance;
    /**
     * True from drag start until UP or CANCEL. While it is true, events do not reach the scroll
     * view or the content group.
     */
    private boolean mIsDragging = false;
    /**
     * When true, this view claims every touch event in onInterceptTouchEvent and forwards
     * scroll-offset copies of them to the content group itself.
     */
    private boolean mInterceptForwardTouchEvents = false;
    /**
     * When false, dispatchTouchEvent drops ACTION_MOVE events so finger scrolling stops.
     */
    private boolean mScrollingEnabled = true;


    @SuppressWarnings("unused")
    public void setDebugTag(String tag)
    {
        mDebugTag = tag;
    }


    private String mDebugTag = "MVW_ScrollListHorz";
    /**
     * Kept only so getGravity can answer; the actual gravity is applied by mMVG.
     */
    private int mGravity;


    public MVW_ScrollListHorz(final Context context)
    {
        super(context);
        init();
    }

    /**
     * Factory hook called once from init while the constructor runs. An overriding subclass cannot
     * rely on its own field initializers here, since those have not run yet.
     */
    protected MVBasic<CustomAdapter> createMVList(final Context context)
    {
        return new MVListHorz<CustomAdapter>(context);
    }

    /**
     * Order matters: the gesture handler and mMVG must exist before the listeners below, and
     * before any state handler is registered.
     */
    private void init()
    {
        mDragDistance = UIProperties.dipToPix(80.0f);
        mGestureEventHandler = new MGestureEventHandler(getContext());

        mMVG = createMVList(getContext());
        addView(mMVG.getViewGroup());

        // Runs whenever the group reports a clear, so child state flags do not outlive the cleared
        // children.
        mMVG.setOnClearListener(new MVBasic.OnClearListener()
        {

            @Override
            public void onClear()
            {
                // unselect all
                mMVG.clearAllChildrenStates();
            }
        });

        // Returning true makes the group skip its layout pass, so a pending scroll can be applied
        // before children are placed.
        mMVG.setOnLayoutListener(new MVBasic.OnLayoutListener()
        {

            @Override
            public boolean isLayoutBlocked()
            {
                if (mScrollToItemByPosition != null)
                {
                    // On success this turns the pending position into a forced point
                    // (mForceScrollTo) and clears the position. If the item still cannot be
                    // placed, the position stays pending. Layout is blocked in both cases.
                    forceScrollToItemByPosition(mScrollToItemByPosition); // do not set back this value to null since
                    // it used in onMeasure
                    return true; // block layout
                } else if (mForceScrollTo != null)
                {
                    // Clamp the target to the largest possible offset. For example, content 1000
                    // wide and viewport 300 turn a target of Integer.MAX_VALUE into 700, while a
                    // target of 200 stays 200. Content narrower than the viewport gives 0.
                    int x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
                    int y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
                    // Only a horizontal mismatch blocks layout. A difference in y alone lets
                    // layout proceed.
                    if (x != getScrollX())
                    {
                        MVW_ScrollListHorz.this.scrollTo(x, y);
                        return true; // block layout
                    }
                }
                return false;
            }
        });
    }

    /**
     * Overloads rather than overrides View.setLayoutParams, so only FrameLayout params are copied
     * to the content group. Other parameter types reach only this view.
     */
    public void setLayoutParams(final FrameLayout.LayoutParams params)
    {
        mMVG.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    @SuppressWarnings("unused")
    public void setPaddingBetweenChildren(int paddingToNextItem)
    {
        mMVG.setPaddingBetweenChildren(paddingToNextItem);
    }

    @SuppressWarnings("unused")
    public int getPaddingBetweenChildren()
    {
        return mMVG.getPaddingBetweenChildren();
    }

    @Override
    public ModularViewGroup getModview()
    {
        return mMVG;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        setViewRect(w, h);
    }

    /**
     * Tells the group which part of its content is visible, in content coordinates, at scale 1.0f.
     * If a forced point is pending and no item position is, the clamped forced point is used
     * instead of the current offset, so the group prepares the area about to be scrolled to.
     */
    private void setViewRect(int w, int h)
    {
        int x = getScrollX();
        int y = getScrollY();
        if (mScrollToItemByPosition == null)
        {
            if (mForceScrollTo != null)
            {
                x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
                y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
            }
        }
        mMVG.setViewRect(x, y, x + w, y + h, 1.0f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // The group's rectangle is only updated on a real move, but every registered listener is
        // called on each invocation.
        if (l != oldl || t != oldt)
        {
            mMVG.setViewRect(l, t, l + getWidth(), t + getHeight(), 1.0f);
        }
        for (ScrollChangedListener scl : mOnScrollChangedListeners)
        {
            scl.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    @SuppressWarnings({"deprecation", "DeprecatedIsStillUsed"})
    protected void onAttachedToWindow()
    {
        // Syncs the visible rectangle once attached, because sizes may already be set without
        // onSizeChanged having run.
        super.onAttachedToWindow();
        setViewRect(getWidth(), getHeight());
    }

    @SuppressWarnings("unused")
    public void setGravity(int gravity)
    {
        mGravity = gravity;
        mMVG.setGravity(gravity);
    }

    @SuppressWarnings("unused")
    public int getGravity()
    {
        return mGravity;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Disabling also makes onTouchEvent return false, so no touch input is handled.
        mMVG.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Disabled or invisible: the event is not consumed, and neither the gesture handler nor
        // the listener sees it.
        if (!isEnabled() || getVisibility() != VISIBLE)
        {
            return false;
        }

        // The gesture handler and the touch listener see every event, including during a drag. The
        // listener's return value is ignored.
        mGestureEventHandler.onTouchEvent(event);
        if (mOnTouchListener != null)
        {
            mOnTouchListener.onTouch(this, event);
        }
        int action = event.getAction();
        // The end of a gesture clears the drag flag first, so this event also reaches the scroll
        // view below. It is passed to the group unshifted, and it is excluded from the forwarding
        // further down, so the group gets it only once.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            mIsDragging = false;
            mMVG.getViewGroup().dispatchTouchEvent(event);
        } else if (!mIsDragging)
        {
            if (action == MotionEvent.ACTION_DOWN)
            {
                if (mInterceptForwardTouchEvents)
                {
                    // keep the parents from intercepting the following events
                    requestDisallowInterceptTouchEvent(true);
                }
                // The down point is the reference for drag detection. Clearing the forced target
                // lets the finger take over the scroll position.
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mForceScrollTo = null;
            }
            if (mDragStartListener != null)
            {
                // Example: a down at y=100 with a threshold of 200 px starts a drag once y goes
                // past 300 or below -100. Horizontal movement never counts.
                if (shouldStartDrag(event)) // a large enough movement starts a dragging operation
                {
                    if (!mIsDragging)
                    {
                        // The listener gets the event before it is rewritten to CANCEL below. The
                        // caller's event object is changed in place.
                        mDragStartListener.startAsDrag(event);
                        // cancel the ongoing scroll gesture, the drag takes over
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(event);
                    }
                    mIsDragging = true;
                }
            }
        }

        if (!mIsDragging)
        {
            // workaround for Android 4.1, where scrolling may throw an IllegalArgumentException
            if (API.getSdkVersion() == Build.VERSION_CODES.JELLY_BEAN)
            {
                try
                {
                    super.onTouchEvent(event);
                } catch (IllegalArgumentException e)
                {
                    // ignored
                }
            } else
            {
                super.onTouchEvent(event);
            }

            // The copy is shifted into content coordinates, so a touch at x=50 with scrollX=400
            // reaches the group at x=450. UP and CANCEL are left out because they were already
            // dispatched above. The copy is recycled after use.
            if (mInterceptForwardTouchEvents && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
            {
                final int scrollX = getScrollX();
                final int scrollY = getScrollY();
                MotionEvent motionEvent = MotionEvent.obtain(event);
                motionEvent.offsetLocation(scrollX, scrollY);
                mMVG.getViewGroup().dispatchTouchEvent(motionEvent);
                motionEvent.recycle();
            }
        }

        // Any event that gets past the enabled/visible check is consumed.
        return true;
    }

    /**
     * Does not defer to HorizontalScrollView's own intercept logic, so scrolling steals no gesture
     * from children unless forwarding mode is on.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return mInterceptForwardTouchEvents;
    }

    /**
     * Enabling is idempotent. Disabling unregisters and drops the handler, while handlers created
     * earlier keep the pressed handler they were built with.
     */
    @SuppressWarnings("unused")
    public void setChildrenPressable(final boolean pressable)
    {
        if (pressable)
        {
            if (mPressedHandler == null)
            {
                mPressedHandler = new MCSHPressed(mMVG);
                mMVG.addChildrenStateHandler(mPressedHandler);
                mGestureEventHandler.registerGestureListener(mPressedHandler);
            }
        } else
        {
            mMVG.removeChildrenStateHandler(mPressedHandler);
            mGestureEventHandler.unregisterGestureListener(mPressedHandler);
            mPressedHandler = null;
        }
    }

    /**
     * Register/unregister the MCSHSelected. set the 'MCStateHandler:selectable' flag in all the childrens
     *
     * @param selectable true if all children can be selected, false otherwise
     */
    public void setChildrenSelectable(final boolean selectable)
    {
        // The pressed handler is created even when this call disables selection.
        if ((mPressedHandler == null))
        {
            setChildrenPressable(true); //the MCSHSelected implicit needs the MCStateHandler:pressed state
        }
        if (selectable)
        {
            if (mSelectedHandler == null)
            {
                mSelectedHandler = new MCSHSelected(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(mSelectedHandler);
                mGestureEventHandler.registerGestureListener(mSelectedHandler);
            }
        } else
        {
            mMVG.removeChildrenStateHandler(mSelectedHandler);
            mGestureEventHandler.unregisterGestureListener(mSelectedHandler);
            mSelectedHandler = null;
        }
    }

    /**
     * Register/unregister the MCSHMultiSelected. set the 'MCStateHandler:multi-selectable' flag in all the childrens
     *
     * @param multiSelectable true if children can be also multi-selected, false otherwise
     */
    public void setChildrenMultiSelectable(final boolean multiSelectable)
    {
        if ((mPressedHandler == null))
        {
            setChildrenPressable(true); //the MCSHMultiSelected implicit needs the MCStateHandler:pressed state
        }
        if (multiSelectable)
        {
            if (mMultiSelectedHandler == null)
            {
                // Both selection handlers are built from the same pressed handler, so they react
                // to the same press tracking.
                mMultiSelectedHandler = new MCSHMultiSelected(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(mMultiSelectedHandler);
                mGestureEventHandler.registerGestureListener(mMultiSelectedHandler);
            }
        } else
        {
            mMVG.removeChildrenStateHandler(mMultiSelectedHandler);
            mGestureEventHandler.unregisterGestureListener(mMultiSelectedHandler);
            mMultiSelectedHandler = null;
        }
    }

    /**
     * Register/unregister the MCSHClicked. set the 'MCStateHandler:clicked' flag in all the childrens
     *
     * @param clickable true if all children can be clicked, false otherwise
     */
    @Override
    public void setChildrenClickable(final boolean clickable)
    {
        if ((mPressedHandler == null))
        {
            setChildrenPressable(true); //the MCSHClicked implicit needs the MCStateHandler:pressed state
        }
        if (clickable)
        {
            if (mClickedHandler == null)
            {
                // The same pattern as selection: ensure the pressed handler exists, then register
                // at most one instance with the group and the gesture handler.
                mClickedHandler = new MCSHClicked(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(mClickedHandler);
                mGestureEventHandler.registerGestureListener(mClickedHandler);
            }
        } else
        {
            mMVG.removeChildrenStateHandler(mClickedHandler);
            mGestureEventHandler.unregisterGestureListener(mClickedHandler);
            mClickedHandler = null;
        }
    }

    /**
     * Register/unregister the MCSHDoubleClicked. set the 'MCStateHandler:double-clicked' flag in all the childrens
     *
     * @param doubleClickable true if all children can be double clicked, false otherwise
     */
    @Override
    public void setChildrenDoubleClickable(final boolean doubleClickable)
    {
        if ((mPressedHandler == null))
        {
            setChildrenPressable(true); //the MCSHDoubleClicked implicit needs the MCStateHandler:pressed state
        }
        if (doubleClickable)
        {
            if (mDoubleClickedHandler == null)
            {
                // Unlike its siblings, this handler is built from the pressed handler alone and is
                // registered as a double-tap listener rather than a gesture listener.
                mDoubleClickedHandler = new MCSHDoubleClicked(mPressedHandler);
                mMVG.addChildrenStateHandler(mDoubleClickedHandler);
                mGestureEventHandler.registerDoubleTabListener(mDoubleClickedHandler);
            }
        } else
        {
            mMVG.removeChildrenStateHandler(mDoubleClickedHandler);
            mGestureEventHandler.unregisterDoubleTabListener(mDoubleClickedHandler);
            mDoubleClickedHandler = null;
        }
    }

    /**
     * Register/unregister the MCSHLongPressed.
     *
     * @param longPressable true if all children can be long pressed, false otherwise
     */
    @Override
    public void setChildrenLongPressable(final boolean longPressable)
    {
        if ((mPressedHandler == null))
        {
            setChildrenPressable(true); //the MCSHLongPressed implicit needs the MCStateHandler:pressed state
        }
        if (longPressable)
        {
            if (mLongPressedHandler == null)
            {
                // The long-press handler is registered as a gesture listener, like the click and
                // selection handlers.
                mLongPressedHandler = new MCSHLongPressed(mMVG, mPressedHandler);
                mMVG.addChildrenStateHandler(mLongPressedHandler);
                mGestureEventHandler.registerGestureListener(mLongPressedHandler);
            }
        } else
        {
            mMVG.removeChildrenStateHandler(mLongPressedHandler);
            mGestureEventHandler.unregisterGestureListener(mLongPressedHandler);
            mLongPressedHandler = null;
        }
    }

    /**
     * Get the current pressed view.
     *
     * @return null if no View is currently pressed, otherwise the pressed View
     */
    @Override
    public View getPressedView()
    {
        // Lazily registers the pressed handler, so the call below never runs on a null handler.
        if ((mPressedHandler == null))
        {
            setChildrenPressable(true); // pressed state handler needed
        }
        return mPressedHandler.getPressedView();
    }

    /**
     * Get the last pressed view.
     *
     * @return null if no View was ever pressed, otherwise the View which was pressed before
     */
    @Override
    public View getLastPressedView()
    {
        if ((mPressedHandler == null))
        {
            setChildrenPressable(true); // pressed state handler needed
        }
        return mPressedHandler.getLastPressedView();
    }

    /**
     * Get the current selected view.
     *
     * @return null if no View is currently selected, otherwise the View that is currently selected
     */
    public View getSelectedView()
    {
        // Calling this getter enables selection, and with it press tracking, as a side effect.
        if ((mSelectedHandler == null))
        {
            setChildrenSelectable(true); // selected state handler needed
        }
        return mSelectedHandler.getSelectedView();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener)
    {
        mOnTouchListener = listener;
    }

    @Override
    public void registerOnDragStartListener(DnDOnDragStartListener listener)
    {
        mDragStartListener = listener;
    }

    @Override
    public void unRegisterOnDragStartListener(DnDOnDragStartListener listener)
    {
        // Only the currently registered listener can unregister itself; any other argument is
        // ignored.
        if (listener == mDragStartListener)
        {
            mDragStartListener = null;
        }
    }

    /**
     * Returns the Pressed state handler
     *
     * @return -pointer to MCSHPressed
     */
    @Override
    @SuppressWarnings("unused")
    public MCSHPressed getPressedHandler()
    {
        if ((mPressedHandler == null))
        {
            setChildrenPressable(true); // pressed state is registered
        }
        return mPressedHandler;
    }

    /**
     * Returns the Selected state handler
     *
     * @return -pointer to MCSHSelected
     */
    @SuppressWarnings("unused")
    public MCSHSelected getSelectedHandler()
    {
        if ((mSelectedHandler == null))
        {
            setChildrenSelectable(true); // selected state is registered
        }
        return mSelectedHandler;
    }

    /**
     * Returns the Multi-Selected state handler
     *
     * @return -pointer to MCSHMultiSelected
     */
    @SuppressWarnings("unused")
    public MCSHMultiSelected getMultiSelectedHandler()
    {
        // Unlike the other handler getters, this one does not create the handler, so it returns
        // null until multi-selection is enabled.
        return mMultiSelectedHandler;
    }

    /**
     * Returns the Clicked state handler
     *
     * @return -pointer to MCSHClicked
     */
    @Override
    @SuppressWarnings("unused")
    public MCSHClicked getClickedHandler()
    {
        if ((mClickedHandler == null))
        {
            setChildrenClickable(true); // clicked state is registered
        }
        return mClickedHandler;
    }

    /**
     * Returns the doubleClicked state handler
     *
     * @return -pointer to MCSHDoubleClicked
     */
    @Override
    @SuppressWarnings("unused")
    public MCSHDoubleClicked getDoubleClickedHandler()
    {
        if ((mDoubleClickedHandler == null))
        {
            setChildrenDoubleClickable(true); // double-clicked state is registered
        }
        return mDoubleClickedHandler;
    }

    /**
     * Returns the longPressed state handler
     *
     * @return -pointer to MCSHLongPressed
     */
    @Override
    @SuppressWarnings("unused")
    public MCSHLongPressed getLongPressedHandler()
    {
        if ((mLongPressedHandler == null))
        {
            setChildrenLongPressable(true); // long-pressed state is registered
        }
        return mLongPressedHandler;
    }


    /**
     * scroll to the item
     *
     * @param position -position of item
     * @param smooth -a smooth scroll is used
     */
    @SuppressWarnings("unused")
    public void scrollToItemByPosition(final int position, final boolean smooth)
    {
        // The non-forced variant scrolls right away and discards any pending forced target.
        scrollToItemByPosition(position, false, smooth);
    }

    /**
     * this method scrolls to the item
     *
     * @param position -position of item
     * @param force -true forces the scroll position on the next layout
     * @param smooth -a smooth scroll is used
     */
    private void scrollToItemByPosition(final int position, final boolean force, final boolean smooth)
    {
        // The target x comes from the item's laid-out view if it exists, otherwise from the left
        // edge computed by the current layout.
        Integer viewId = mMVG.getViewIdByItemPosition(position);
        View view = null;
        if (viewId != null)
        {
            view = mMVG.findViewById(viewId);
        }
        // Cleared up front so a resolved request does not stay pending; it is set again below if
        // the position cannot be resolved.
        mScrollToItemByPosition = null;
        final int x;
        if (view != null)
        {
            x = view.getLeft();
        } else
        {
            // Requires the group's current layout to be an MLListHorz; any other layout type
            // throws ClassCastException here.
            Optional<Integer> left = ((MLListHorz)mMVG.getLayoutCurrent()).getSpecificItemLeft(position);
            if (left.isPresent())
            {
                // For the first item the left layout padding is subtracted, so the padding stays
                // visible. Example: padding 16 and an item left of 16 give x=0.
                if (position == 0)
                {
                    x = left.get() - getPaddingLayoutLeft();
                } else
                {
                    x = left.get();
                }
            } else
            {
                // position unknown yet, retry on the next layout
                mScrollToItemByPosition = position;
                return;
            }
        }
        if (!force)
        {
            mForceScrollTo = null;
        }
        // The forced path only stores the target. The move happens at the next scrollTo or when
        // isLayoutBlocked runs.
        if (force)
        {
            forceScrollTo(x, 0);
        } else if (smooth)
        {
            smoothScrollTo(x, 0);
        } else
        {
            scrollTo(x, 0);
        }
    }

    @Override
    public void scrollToEndNextOnLayout()
    {
        // Integer.MAX_VALUE is clamped to the largest scroll offset wherever the forced point is
        // applied, so this reaches the end of the content.
        mForceScrollTo = new Point(Integer.MAX_VALUE, 0);
    }

    @Override
    public CustomAdapter getAdapter()
    {
        return mMVG.getAdapter();
    }

    @Override
    public void setAdapter(CustomAdapter adapter)
    {
        mMVG.setAdapter(adapter);
        // Redraws after the group takes the new adapter.
        invalidate();
    }

    /**
     * Only the vertical distance from the down point counts; subclasses can override this, and
     * they can read the down point through the getters below.
     */
    protected boolean shouldStartDrag(MotionEvent event)
    {
        float y = event.getY();
        return Math.abs(mTouchDownY - y) > mDragDistance;
    }

    protected float getTouchDownX()
    {
        return mTouchDownX;
    }

    protected float getTouchDownY()
    {
        return mTouchDownY;
    }

    @Override
    public void forceScrollToItemByPosition(final int position)
    {
        // Stores a forced point for the item, or leaves the position pending if the item cannot be
        // placed yet.
        scrollToItemByPosition(position, true, false);
    }

    @SuppressWarnings("unused")
    public void setOnNewAdapterListener(MVBasic.OnNewAdapterListener l)
    {
        mMVG.setOnNewAdapterListener(l);
    }

    private Drawable mFixedBackground;

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The drawable is drawn over exactly the visible area, from scrollX to scrollX+width.
        // Example: scrollX 250 and intrinsic width 100 give modulo 50, bounds starting at 50, and
        // a translation of 200. The drawable must have a non-zero intrinsic width, or the modulo
        // throws ArithmeticException.
        if (mFixedBackground != null)
        {
            final int width = getMeasuredWidth();
            final int x = getScrollX();
            final int backModulo = x % mFixedBackground.getIntrinsicWidth();
            mFixedBackground.setBounds(backModulo, 0, width + backModulo, getMeasuredHeight());
            canvas.save();
            canvas.translate(x - backModulo, 0);
            mFixedBackground.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public void setFixedBackground(final Drawable d)
    {
        // Without clearing willNotDraw, a ViewGroup may skip onDraw and the background would never
        // appear. A null drawable stops the drawing but leaves willNotDraw false.
        setWillNotDraw(false);
        mFixedBackground = d;
    }

    public Drawable getFixedBackground()
    {
        return mFixedBackground;
    }

    public void setPaddingLayout(final int left, final int top, final int right, final int bottom)
    {
        // The padding goes on the content group, not on this view. getPaddingLayoutLeft reads it
        // back for the first-item scroll.
        getModview().getViewGroup().setPadding(left, top, right, bottom);
    }


    public void forceScrollTo(int x, int y)
    {
        // Only records the target; the clamping happens where the point is read.
        mForceScrollTo = new Point(x, y);
    }

    @Override
    public void scrollTo(int x, int y)
    {
        // While a forced position is pending, every scrollTo, including the ones the scroll view
        // issues itself, is redirected to the clamped forced position. The forced point is cleared
        // on ACTION_DOWN or a non-forced scroll to an item.
        if (mForceScrollTo == null)
        {
            super.scrollTo(x, y);
        } else
        {
            // Example: with a forced point of (Integer.MAX_VALUE, 0), content 1000 wide and a
            // viewport 300 wide, any scrollTo lands at (700, 0).
            x = Math.min(mForceScrollTo.x, Math.max(0, mMVG.getMeasuredWidth() - getMeasuredWidth()));
            y = Math.min(mForceScrollTo.y, Math.max(0, mMVG.getMeasuredHeight() - getMeasuredHeight()));
            super.scrollTo(x, y);
        }
    }

    /**
     * Every listener is called on each onScrollChanged.
     */
    protected List<ScrollChangedListener> mOnScrollChangedListeners = new ArrayList<ScrollChangedListener>();


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Runs after super has measured the content, so the group's measured size is current. The
        // first measure always counts as a size change.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final boolean onSizeChanged;
        if (mLastMeasuredWidth == null || mLastMeasuredHeight == null)
        {
            mLastMeasuredWidth = mMVG.getMeasuredWidth();
            mLastMeasuredHeight = mMVG.getMeasuredHeight();
            onSizeChanged = true;
        } else
        {
            onSizeChanged = false;
        }
        if (onSizeChanged || mLastMeasuredWidth != mMVG.getMeasuredWidth()
                || mLastMeasuredHeight != mMVG.getMeasuredHeight())
        {
            if (mKeepScrollPositionDuringNextMeasure)
            {
                mKeepScrollPositionDuringNextMeasure = false;
                // Example: content growing from 1000 to 1200 while scrolled to 400 forces a scroll
                // to 600, so the same content stays in view when the growth is before it.
                int dx = mMVG.getMeasuredWidth() - mLastMeasuredWidth;
                int dy = mMVG.getMeasuredHeight() - mLastMeasuredHeight;
                {
                    // cancel the ongoing touch gesture
                    MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    // Sent through this view's own dispatch, so onTouchEvent resets the drag state
                    // and the scroll view drops its gesture before the forced position is applied.
                    dispatchTouchEvent(e);
                }
                if (mScrollToItemByPosition != null)
                {
                    forceScrollToItemByPosition(mScrollToItemByPosition);
                } else
                {
                    forceScrollTo(getScrollX() + dx, getScrollY() + dy);
                }
            } else
            {
                // Without the keep-position flag, only a pending item scroll is retried when the
                // size changes.
                if (mScrollToItemByPosition != null)
                {
                    forceScrollToItemByPosition(mScrollToItemByPosition);
                }
            }
            // The new size is stored before the visible rectangle is recomputed, so the next
            // measure compares against it.
            mLastMeasuredWidth = mMVG.getMeasuredWidth();
            mLastMeasuredHeight = mMVG.getMeasuredHeight();
            setViewRect(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // With scrolling off, only MOVE events are dropped, before this view or its children see
        // them. DOWN and UP still pass, so taps keep working.
        if (mScrollingEnabled)
        {
            return super.dispatchTouchEvent(ev);
        } else
        {
            if (ev.getAction() == MotionEvent.ACTION_MOVE)
            {
                return false;
            } else
            {
                return super.dispatchTouchEvent(ev);
            }
        }
    }

    public void setInterceptForwardTouchEvents(boolean interceptForwardTouchEvents)
    {
        // Takes effect from the next touch event. Forwarded copies are only sent while this is
        // true.
        mInterceptForwardTouchEvents = interceptForwardTouchEvents;
    }

    public int getPaddingLayoutLeft()
    {
        // Reads the content group's padding, which setPaddingLayout sets, not this view's own
        // padding.
        return getModview().getViewGroup().getPaddingLeft();
    }

    @SuppressWarnings("unused")
    public int getPaddingLayoutTop()
    {
        return getModview().getViewGroup().getPaddingTop();
    }

    @SuppressWarnings("unused")
    public int getPaddingLayoutRight()
    {
        return getModview().getViewGroup().getPaddingRight();
    }

    @SuppressWarnings("unused")
    public int getPaddingLayoutBottom()
    {
        return getModview().getViewGroup().getPaddingBottom();
    }

    /**
     * Returns the position of the selected child
     *
     * @return null if no child is selected, otherwise the position of the selected child
     */
    public Integer getSelectedItemPosition()
    {
        // Enables selection, and with it press tracking, as a side effect before reading the
        // position.
        if (mSelectedHandler == null)
        {
            setChildrenSelectable(true); // selected state is registered
        }
        return mSelectedHandler.getSelectedItemPosition();
    }

    /**
     * Get the current pressed view position.
     *
     * @return null if no View is currently pressed, otherwise the position of the pressed View
     */
    @SuppressWarnings("unused")
    public Integer getPressedItemPosition()
    {
        // Lazily registers the pressed handler before reading the position.
        if (mPressedHandler == null)
        {
            setChildrenPressable(true); // pressed
        }
        return mPressedHandler.getPressedItemPosition();
    }

    /**
     * Activate-Deactivate the scrolling (LeftRight) with the finger on the screen
     *
     * @param scrollingEnabled - true the scrolling is enable
     */
    @Override
    @SuppressWarnings("unused")
    public void setScrollingEnabled(boolean scrollingEnabled)
    {
        // Read in dispatchTouchEvent for each event, so a change applies to the gesture already in
        // progress.
        mScrollingEnabled = scrollingEnabled;
    }

    @Override
    @SuppressWarnings("unused")
    public View getThis()
    {
        return this;
    }
}
