/*
 * Holds either an indeterminate progress bar or one content view, switching between them on the
 * main thread with an optional fade-in. Every switch method bumps mSequence and hands its work to
 * mLoaded.then. The constructor signals mLoaded only after the progress bar is built. Queued work
 * compares its captured number with the current one and returns when a newer switch has been
 * requested, so only the latest request changes the children. mChangedToView carries the content
 * view once it is fully shown, and listeners hear of each change through onContentChanged and
 * onContentAlphaChanged.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.concurrent.TriggerValue;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A layout which shows automatically a progress bar until switchToView is explicitly called.
 */
public class LoadingFrame extends MaskedFrameLayout {

    public interface OnContentAlphaChanged {
        void onContentAlphaChanged(float alpha);
    }

    public interface OnChangedToViewListener {
        void onChanged(View v);
    }

    public interface OnContentChangedListener {
        void onContentChanged(View newView, boolean isLoadingView);
    }

    /**
     * Receives alpha values from the fade-in animator's updates, plus 0 whenever a switch starts.
     */
    public OnContentAlphaChanged onContentAlphaChanged = SimpleEvent.create(OnContentAlphaChanged.class, false);
    private OnContentChangedListener mOnContentChangedListener;

    /**
     * Signalled in the constructor once mLoadingProgress exists; every switch waits behind it.
     */
    private TriggerCondition mLoaded = new TriggerCondition(main::runNow);
    /**
     * Holds the content view once it is reached; reset when the loading view is requested.
     */
    private TriggerValue<View> mChangedToView = new TriggerValue<>(main::runLater);

    protected ProgressBar mLoadingProgress;
    /**
     * Default fade from alpha 0 to 1 with no target; each new view is set as the target before
     * start.
     */
    private Animator mFadeInAnimation = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
    /**
     * Numbers the switch requests; only work carrying the latest number may act.
     */
    private AtomicInteger mSequence = new AtomicInteger();


    public LoadingFrame(Context context) {
        this(context, null);
    }

    public LoadingFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.LoadingFrameDefaultStyle);
    }

    public LoadingFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Requested before the progress bar exists; its work goes to mLoaded.then, and mLoaded is
        // signalled at the end of the block below.
        switchToLoadingView();
        main.runNow(() -> {
            mLoadingProgress = new ProgressBar(getContext());
            mLoadingProgress.setIndeterminate(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mLoadingProgress.setLayoutParams(lp);
            setFadeInAnimation(mFadeInAnimation);
            mLoaded.signal();

        });
    }

    public void setFadeInAnimation(Animator animator) {
        mFadeInAnimation = animator;
        // Each call adds one more update listener to the given animator, forwarding float values
        // to onContentAlphaChanged.
        if (animator instanceof ValueAnimator) {
            ((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object o = animation.getAnimatedValue();
                    if (o instanceof Float) {
                        onContentAlphaChanged.onContentAlphaChanged((float) o);
                    }
                }
            });
        }
    }

    private void switchToLoadingViewW(final int seq) {
        // A later switch has superseded this one, e.g. seq 3 was queued and switchToView then made
        // it 4, so nothing happens.
        if (seq != mSequence.get()) {
            return;
        }
        removeAllViews();
        if (mFadeInAnimation != null) {
            mFadeInAnimation.cancel();
        }
        addView(mLoadingProgress);
        mLoadingProgress.setVisibility(VISIBLE);
        onContentAlphaChanged.onContentAlphaChanged(0f);
        onContentChanged(mLoadingProgress);
    }

    public synchronized void switchToLoadingView() {
        final int seq = mSequence.incrementAndGet();

        mLoaded.then(() -> {
            mChangedToView.reset();
            switchToLoadingViewW(seq);
        });
    }

    public synchronized void switchToView(final View v, final FrameLayout.LayoutParams lp) {
        final int seq = mSequence.incrementAndGet();

        mLoaded.then(() -> {

            // Example: switchToView takes 5, then switchToLoadingView takes 6 before this runs, so
            // this view is never added.
            if (seq != mSequence.get()) {
                return;
            }

            v.setVisibility(VISIBLE);
            if (mFadeInAnimation != null) {
                mFadeInAnimation.cancel();
            }

            removeAllViews();

            mLoadingProgress.setVisibility(GONE);

            if (lp != null) {
                v.setLayoutParams(lp);
            }

            addView(v);

            if (mFadeInAnimation != null) {
                onContentAlphaChanged.onContentAlphaChanged(0f);
                mFadeInAnimation.setTarget(v);
                // A new listener is added on every switch and removes itself when the animation
                // ends or is cancelled.
                mFadeInAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                        // A newer switch during the fade keeps this view from being reported as
                        // reached.
                        if (seq != mSequence.get()) {
                            return;
                        }
                        mChangedToView.set(v);
                        onContentChanged(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                mFadeInAnimation.start();
            } else {
                // Without an animation the view counts as reached at once.
                mChangedToView.set(v);
                onContentChanged(v);
            }
        });
    }

    /**
     * Adds v hidden beside the current children and returns a condition. The work queued on that
     * condition removes every other child, shows v and fades it in. A newer switch before either
     * step stops it.
     */
    public synchronized TriggerCondition switchToViewDeferred(final View v, final FrameLayout.LayoutParams lp) {
        final int seq = mSequence.incrementAndGet();
        TriggerCondition cnd = new TriggerCondition(main::runNow);
        mLoaded.then(() -> {
            if (seq != mSequence.get()) {
                return;
            }

            v.setVisibility(INVISIBLE);

            if (lp != null) {
                v.setLayoutParams(lp);
            }
            addView(v);

            cnd.then(() -> {
                if (seq != mSequence.get()) {
                    return;
                }
                if (mFadeInAnimation != null) {
                    mFadeInAnimation.cancel();
                }
                int i = getChildCount();
                // Walks backwards so that removing a child does not shift the indices still to be
                // visited.
                while (i-- > 0) {
                    View child = getChildAt(i);
                    if (child != v) {
                        removeView(child);
                    }
                }

                v.setVisibility(VISIBLE);
                mLoadingProgress.setVisibility(GONE);
                if (mFadeInAnimation != null) {
                    onContentAlphaChanged.onContentAlphaChanged(0f);
                    mFadeInAnimation.setTarget(v);
                    mFadeInAnimation.start();
                }
                onContentChanged(v);
            });
        });
        return cnd;
    }

    /**
     * Registers the listener through mChangedToView.then; with singleShot the stored view is
     * cleared right after registering.
     */
    public void onReachedView(OnChangedToViewListener listener, boolean singleShot) {
        mChangedToView.then(listener::onChanged);
        if (singleShot) {
            mChangedToView.reset();
        }
    }

    private void onContentChanged(View newView) {
        if (mOnContentChangedListener != null) {
            // isLoadingView is true only for the progress bar.
            mOnContentChangedListener.onContentChanged(newView, newView == mLoadingProgress);
        }
    }

    public OnContentChangedListener getOnContentChangedListener() {
        return mOnContentChangedListener;
    }

    public void setOnContentChangedListener(OnContentChangedListener listener) {
        mOnContentChangedListener = listener;
    }
}
