/*
 * A horizontal pager that passes touches to the child under the finger until the gesture has moved
 * far enough, then handles them itself. On down, dispatchTouchEvent records the hit child and the
 * down point. Later events are measured against mPointComparisonDistance: movement along the
 * comparison axis drops the child and feeds the pager a down event, while movement across it marks
 * the child to go on receiving events. Events are shifted into child coordinates before
 * forwarding, and anything not consumed goes to onTouchEvent. The down point and the disallow flag
 * reset after up or cancel.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views.pagerhor;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewPager2;
import de.brilaro.core.log.Log;

public class ViewPagerHor  extends ViewPager2{

    /**
     * Child that gets the current gesture; null when nothing was hit or after the pager takes
     * over.
     */
    protected View mChildDispatchTouchEvent;
    /**
     * Child that keeps receiving events after cross-axis movement; it is released after up or
     * cancel.
     */
    protected View mChildDispatchCancel;
    /**
     * Reset in dispatchTouchEvent's finally block once the gesture ends.
     */
    private boolean mDisallowIntercept;
    private PointF mTouchDownPoint;
    private PointComparisonMode mPointComparisonMode = PointComparisonMode.NONE;
    private int mPointComparisonDistance = UIProperties.dipToPix(16);
    private boolean mSwipeEnabled = true;

    public ViewPagerHor(Context context) {
        super(context);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Enables comparing the distance moved since the down event in both axes, which decides whether
     * the touched child keeps receiving the events or this pager takes over.
     */
    public void enablePointComparison(boolean enable){
        mPointComparisonMode = enable? PointComparisonMode.BOTH: PointComparisonMode.NONE;
    }

    public void enableSpecificPointComparisonMode(PointComparisonMode ppcm){
        mPointComparisonMode = ppcm;
    }
    public void setPointComparisonDistance(int pcd){
        mPointComparisonDistance = pcd;
    }
    public void enableSwipe(boolean enable){
        mSwipeEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only while swipe is enabled, no child has disallowed interception, and a
        // child was hit on down.
        return !mDisallowIntercept && mSwipeEnabled && mChildDispatchTouchEvent != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swipe disabled, events are not consumed here, and dispatchTouchEvent falls back to
        // the default dispatch.
        if(!mSwipeEnabled){
            return false;
        }
        return super.onTouchEvent(ev);
    }

    protected View getHitChild(float x, float y) {
        Rect r = new Rect();
        int childCount = getChildCount();
        for(int i = 0;i< childCount;i++){
            View v = getChildAt(i);
            if(v.getVisibility()!=View.VISIBLE)continue;
            v.getHitRect(r);
            // Hit rects are in scrolled content coordinates, so the scroll is added to the touch
            // point.
            if(r.contains((int) x + getScrollX(), (int) y+ getScrollY())){
                if(v instanceof ViewPager2){
                    ViewPager2 vp2 = (ViewPager2)v;
                    //nested pagers are only hit with several pages while showing the first one
                    if(vp2.getAdapter().getCount()<=1 || vp2.getCurrentItem()>=1)continue;
                }
                return v;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        // Child tracking and point comparison are skipped entirely while swipe is disabled.
        if(!mSwipeEnabled){
            return super.dispatchTouchEvent(ev);
        }

        boolean done = false;




        try {

            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The target child is chosen once, on down, for the whole gesture.
                    mChildDispatchTouchEvent = getHitChild(ev.getX(), ev.getY());
                    mTouchDownPoint = new PointF(ev.getX(), ev.getY());
                    break;
                default:
                    if (mPointComparisonMode != PointComparisonMode.NONE && mTouchDownPoint != null) {
                        double delta = 0;
                        double deltaOrtho = 0;
                        // HORIZONTAL measures x and uses y as cross-axis; VERTICAL is the reverse.
                        // BOTH uses straight-line distance and leaves deltaOrtho at 0, so it never
                        // marks a cancel child. Example: down at (0,0), move to (20,5) with
                        // distance 16 in HORIZONTAL gives delta 20, and the pager takes over.
                        switch (mPointComparisonMode) {
                            case HORIZONTAL:
                                delta = Math.abs(mTouchDownPoint.x - ev.getX());
                                deltaOrtho = Math.abs(mTouchDownPoint.y - ev.getY());
                                break;
                            case VERTICAL:
                                delta = Math.abs(mTouchDownPoint.y - ev.getY());
                                deltaOrtho = Math.abs(mTouchDownPoint.x - ev.getX());
                                break;
                            default:
                                delta = Math.sqrt(Math.pow(mTouchDownPoint.x - ev.getX(), 2) + Math.pow(mTouchDownPoint.y - ev.getY(), 2));
                                break;
                        }
                        if (deltaOrtho > mPointComparisonDistance) {
                            // Only the first crossing records the child; later crossings keep it.
                            if (mChildDispatchCancel == null) {
                                mChildDispatchCancel = mChildDispatchTouchEvent;

                            }
                        }

                        if (delta > mPointComparisonDistance) {
                            if (mChildDispatchTouchEvent != null) {
                                ev = MotionEvent.obtainNoHistory(ev); //copy before mutating
                                // The pager then sees this move as a new down, so its own drag
                                // starts from here.
                                ev.setAction(MotionEvent.ACTION_DOWN);
                            }
                            mChildDispatchTouchEvent = null;
                        }
                    }

                    // Marks the gesture as finished so the finally block resets the state.
                    if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                        done = true;
                        if(mChildDispatchCancel!=null) {
                            // The recorded child gets one copy of the final event without the
                            // coordinate shift, and is released so the block below skips it.
                            mChildDispatchCancel.dispatchTouchEvent(MotionEvent.obtainNoHistory(ev));
                            mChildDispatchCancel = null;
                        }
                    }
            }

            if (mChildDispatchCancel != null) {
                // A copy is shifted into the child's coordinates; e.g. scrollX 1080 and child left
                // 1080 give dx 0.
                MotionEvent event = MotionEvent.obtain(ev);
                float dx = getScrollX() - mChildDispatchCancel.getLeft();
                float dy = getScrollY() - mChildDispatchCancel.getTop();
                event.offsetLocation(dx, dy);
                mChildDispatchCancel.dispatchTouchEvent(event);
                event.offsetLocation(-dx, -dy);
            }

            boolean cdRet = false;
            // A child that is also the cancel child already got this event above, so it is not
            // sent twice.
            if (mChildDispatchTouchEvent != null && mChildDispatchTouchEvent != mChildDispatchCancel) {
                float dx = getScrollX() - mChildDispatchTouchEvent.getLeft();
                float dy = getScrollY() - mChildDispatchTouchEvent.getTop();
                // The shift is undone afterwards so onTouchEvent sees pager coordinates.
                ev.offsetLocation(dx, dy);
                cdRet = mChildDispatchTouchEvent.dispatchTouchEvent(ev);
                ev.offsetLocation(-dx, -dy);
            }

            // When the child consumed the event, the pager's own onTouchEvent is not called.
            if (cdRet) {
                return true;
            } else {
                boolean retS = false;
                try {
                    // Any throwable from onTouchEvent is logged and the event counts as not
                    // consumed.
                    retS = onTouchEvent(ev);
                } catch (Throwable t) {
                    Log.e(getClass(), "Android Bug: " + t.getMessage());
                }
                return retS;
            }
        }finally {
            // Only after up or cancel; during the gesture the down point and flag must survive.
            if(done){
                mDisallowIntercept = false;
                mTouchDownPoint = null;
            }
        }
    }

    public enum PointComparisonMode{
        HORIZONTAL,
        VERTICAL,
        BOTH,
        NONE
    }

}
