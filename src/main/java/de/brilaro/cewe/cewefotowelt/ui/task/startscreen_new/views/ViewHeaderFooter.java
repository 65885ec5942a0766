/*
 * Stacks a header frame at the top and a footer frame at the bottom, both built on an init thread
 * and attached through the overridden post, which hands work to main.run. mLoaded fires once the
 * frames exist, so setters and getters can fill them even before attachment. mViewsAdded fires
 * only after both are children and switches onMeasure to a split where the footer takes a fixed
 * share of height and width chosen by orientation, and the header takes the remaining height.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.core.concurrent.SimpleCondition;

public class ViewHeaderFooter extends FrameLayout implements IAsyncLoader
{
    ViewGroup mHeader;
    ViewGroup mFooter;

    /**
     * Signalled as soon as both frames are constructed, possibly before they are attached.
     */
    SimpleCondition mLoaded = new SimpleCondition();
    /**
     * Signalled once both frames are children; until then onMeasure falls back to FrameLayout's
     * own measuring.
     */
    SimpleCondition mViewsAdded = new SimpleCondition();

    /**
     * Footer shares of total height and width per orientation; a width share of 1 in portrait
     * means full width.
     */
    float mFooterPercentHeightLandscape = 0.2f;
    float mFooterPercentHeightPortrait = 0.3f;
    float mFooterPercentWidthLandscape = 0.6f;
    float mFooterPercentWidthPortrait = 1;

    public ViewHeaderFooter(Context context)
    {
        this(context, null);
    }

    public ViewHeaderFooter(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ViewHeaderFooter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }


    private void setup()
    {
        removeAllViews();
        UIController.asyncViewInit(() ->
        {
            mHeader = new FrameLayout(getContext());
            LayoutParams headerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            mFooter = new FrameLayout(getContext());
            LayoutParams footerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            post(() ->
            {
                addView(mHeader, headerLayoutParams);
                addView(mFooter, footerLayoutParams);
                mViewsAdded.signal();
            });

            // Signalled right after queueing the attach, so setHeader and setFooter may fill
            // frames that are not attached yet.
            mLoaded.signal();
        });

    }

    public void setHeader(View view)
    {
        mLoaded.awaitUninterruptibly();
        // Replaces any previous header content after blocking until the frame exists.
        mHeader.removeAllViews();
        mHeader.addView(view);
    }

    public void setFooter(View view)
    {
        mLoaded.awaitUninterruptibly();
        mFooter.removeAllViews();
        mFooter.addView(view);
        // The footer frame turns white behind the new view, which is made visible before
        // UtilAnimation animates its appearance.
        mFooter.setBackgroundColor(Color.WHITE);
        view.setVisibility(VISIBLE);
        UtilAnimation.animateAppearance(view);
    }

    public ViewGroup getFooterFrame()
    {
        mLoaded.awaitUninterruptibly();
        return mFooter;
    }

    public ViewGroup getHeaderFrame()
    {
        mLoaded.awaitUninterruptibly();
        return mHeader;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (mViewsAdded.isSignaled())
        {
            // Casts truncate: portrait at 600x1000 gives header 600x700 and footer 600x300;
            // landscape at 1000x600 gives header 1000x480 and footer 600x120.
            int h = MeasureSpec.getSize(heightMeasureSpec);
            int w = MeasureSpec.getSize(widthMeasureSpec);

            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            float percentFooterHeight = isLandscape ? mFooterPercentHeightLandscape : mFooterPercentHeightPortrait;
            float percentFooterwidth = isLandscape ? mFooterPercentWidthLandscape : mFooterPercentWidthPortrait;

            mHeader.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (h * (1 - percentFooterHeight)), MeasureSpec.EXACTLY));

            mFooter.measure(
                    MeasureSpec.makeMeasureSpec((int) (w * percentFooterwidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (h * percentFooterHeight), MeasureSpec.EXACTLY)
            );

            // Takes the full offered size whatever the spec mode.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void isLoaded()
    {
        mLoaded.awaitUninterruptibly();
    }

    @Override
    public boolean post(Runnable action)
    {
        // Runs actions through main.run instead of the view's own message queue and reports true
        // regardless of outcome.
        de.brilaro.android.core.concurrent.main.run(action);
        return true;
    }


}
