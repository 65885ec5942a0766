/*
 * Shows one child view at index 0, measuring it against minimum and maximum size limits and
 * placing it by gravity. Once a child exists, addView calls go to switchView, which cancels any
 * running animation on the shown view and then either swaps at once or collapses the old view over
 * 150 ms. The end callback of that collapse swaps in the new view and expands it. mViewCurrentNext
 * links the switch call to that deferred callback, so the callback installs whatever view was
 * requested last. With detach set, replaced children are kept in mDetachedViews and re-attached,
 * not added again, when they are requested later.
 */
package de.brilaro.android.core.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import de.brilaro.android.core.ui.views.destroyable.ViewGroupDestroyable;

import java.util.HashSet;

/**
 * Shows a single child view, placed according to the gravity. Adding a
 * further view replaces the current one, optionally with a scale animation.
 */
public class LayoutFrame extends ViewGroupDestroyable {

    /**
     * Copies of the values passed to setMinimumWidth and setMinimumHeight, kept so onMeasure can
     * read them.
     */
    private int mMinimumWidth = 0;
    private int mMinimumHeight = 0;
    /**
     * A value below 1 is a fraction of the available or declared size, a value of 1 or more is a
     * pixel cap, and Float.MAX_VALUE means no cap.
     */
    private float mMaximumWidth = Float.MAX_VALUE;
    private float mMaximumHeight = Float.MAX_VALUE;
    /**
     * The view most recently requested; the disappear callback reads it when the animation ends,
     * not when the switch was made.
     */
    private View mViewCurrentNext;
    /**
     * The default of 0 matches no case in onLayout, so the child sits at the top-left padding
     * corner.
     */
    private int mGravity;

    /**
     * Children set aside by a detaching switch; they are no longer attached but can be re-attached
     * when requested again.
     */
    private HashSet<View> mDetachedViews = new HashSet<>();

    public LayoutFrame(Context context) {
        super(context);
    }

    public LayoutFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 1) {
            return;
        }

        // Only CENTER_HORIZONTAL and RIGHT move x; both use the full measured width without
        // padding, e.g. frame 300, child 100 gives x 100 centred or 200 right.
        int horizontalGravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int verticalGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Only the first child is positioned.
        View mainView = getChildAt(0);

        int x = getPaddingLeft();
        int y = getPaddingTop();

        switch (horizontalGravity) {
            case Gravity.CENTER_HORIZONTAL:
                x = width / 2 - mainView.getMeasuredWidth() / 2;
                break;
            case Gravity.RIGHT:
                x = width - mainView.getMeasuredWidth();
                break;
        }

        switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
                y = height / 2 - mainView.getMeasuredHeight() / 2;
                break;
            case Gravity.BOTTOM:
                y = height - mainView.getMeasuredHeight();
                break;
        }

        mainView.layout(x, y, x + mainView.getMeasuredWidth(), y + mainView.getMeasuredHeight());
    }

    /**
     * Returns the current displayed content view (usually first child) if available and null, if not.
     */
    public View getContentView() {
        if (getChildCount() < 1) {
            return null;
        } else {
            return getChildAt(0);
        }
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        mMinimumWidth = minWidth;
        // The superclass is told as well, so the view's own minimum matches the stored one.
        super.setMinimumWidth(minWidth);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        mMinimumHeight = minHeight;
        super.setMinimumHeight(minHeight);
    }

    /**
     * Takes a float so that values below 1 can act as fractions in onMeasure.
     */
    public void setMaximumWidth(float maxWidth) {
        mMaximumWidth = maxWidth;
    }

    public void setMaximumHeight(float maxHeight) {
        mMaximumHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ws and hs hold the spec modes, ms and ns the spec sizes.
        int ws, hs, ms, ns;
        ws = MeasureSpec.getMode(widthMeasureSpec);
        hs = MeasureSpec.getMode(heightMeasureSpec);
        ms = MeasureSpec.getSize(widthMeasureSpec);
        ns = MeasureSpec.getSize(heightMeasureSpec);

        int minWidth = 0;
        int minHeight = 0;

        // With no child, EXACTLY uses the spec size, AT_MOST the smaller of spec and minimum, and
        // UNSPECIFIED the minimum, e.g. AT_MOST 200 with minimum 300 gives 200.
        if (getChildCount() < 1) {
            if (ws != MeasureSpec.EXACTLY) {
                if (ws == MeasureSpec.AT_MOST) {
                    minWidth = Math.min(ms, mMinimumWidth);
                } else {
                    minWidth = mMinimumWidth;
                }
            } else {
                minWidth = ms;
            }
            if (hs != MeasureSpec.EXACTLY) {
                if (hs == MeasureSpec.AT_MOST) {
                    minHeight = Math.min(ns, mMinimumHeight);
                } else {
                    minHeight = mMinimumHeight;
                }
            } else {
                minHeight = ns;
            }
            setMeasuredDimension(minWidth, minHeight);
            return;
        }

        View mainView = getChildAt(0);
        int childMeasureWidth, childMeasureHeight;
        LayoutParams params = mainView.getLayoutParams();
        // Without layout params the child gets this frame's own specs unchanged.
        if (params != null) {
            switch (params.width) {
                case LayoutParams.FILL_PARENT:
                    // The child is forced to the spec size less horizontal padding.
                    childMeasureWidth = MeasureSpec.makeMeasureSpec(ms - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
                    break;
                case LayoutParams.WRAP_CONTENT:
                    if (ms - getPaddingLeft() - getPaddingRight() < 1) {
                        // the parent width is unknown, so our width is bounded by the child's width
                        // with maxwidth
                        if (mMaximumWidth >= 1f && mMaximumWidth < Float.MAX_VALUE) {
                            childMeasureWidth = MeasureSpec.makeMeasureSpec((int) mMaximumWidth, MeasureSpec.AT_MOST);
                        } else {
                            // A spec of 0 is UNSPECIFIED with size 0, so the child picks its own
                            // width.
                            childMeasureWidth = 0;
                        }
                    } else {
                        // Example: ms 400 with max 0.5 gives 200, with max 250 gives 250, and with
                        // no max gives 400; each is less padding and passed as AT_MOST.
                        childMeasureWidth = MeasureSpec.makeMeasureSpec((int) ((mMaximumWidth < 1f) ? (mMaximumWidth * (float) ms) : Math.min((float) ms, mMaximumWidth)) - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
                    }
                    break;
                default:
                    // A fixed child width is scaled or capped the same way, less padding, and
                    // passed as EXACTLY, e.g. width 300 with max 0.5 gives 150 minus padding.
                    childMeasureWidth = MeasureSpec.makeMeasureSpec((int) ((mMaximumWidth < 1f) ? (mMaximumWidth * (float) params.width) : Math.min((float) params.width, mMaximumWidth)) - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            }

            // Height follows the same three cases as width, using the vertical padding and
            // mMaximumHeight.
            switch (params.height) {
                case LayoutParams.FILL_PARENT:
                    childMeasureHeight = MeasureSpec.makeMeasureSpec(ns - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
                    break;
                case LayoutParams.WRAP_CONTENT:
                    if (ns - getPaddingTop() - getPaddingBottom() < 1) {
                        // the parent height is unknown, so our height is bounded by the child's height
                        // with maxheight
                        if (mMaximumHeight >= 1f && mMaximumHeight < Float.MAX_VALUE) {
                            childMeasureHeight = MeasureSpec.makeMeasureSpec((int) mMaximumHeight, MeasureSpec.AT_MOST);
                        } else {
                            childMeasureHeight = 0;
                        }
                    } else {
                        childMeasureHeight = MeasureSpec.makeMeasureSpec((int) ((mMaximumHeight < 1f) ? (mMaximumHeight * (float) ns) : Math.min((float) ns, mMaximumHeight)) - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
                    }
                    break;
                default:
                    childMeasureHeight = MeasureSpec.makeMeasureSpec((int) ((mMaximumHeight < 1f) ? (mMaximumHeight * (float) params.height) : Math.min((float) params.height, mMaximumHeight)) - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
            }

            mainView.measure(childMeasureWidth, childMeasureHeight);
        } else {
            mainView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Example for AT_MOST 130: child 120 plus padding 20 gives 140, which beats minimum 100
        // and is then clamped to 130.
        if (ws != MeasureSpec.EXACTLY) {
            if (ws == MeasureSpec.AT_MOST) {
                minWidth = Math.min(ms, Math.max(mainView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), mMinimumWidth));
            } else {
                minWidth = Math.max(mainView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), mMinimumWidth);
            }
        } else {
            minWidth = ms;
        }
        if (hs != MeasureSpec.EXACTLY) {
            if (hs == MeasureSpec.AT_MOST) {
                minHeight = Math.min(ns, Math.max(mainView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), mMinimumHeight));
            } else {
                minHeight = Math.max(mainView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), mMinimumHeight);
            }
        } else {
            minHeight = ns;
        }
        setMeasuredDimension(minWidth, minHeight);
    }

    @Override
    public void addView(final View child) {
        // A second child never sits beside the first; it replaces it through switchView, which
        // animates by default.
        if (getChildCount() > 0) {
            switchView(child);
        } else {
            // Recording the first child lets a later switch to the same view return early.
            mViewCurrentNext = child;
            super.addView(child);
        }
    }

    @Override
    public void addView(final View child, final LayoutParams params) {
        if (getChildCount() > 0) {
            switchView(child, params);
        } else {
            mViewCurrentNext = child;
            super.addView(child, params);
        }
    }

    /**
     * The overloads default to no detach, WRAP_CONTENT params and smooth switching.
     */
    public void switchView(final View view) {
        switchView(false, view);
    }

    public void switchView(final boolean detach, final View view) {
        switchView(detach, view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void switchView(final View view, final LayoutParams params) {
        switchView(false, view, params);
    }

    public void switchView(final boolean detach, final View view, final LayoutParams params) {
        switchView(detach, view, params, true);
    }

    public void switchView(final View view, final boolean smooth) {
        switchView(false, view, smooth);
    }

    public void switchView(final boolean detach, final View view, boolean smooth) {
        switchView(detach, view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), smooth);
    }

    public void switchView(final View view, final LayoutParams params, boolean smooth) {
        switchView(false, view, params, smooth);
    }

    public void switchView(final boolean detach, final View view, final LayoutParams params, boolean smooth) {
        // getChildAt returns null when the frame is empty.
        View showingView = getChildAt(0);
        if (showingView != null) {
            Animation anim = showingView.getAnimation();
            if (anim != null && !anim.hasEnded()) {
                // Removing the listener first means an interrupted disappear animation cannot run
                // its end callback and swap views for an older request.
                anim.setAnimationListener(null);
            }
            showingView.setAnimation(null);
            showingView.clearAnimation();
        }
        // Requesting the view that is already shown does nothing beyond that
        // cancellation.
        if (mViewCurrentNext == view && showingView == view) {
            return;
        }
        // Animation needs an attached frame and a view to collapse; otherwise the swap is
        // immediate.
        if (getParent() == null || showingView == null) {
            smooth = false;
        }

        // Set before the animation starts, so a newer request changes what the pending callback
        // installs.
        mViewCurrentNext = view;

        if (smooth) {
            Animation disappearAnimation;

            // Scales only the y axis from 1 to 0 around the frame's centre, accelerating, for 150
            // ms.
            disappearAnimation = new ScaleAnimation(1f, 1f, 1f, 0f, (getWidth() / 2), (getHeight() / 2));
            disappearAnimation.setDuration(150);
            disappearAnimation.setInterpolator(new AccelerateInterpolator());
            disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If the target is already the first child, no swap is made and only the
                    // appear animation plays.
                    if (getChildAt(0) != mViewCurrentNext) {
                        if (detach) {
                            // All current children are recorded before detaching, so any of them
                            // can be re-attached later.
                            for (int i = 0; i < getChildCount(); i++) {
                                mDetachedViews.add(getChildAt(i));
                            }
                            detachAllViewsFromParent();
                            // a previously detached view is re-attached instead of added again
                            if (mDetachedViews.remove(mViewCurrentNext)) {
                                // attachViewToParent does not trigger a layout pass, so
                                // requestLayout follows it.
                                LayoutFrame.super.attachViewToParent(mViewCurrentNext, 0, params);
                                requestLayout();
                            } else {
                                // The superclass addView is called directly, because this class's
                                // addView would route back into switchView while a child exists.
                                LayoutFrame.super.addView(mViewCurrentNext, params);
                            }
                        } else {
                            removeAllViews();
                            LayoutFrame.super.addView(mViewCurrentNext, params);
                        }
                    }

                    // The reverse of the collapse: y grows from 0 to 1, decelerating, for 150 ms.
                    Animation appearAnimation = new ScaleAnimation(1f, 1f, 0f, 1f, (getWidth() / 2), (getHeight() / 2));
                    appearAnimation.setDuration(150);
                    appearAnimation.setInterpolator(new DecelerateInterpolator());

                    // The new view is made visible even if the caller hid it.
                    mViewCurrentNext.setVisibility(VISIBLE);
                    mViewCurrentNext.startAnimation(appearAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            showingView.startAnimation(disappearAnimation);
        } else {
            // The immediate path does the same swap as the callback but uses the view argument,
            // not mViewCurrentNext.
            if (detach) {
                for (int i = 0; i < getChildCount(); i++) {
                    mDetachedViews.add(getChildAt(i));
                }
                detachAllViewsFromParent();
                // a previously detached view is re-attached instead of added again
                if (mDetachedViews.remove(view)) {
                    LayoutFrame.super.attachViewToParent(view, 0, params);
                    requestLayout();
                } else {
                    LayoutFrame.super.addView(view, params);
                }
            } else {
                removeAllViews();
                super.addView(view, params);
            }
            // The shown view is always made visible, as in the animated path.
            view.setVisibility(VISIBLE);
        }
    }
}
