/*
 * Provides an overlay that, while shown, dims its area, consumes every touch and shows a spinner
 * with optional progress and text on top. Both children start hidden; showWait and hideWait toggle
 * them, and setProgressAlpha fades the spinner on the main thread. The spinner colour comes from
 * the optional ColorOverrides and falls back to the white colour resource.
 */
package de.brilaro.android.core.ui.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.core.log.Log;

import std.Optional;

public class WaitingView extends FrameLayout
{

    private ViewPleaseWait mViewPleaseWait;
    private View mWaitFadeLayer;
    private Optional<WaitingDialog.ColorOverrides> mColorOverrides;
    /**
     * The running alpha fade, kept so that a new setProgressAlpha call can cancel it before
     * starting another.
     */
    protected Animator        mPleaseWaitAlphaAnimator;

    public WaitingView(Context ctx)
    {
        this(ctx, Optional.<WaitingDialog.ColorOverrides>none());
    }

    public WaitingView(Context ctx, Optional<WaitingDialog.ColorOverrides> colorOverrides)
    {
        super(ctx);
        mColorOverrides = colorOverrides;
        init();
    }

    private void init()
    {
        mWaitFadeLayer= new View(getContext());
        mWaitFadeLayer.setBackgroundColor(0x66000000);
        mWaitFadeLayer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d(this.getClass(), "## hey, clicked on gray stuff");
            }
        });
        // Returning true consumes every touch, so views below the dimmed layer get none while it
        // is visible.
        mWaitFadeLayer.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // block all touches
                return true;
            }
        });
        addView(mWaitFadeLayer,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWaitFadeLayer.setVisibility(View.GONE);

        int spinnerColor = mColorOverrides.isPresent() ? mColorOverrides.get().getSpinnerColor() : getContext().getResources().getColor(R.color.white);
        mViewPleaseWait =  new ViewPleaseWait(getContext(), spinnerColor);
        addView(mViewPleaseWait);
        mViewPleaseWait.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        mViewPleaseWait.setVisibility(View.GONE);
    }

    public void showWait()
    {
        // The overlay is raised before the spinner so that the spinner ends up above it; then the
        // whole view is raised within its parent.
        mWaitFadeLayer.bringToFront();
        mWaitFadeLayer.setVisibility(VISIBLE);
        mViewPleaseWait.bringToFront();
        mViewPleaseWait.setVisibility(VISIBLE);
        // Clears any fade-out left over from hideWait so the spinner shows at once.
        mViewPleaseWait.clearAnimation();
        bringToFront();
    }

    public void hideWait()
    {
        mWaitFadeLayer.setVisibility(GONE);
        mViewPleaseWait.setVisibility(GONE);
        AlphaAnimation pleaseWaitAlphaAnimator = new AlphaAnimation(1.0f, 0.0f);
        pleaseWaitAlphaAnimator.setDuration(200);
        mViewPleaseWait.startAnimation(pleaseWaitAlphaAnimator);
    }

    public void setProgressAlpha(final float alpha)
    {
        main.runNow(() ->
        {
            // Cancelling first stops two animators from fighting over the same alpha property.
            if(mPleaseWaitAlphaAnimator != null)
            {
                mPleaseWaitAlphaAnimator.cancel();
            }
            // Starts from the current alpha, for example going from 1.0 to a target of 0.3 over
            // 500 ms, so an interrupted fade continues from where it stopped.
            mPleaseWaitAlphaAnimator = ObjectAnimator.ofFloat(mViewPleaseWait, "alpha", mViewPleaseWait.getAlpha(), alpha);
            mPleaseWaitAlphaAnimator.setDuration(500);
            mPleaseWaitAlphaAnimator.start();
        });
    }

    public void setProgress(float percent)
    {
        mViewPleaseWait.setProgress(percent);
    }

    public void setText(CharSequence text)
    {
        mViewPleaseWait.setText(text);
    }

}
