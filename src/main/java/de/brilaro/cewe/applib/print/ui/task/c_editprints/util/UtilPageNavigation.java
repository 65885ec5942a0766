/*
 * Turns horizontal drags and flings on a view into whole-page swipe offsets. It also wraps a
 * ViewPager2 page-change listener so that only page selection reaches the caller. A gesture
 * detector adds up scroll distances, and once horizontal travel dominates and crosses the per-page
 * threshold, the listener receives the number of pages covered while the remainder is kept for
 * later. A fling drives a friction animation whose value changes feed the same running total, so
 * one fling can produce several page steps as it slows.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewPager2;

public class UtilPageNavigation {

    public static void setHorizontalSwipeListener(Context context, View onView,
            final OnSwipeListener onSwipeListener) {
        GestureDetectorCompat gdc = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            static final float SWIPE_DIP_PER_PAGE = 20f;
            private FlingAnimation mFlingAnimation;
            // Page threshold in pixels, converted once when the gesture listener is created.
            private float SWIPE_PIX_PER_PAGE = UIProperties.dipToPix(SWIPE_DIP_PER_PAGE);
            private float mDxSum = 0;
            private float mDySum = 0;

            // Emits a step only while horizontal travel exceeds vertical travel. Example, assuming
            // the threshold converts to 60 pixels: a total of 130 gives offset 2 and keeps 10; a
            // total of -130 gives offset -2 and keeps -10, since Java's % and int cast both keep
            // the sign. Vertical travel is cleared after a step so it cannot outweigh later
            // horizontal movement.
            private boolean handleSwipe() {
                if (Math.abs(mDxSum) > Math.abs(mDySum)) {
                    if (Math.abs(mDxSum) >= SWIPE_PIX_PER_PAGE && onSwipeListener != null) {
                        float v = mDxSum;
                        mDxSum = mDxSum % SWIPE_PIX_PER_PAGE;
                        mDySum = 0;
                        onSwipeListener.onSwipe((int) (v / SWIPE_PIX_PER_PAGE));
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Android reports scroll distance as previous minus current position, so dragging
                // left yields positive offsets.
                mDxSum += distanceX;
                mDySum += distanceY;
                return handleSwipe();
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a fling that would otherwise keep emitting steps during the new gesture.
                if (mFlingAnimation != null) {
                    mFlingAnimation.cancel();
                }
                // Returning true claims the gesture so the following move and fling events arrive.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The fling replaces any scroll remainder collected so far.
                mDxSum = 0f;
                mDySum = 0f;
                if (Math.abs(dx) > Math.abs(dy)) {
                    // No target object is animated; the property keeps its own value and adds each
                    // frame's change to the horizontal total.
                    mFlingAnimation = new FlingAnimation(null, new FloatPropertyCompat<View>("handleSwipe") {
                        float mValue = 0;

                        @Override
                        public float getValue(View object) {
                            return mValue;
                        }

                        @Override
                        public void setValue(View object, float v) {
                            float dx = v - mValue;
                            mDxSum += dx;
                            mValue = v;
                            handleSwipe();
                        }
                    });
                    // Negated so fling offsets point the same way as drag offsets.
                    mFlingAnimation.setStartVelocity(-velocityX)
                            .setFriction(1.1f)
                            .start();
                }
                return true;
            }
        });

        onView.setOnTouchListener((view, motionEvent) -> gdc.onTouchEvent(motionEvent));
    }

    public interface OnSwipeListener {
        void onSwipe(int offset);
    }

    public interface OnPageSelectedListener {

        void onPageSelected(int position);
    }

    /**
     * The registered listener is returned so the caller keeps the instance that was added.
     */
    public static ViewPager2.OnPageChangeListener addPageSelectedListener(ViewPager2 pager, final
    OnPageSelectedListener onPageSelectedListener) {
        ViewPager2.OnPageChangeListener listener = new ViewPager2.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                onPageSelectedListener.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        pager.addOnPageChangeListener(listener);
        return listener;
    }
}
