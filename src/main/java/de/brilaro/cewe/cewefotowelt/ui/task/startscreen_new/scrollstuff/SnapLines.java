package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.scrollstuff;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

/**
 * experimental snap lines.
 */
public class SnapLines {
    public interface SnapLineProvider {
        /**
         * provides the nearest snap line for a given absolute view position <i>scrollPosition</i> and travel direction <i>scrollDirection</i>.
         * The travel direction must be used to avoid a snap line in the other direction.
         * In many cases, it will be the same as the argmin(pos.x | pos.y). But take two snap aligned line, horizontal 0 and horizontal +1.
         * The current position is 0.4 and the direction is negative. That means: we actually are at offset 0.4 from line 1, but we want to scroll
         * to the line 0 in the way the user wants to (travel direction).
         * 
         *
         * @param scrollPosition
         * the scroll position
         * @param scrollDirection
         * the interesting direction, in terms of the user wants to scroll: 0 = none, -1 = negative, +1 = positive
         * @return the nearest snap line position
         */
        int getNearestSnapLinePosition(final int scrollPosition, final int scrollDirection);
        
        /**
         * Returns in the given array of length 2 the both possible ranges when the automatic tween should be started.
         * The range is somehow like the gravity and can be changed and may be also bias of the relative position.
         * 
         *
         * @param scrollPosition
         * the scroll position
         * @param scrollDirection
         * the interesting direction, in terms of the user wants to scroll: 0 = none, -1 = negative, +1 = positive
         * @param output
         * receives the ranges for both directions
         */
        void getNearestSnapLineRanges(final int scrollPosition, final int scrollDirection, final int[] output);
        
        /**
         * Returns the gravity in both directions(scroll, direction). This is something like the speed in the both directions
         * in normal scrolling. This value is also relative to the position and can be changed dynamically.
         * 
         *
         * @param scrollPosition
         * the scroll position
         * @param scrollDirection
         * the interesting direction, in terms of the user wants to scroll: 0 = none, -1 = negative, +1 = positive
         * @param output
         * receives the gravities for both directions
         */
        void getNearestSnapLineGravity(final int scrollPosition, final int scrollDirection, final int[] output);
        
    }
    
    /**
     * Drives the host view toward a snap line by integrating velocity and acceleration on the main
     * thread about every 10 ms. It holds the view weakly, so a discarded view ends the loop on its
     * next tick.
     */
    protected static class ViewAccelerator implements Runnable {
        float velocity;
        float acceleration;
        long lastTime;
        int axis;
        boolean pinned;
        WeakReference<View> view;
        final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Volatile, because abort can be set from a thread other than the main-looper handler that
         * reads it.
         */
        volatile boolean abort = false;
        
        ViewAccelerator(final View view, final int axis, final float velocity, final float acceleration) {
            this.view = new WeakReference<>(view);
            this.acceleration = acceleration;
            this.velocity = velocity;
            this.lastTime = System.currentTimeMillis();
            this.axis = axis;
            this.pinned = false;
            // The first step runs on the main looper once the constructor returns. The first delta
            // is then near zero, so the first tick mostly just resets lastTime.
            handler.post(this);
        }
        
        void abort() {
            abort = true;
        }
        
        void setPinned(final boolean pinned) {
            // unused
        }
        
        @Override
        public void run() {
            if (!abort) {
                // With zero acceleration the loop ends after this tick and is never re-posted.
                if (acceleration != 0.0f) {
                    final View v = view.get();
                    if (v == null) {
                        return;
                    }
                    
                    if (!pinned) {
                        final long now = System.currentTimeMillis();
                        final long deltatime = now - lastTime;
                        
                        // The acceleration is in units per second squared and deltatime is in
                        // milliseconds. Example: velocity 200, acceleration 1000 and 10 ms give
                        // 210.
                        final float newVelocity = velocity + acceleration * deltatime / 1000.0f;
                        velocity = newVelocity;
                        lastTime = now;
                        // Ceil rounds toward positive infinity, so a small positive step never
                        // drops to 0, but a small negative step can. Example: -0.5 becomes 0.
                        final int travelDelta = (int)Math.ceil(velocity * deltatime / 1000.0f);
                        scrollView(v, axis, travelDelta);
                    }
                    // Re-posting continues until abort is set, acceleration is zero or the view is
                    // collected. Reaching the snap line alone does not stop it.
                    handler.postDelayed(this, 10);
                }
            }
        }
    }
    
    VTracker mTracker = new VTracker();
    long mLastTouchTime = 0;
    
    final SnapLineProvider mSnapLineProvider;
    final View mHostView;
    VelocityTracker mTouchTracker;
    final int mSnapAxis;
    int mLastSnapLineHash;
    boolean mInTouch;
    ViewAccelerator mViewAccelerator;
    
    /**
     * The tracker is seeded with the current position, so the first real scroll already yields a
     * velocity.
     */
    public SnapLines(final View hostView, final int motionEventSnapAxis, final SnapLineProvider smp) {
        mHostView = hostView;
        mSnapAxis = motionEventSnapAxis;
        mSnapLineProvider = smp;
        mTracker.track(getScrollPosition());
    }
    
    protected int getScrollPosition() {
        // Axis 0 reads X and axis 1 reads Y. Any other axis throws.
        switch (mSnapAxis) {
            case 0:
                return mHostView.getScrollX();
            case 1:
                return mHostView.getScrollY();
            default:
                throw new IllegalStateException("unknown scroll axis");
        }
    }
    
    /**
     * Any axis other than 0 is treated as vertical here, unlike getScrollPosition, which throws.
     */
    protected static void scrollView(final View view, final int mSnapAxis, final int travelDelta) {
        switch (mSnapAxis) {
            case 0:
                if (view instanceof HorizontalScrollView) {
                    ((HorizontalScrollView)view).smoothScrollBy(travelDelta, 0);
                } else {
                    view.scrollBy(travelDelta, 0);
                }
                break;
            default:
                if (view instanceof ScrollView) {
                    ((ScrollView)view).smoothScrollBy(0, travelDelta);
                } else {
                    view.scrollBy(0, travelDelta);
                }
                break;
        }
    }
    
    /**
     * This always returns false, so the event still reaches the host view. It only records touch
     * state and velocity.
     */
    public boolean onTouch(final View unusedHostView, final MotionEvent event) {
        final long touchTime = System.currentTimeMillis();
        // The time since the previous touch event, in milliseconds. It scales the release velocity
        // below.
        final long delta = touchTime - mLastTouchTime;
        mLastTouchTime = touchTime;
        
        if (mTouchTracker == null) {
            mTouchTracker = VelocityTracker.obtain();
        }
        mTouchTracker.addMovement(event);
        final int action = event.getActionMasked();
        
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                mInTouch = false;
                // 1000 makes the velocity units pixels per second.
                mTouchTracker.computeCurrentVelocity(1000);
                
                final int startTravel = mSnapAxis == 0 ? mHostView.getScrollX() : mHostView.getScrollX();
                final int targetTravel = mSnapAxis == 0 ? (int)Math.ceil(mTouchTracker.getXVelocity() * delta / 1000.0f) : 0;
                final int targetVal = mSnapAxis == 1 ? mHostView.getScrollY() : mHostView.getScrollY();
                final int targetTravelY = mSnapAxis == 1 ? (int)Math.ceil(mTouchTracker.getYVelocity() * delta / 1000.0f) : 0;
                
                // Passing equal old and new positions gives direction 0 and no overshoot, so the
                // snap logic runs once from rest after release.
                onScroll(mHostView.getScrollX(), mHostView.getScrollY(), mHostView.getScrollX(), mHostView.getScrollY());
                break;
            }
            default:
                mInTouch = true;
        }
        
        return false;
    }
    
    /**
     * A scroll without a pinned flag.
     */
    public void onScroll(final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
        onScroll(scrollX, scrollY, oldScrollX, oldScrollY, false);
    }
    
    public void onScroll(final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY, final boolean pinned) {
        int newScrollPosition = mSnapAxis == 0 ? scrollX : scrollY;
        int oldScrollPosition = mSnapAxis == 0 ? oldScrollX : oldScrollY;
        
        // Only real movement is tracked. Equal values would leave the tracker's velocity unchanged
        // anyway.
        final int oldNewDeltaPosition = oldScrollPosition - newScrollPosition;
        if (oldNewDeltaPosition != 0) {
            mTracker.track(newScrollPosition);
        }
        
        // While a finger is down, any running snap animation is cancelled so it never fights the
        // user.
        if (mInTouch) {
            if (mViewAccelerator != null) {
                mViewAccelerator.abort();
                mViewAccelerator = null;
            }
        } else {
            
            final int travelDistance = newScrollPosition - oldScrollPosition; // delta
            final int scrollDirection = sgn(travelDistance);
            final int snapLinePosition = mSnapLineProvider.getNearestSnapLinePosition(newScrollPosition, scrollDirection);
            
            final int travelDelta = snapLinePosition - newScrollPosition;
            
            // A sign of 0 for the old position means it sat exactly on the line. That case is not
            // treated as overshooting.
            final int oldPosOverSnapLine = sgn(oldScrollPosition - snapLinePosition); // with overshooting the old position can be on the other side of the snap line
            final int newPosOverSnapLine = sgn(newScrollPosition - snapLinePosition);
            final boolean overshooting = oldPosOverSnapLine != 0 && (oldPosOverSnapLine != newPosOverSnapLine);
            
            // Index 0 selects the range or gravity for approaching the line from below, and 1 for
            // approaching it from above.
            final int snapLineDirection = newScrollPosition <= snapLinePosition ? 0 : 1;
            
            final int[] tmp = new int[2];
            mSnapLineProvider.getNearestSnapLineRanges(newScrollPosition, scrollDirection, tmp);
            final int scrollRange = tmp[snapLineDirection];
            
            mSnapLineProvider.getNearestSnapLineGravity(newScrollPosition, scrollDirection, tmp);
            final int scrollGrav = tmp[snapLineDirection];
            
            // A changed target line, gravity or range cancels the running animation so a new one
            // starts with fresh parameters.
            final int newSnapHash = scrollHash(snapLinePosition, scrollGrav, scrollRange);
            if (newSnapHash != mLastSnapLineHash) {
                if (mViewAccelerator != null) {
                    mViewAccelerator.abort();
                    mViewAccelerator = null;
                }
                mLastSnapLineHash = newSnapHash;
            }
            
            // When the position crossed the snap line, the view jumps back onto it directly
            // instead of accelerating.
            if (overshooting) {
                if (mViewAccelerator != null) {
                    mViewAccelerator.abort();
                    mViewAccelerator = null;
                }
                scrollView(mHostView, mSnapAxis, travelDelta);
            } else {
                // Outside the snap range no animation runs, and scrolling continues freely.
                if (Math.abs(travelDelta) > scrollRange) { // far away
                    if (mViewAccelerator != null) {
                        mViewAccelerator.abort();
                        mViewAccelerator = null;
                    }
                } else {
                    if (travelDelta != 0) {
                        if (mViewAccelerator == null) {
                            float startVelocity = mTracker.getVelocity();
                            if (Float.isNaN(startVelocity)) {
                                // When there is no tracked velocity, the last step is scaled by
                                // 100 as a fallback start speed. Example: a step of 3 px gives
                                // 300.
                                startVelocity = 100 * travelDistance;
                            }
                            // The acceleration always points toward the snap line, with a
                            // magnitude given by the provider's gravity.
                            mViewAccelerator = new ViewAccelerator(mHostView, mSnapAxis, startVelocity, scrollGrav * sgn(travelDelta));
                        }
                    } else {
                        if (mViewAccelerator != null) {
                            mViewAccelerator.abort();
                            mViewAccelerator = null;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A simple mix used only for change detection, so collisions between different settings are
     * possible. Overflow wraps silently.
     */
    static int scrollHash(final int scrollPosition, final int decelerationRate, final int snapRange) {
        return scrollPosition * 111 + decelerationRate * 237 + snapRange * 331;
    }
    
    protected static int sgn(final int v) {
        if (v < 0) {
            return -1;
        }
        if (v > 0) {
            return 1;
        }
        return 0;
        
    }
}
