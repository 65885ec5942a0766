/*
 * Builds the start screen's scrolling tile page on an init thread, then attaches it on the main
 * thread and signals mLoaded. Most methods either queue work with mLoaded.then or block on
 * mLoaded, so callers may use the page before it exists. Scrolling drives two overlays. One is a
 * price disclaimer pinned to the bottom that slides in once the user leaves the top, debounced by
 * 100 ms. The other is a brand flag shown past the bottom edge of a configured product tile, an
 * offset that onLayout measures. Sequence counters make only the latest queued show or hide
 * request take effect.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.android.views.scrollviews.ScrollViewListenerItf;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.utils.VisibilityChecker;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewTile_Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.scrollstuff.SnapLines;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.lang.InterruptedRuntimeException;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewChoicePageLayout extends RelativeLayout implements IParentScrollController, IAsyncLoader
{
    ViewGroup mMainLayout;
    ViewGroup mContentFrame;
    ViewGroup mAroundTheScrollingContent;
    FixedScrollView mScrollview;
    LinearLayout mContent;
    ProgressBar mWaitingView;
    View mBrandFlagView;
    HtmlTextView mDisclaimerView;
    TranslateAnimation mAnim;

    /**
     * Fires once setup has attached the inflated views on the main thread; callbacks registered
     * with then before that wait for it, and main::run is passed as its runner.
     */
    TriggerCondition mLoaded = new TriggerCondition(de.brilaro.android.core.concurrent.main::run);

    /**
     * Bumped by each showBrandFlagView and hideBrandFlagView call; a queued callback acts only if
     * the counter still holds its own number, so the latest request wins.
     */
    private AtomicInteger mHideShowSequence = new AtomicInteger(0);
    /**
     * Scroll offset of the bottom edge of the branding product tile, set in onLayout; while unset,
     * the scroll listener never toggles the brand flag.
     */
    private ConditionalValue<Integer> mHeightBeforeBrandingShows = new ConditionalValue<>();

    /**
     * When false, the disclaimer stays visible regardless of the scroll position.
     */
    boolean mIsHidingDisclaimerAllowed = true;


    /**
     * Product after whose tile the brand flag appears; stays null when the string resource yields
     * null, which turns all branding logic off.
     */
    private Product mBrandingAfterProduct = null;

    public ViewChoicePageLayout(Context context)
    {
        super(context);

        String brandingAfterProduct = getResources().getString(R.string.startscreen_cewe_branding_fr_below_product);
        if (brandingAfterProduct != null)
        {
            mBrandingAfterProduct = Product.fromName(brandingAfterProduct);
        }

        // Starts asynchronous inflation; no child exists until mLoaded fires.
        setup();


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // mContent is null until async setup has run, so layout passes before that skip the
        // measurement.
        if (mBrandingAfterProduct != null && mContent != null)
        {
            int contentHeight = 0;


            // The running sum includes the matching tile itself, so the stored value is that
            // tile's bottom edge: tiles of 300, 400 and 250 px with the branding product second
            // give 700.
            for (int i = 0; i < mContent.getChildCount(); i++)
            {
                View ch = mContent.getChildAt(i);
                contentHeight += ch.getHeight();

                if (ch instanceof ViewTile_Product)
                {
                    ISelectionState tileState = ((ViewTile_Product) ch).getState();
                    if (mBrandingAfterProduct.equals(tileState.getProduct()))
                    {
                        mHeightBeforeBrandingShows.set(contentHeight);
                    }
                }
            }
        }


    }

    private void setup()
    {
        // Clears existing children so the later addView calls leave exactly the main layout and
        // the disclaimer.
        removeAllViews();
        UIController.asyncViewInit(() ->
        {
            try
            {
                // Inflated with a null parent on the init thread; it is attached to this view only
                // later, inside main.runLater.
                mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.start_scrollview_and_content, null);
                mAroundTheScrollingContent = (ViewGroup) mMainLayout.findViewById(R.id.around_the_scrolling_content);
                mScrollview = (FixedScrollView) mMainLayout.findViewById(R.id.scrollview);
                mContentFrame = (ViewGroup) mMainLayout.findViewById(R.id.content_frame);
                mContent = (LinearLayout) mMainLayout.findViewById(R.id.content);
                mWaitingView = (ProgressBar) mMainLayout.findViewById(R.id.waiting);
                mBrandFlagView = mMainLayout.findViewById(R.id.cewe_brand_flag);
                mDisclaimerView = (HtmlTextView) LayoutInflater.from(getContext()).<HtmlTextView>inflate(R.layout.start_disclaimer, null);
                mContent.setVisibility(View.VISIBLE);


                // The disclaimer is pinned to the bottom over the main layout; being added second,
                // it draws on top of it.
                LayoutParams disclaimerLayoutparams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                disclaimerLayoutparams.addRule(ALIGN_PARENT_BOTTOM);
                disclaimerLayoutparams.addRule(ALIGN_BOTTOM);

                // Captured once, so with no branding product the scroll listener never touches the
                // brand flag.
                boolean mustConsiderBranding = mBrandingAfterProduct != null;

                main.runLater(() ->
                {
                    addView(mMainLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    addView(mDisclaimerView, disclaimerLayoutparams);
                    // Starts hidden; setDisclaimerVisibility decides after the first scroll or
                    // config.
                    mDisclaimerView.setVisibility(GONE);

                    mScrollview.addOnScrollChangedListener((x, y, oldX, oldY) ->
                    {
                        setDisclaimerVisibility();
                        if (mustConsiderBranding && mHeightBeforeBrandingShows.isSet())
                        {

                            int heightAtBranding = mHeightBeforeBrandingShows.getUninterruptibly();


                            // Only a crossing toggles the flag: with heightAtBranding 700, a
                            // scroll from 650 to 720 shows it, 720 to 690 hides it, and 720 to 800
                            // does nothing.
                            if (y >= heightAtBranding && oldY < heightAtBranding)
                            {
                                showBrandFlagView();
                            } else if (y < heightAtBranding && oldY >= heightAtBranding)
                            {
                                hideBrandFlagView();
                            }
                        }
                    });

                    // Signalled only after both views and the listener are in place, so queued
                    // then callbacks find everything attached.
                    mLoaded.signal();
                });
            } finally
            {
                // Resets the running thread to normal priority even if inflation throws.
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            }
        });
    }

    public void setWaiting(boolean waiting)
    {
        // Deferred until loaded, so it may be called before setup completes; the progress bar and
        // scroll view always take opposite visibility.
        mLoaded.then(() ->
        {
            if (waiting)
            {
                mWaitingView.setVisibility(VISIBLE);
                mScrollview.setVisibility(GONE);
            } else
            {
                mWaitingView.setVisibility(GONE);
                mScrollview.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Applies the vertical padding for content with tiles to the top and bottom of the content
     */
    public void applyTilesContentInsetPadding()
    {
        int padding = getResources().getDimensionPixelSize(R.dimen.content_with_tiles_paddingVertical);
        mLoaded.then(() ->
                mContent.setPadding(0, padding, 0, padding));
    }

    /**
     * Run on the main-thread, no need further synchronize
     */
    public void showBrandFlagView()
    {
        // The number is taken at call time, so order follows the calls: show then hide before
        // loading yields 1 and 2, and only the hide callback, holding 2, applies.
        int sequence = mHideShowSequence.incrementAndGet();
        mLoaded.then(() ->
        {
            if (mHideShowSequence.get() != sequence)
            {
                return;
            }
            mBrandFlagView.setVisibility(VISIBLE);
        });
    }

    /**
     * Run on the main-thread, no need further synchronize
     */
    public void hideBrandFlagView()
    {
        // Same sequence check as showBrandFlagView; INVISIBLE keeps the flag's layout space, so
        // hiding does not shift neighbouring views.
        int sequence = mHideShowSequence.incrementAndGet();
        mLoaded.then(() ->
        {
            if (mHideShowSequence.get() != sequence)
            {
                return;
            }
            mBrandFlagView.setVisibility(INVISIBLE);
        });
    }

    /**
     * Will return the views over which the scrollview and the content are arranged. It may be used as a parent for overlaying
     * stuff such as popups.
     */
    public ViewGroup getOuterContentFrame()
    {
        // Blocks the caller until setup has signalled mLoaded.
        this.mLoaded.awaitUninterruptibly();
        return this.mContentFrame;
    }

    /**
     * Debounce counter for setDisclaimerVisibility; within a burst of scroll events only the last
     * call reaches the visibility decision.
     */
    AtomicInteger mDisclaimerShowHideSeq = new AtomicInteger();

    private void setDisclaimerVisibility()
    {
        mLoaded.awaitUninterruptibly();

        final int sequence = mDisclaimerShowHideSeq.incrementAndGet();
        // Evaluated 100 ms later against the scroll position at that moment, not the one that
        // triggered the call.
        postDelayed(() ->
        {
            if (mDisclaimerShowHideSeq.get() != sequence)
            {
                return;
            }

            // Hides at the very top or when the disclaimer has no text, unless hiding is
            // disallowed, in which case it always shows.
            if (mIsHidingDisclaimerAllowed && ((mScrollview.getScrollY() == 0) || mDisclaimerView.getText().toString().isEmpty()))
            {
                hideDisclaimer();
            } else
            {
                showDisclaimer();
            }
        }, 100);
    }

    @Override
    public void setMinimumHeight(int minHeight)
    {
        // Applies to the inner content rather than this layout, so the scrollable area is at least
        // minHeight tall.
        mContent.setMinimumHeight(minHeight);
    }


    public int getContentScrollY()
    {
        // Before setup has created the scroll view, reports the top position.
        if (mScrollview == null)
        {
            return 0;
        } else
        {
            return mScrollview.getScrollY();
        }
    }


    VisibilityChecker mVisibilityChecker = new VisibilityChecker(this)
    {
        @Override
        protected boolean runVisibilityCheck()
        {
            return false;
        }

        @Override
        protected void onVisibilityChanged(boolean newVisibility)
        {
            // INVISIBLE rather than GONE keeps the content's layout space when it is hidden.
            mContent.setVisibility(newVisibility ? VISIBLE : INVISIBLE);
        }
    };


    public void setDisclaimerConfig(DisclaimerConfig disclaimerConfig, boolean allowHidingTeaser)
    {
        // A null config leaves the current disclaimer text and the hiding flag untouched.
        if (disclaimerConfig == null)
        {
            return;
        }
        mIsHidingDisclaimerAllowed = allowHidingTeaser;
        // Waits on a forked thread so the caller never blocks on loading; an interrupt drops the
        // update without error.
        Forked.forkRun(() ->
        {
            try
            {
                mLoaded.await();
            } catch (InterruptedException e)
            {
                // abort gracefully
                return;
            }

            // The text is fetched on this background thread and set on the main thread by the
            // static overload.
            setDisclaimerConfig(mDisclaimerView, disclaimerConfig);

            post(() ->
            {

                // Re-evaluates visibility so a new, possibly empty, text takes effect without
                // waiting for a scroll.
                setDisclaimerVisibility();
            });
        });
    }

    /**
     * Works on any TextView: loads the disclaimer text for the config's type on the calling
     * thread, then sets text and click handler on the main looper.
     */
    public static void setDisclaimerConfig(TextView disclaimerView, DisclaimerConfig disclaimerConfig)
    {
        if (disclaimerConfig == null)
        {
            return;
        }
        try
        {
            // getPriceDisclaimer declares InterruptedException, which the catch below rethrows as
            // an unchecked InterruptedRuntimeException.
            String text = PriceDisclaimer.getPriceDisclaimer(disclaimerView.getContext(), disclaimerConfig.getDisclaimerType(), true);

            new Handler(Looper.getMainLooper()).post(() ->
            {
                if (disclaimerView != null)
                {
                    disclaimerView.setText(text);

                    if (disclaimerConfig.getDisclaimerType() == PriceDisclaimer.DisclaimerType.NONE)
                    { // Method may be called multiple times, so we must ensure we do not remain with an old onClickListener
                        disclaimerView.setOnClickListener(null);
                    } else
                    {
                        // Tapping opens the price list with the config's categories and its
                        // preselected article category.
                        disclaimerView.setOnClickListener((v) ->
                        {
                            PricelistActivity.launch(disclaimerView.getContext(), disclaimerConfig.getPriceListCategoriesToShowInPriceList(), disclaimerConfig.getArticleCategoryToSelectInPriceList());
                        });

                    }
                }
            });
        } catch (InterruptedException e)
        {
            throw new InterruptedRuntimeException(e);


        }

    }


    private void showDisclaimer()
    {
        // Blocks until loaded, since setup creates the disclaimer and the surrounding views.
        isLoaded();
        if (mDisclaimerView.getVisibility() == VISIBLE)
        {
            return; // already visible
        }
        // Slides up from one measured height below to its resting place.
        TranslateAnimation anim_in = new TranslateAnimation(0, 0, mDisclaimerView.getMeasuredHeight(), 0);
        anim_in.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Bottom padding equal to the disclaimer height lets the content scroll clear of
                // the overlay.
                mAroundTheScrollingContent.setPadding(0, 0, 0, mDisclaimerView.getHeight());
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        // Kept so hideDisclaimer can cancel a slide-in still in progress.
        mAnim = anim_in;
        UIProperties.SetDefaultSettingsAnimation(anim_in);
        mDisclaimerView.startAnimation(anim_in);
        // Visibility changes at once, before the animation ends, so a repeated call returns early.
        mDisclaimerView.setVisibility(VISIBLE);

    }

    private void hideDisclaimer()
    {
        if (mDisclaimerView.getVisibility() == GONE)
        {
            return; // already hidden
        }

        if (mAnim != null)
        {
            mAnim.cancel();
        }

        // Slides down by its measured height; the padding is cleared only when the slide-out
        // finishes.
        TranslateAnimation anim_out = new TranslateAnimation(0, 0, 0, mDisclaimerView.getMeasuredHeight());
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mAroundTheScrollingContent.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        UIProperties.SetDefaultSettingsAnimation(anim_out);

        mDisclaimerView.startAnimation(anim_out);
        // GONE at once, so repeated calls return early while the animation still plays.
        mDisclaimerView.setVisibility(GONE);
    }


    public ViewGroup getAroundTheScrollingContent()
    {
        // These getters block until loaded, so each returns the view that setup created.
        this.isLoaded();
        return mAroundTheScrollingContent;
    }

    public ViewGroup getContent()
    {
        this.isLoaded();
        return mContent;
    }

    public ViewGroup getScrollview()
    {
        this.isLoaded();
        return mScrollview;
    }

    public void addViewToContent(View view, ViewGroup.LayoutParams lp)
    {
        // Hides the spinner (queued until loaded), then blocks so that mContent exists before the
        // add.
        setWaiting(false);
        mLoaded.awaitUninterruptibly();

        // Margins are copied into LinearLayout params so mContent keeps them; other params pass
        // through unchanged.
        if (lp instanceof ViewGroup.MarginLayoutParams)
        {
            mContent.addView(view, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
        } else
        {
            mContent.addView(view, lp);
        }
    }


    @Override
    public void isLoaded()
    {
        mLoaded.awaitUninterruptibly();
    }

    public void whenLoaded(Runnable r)
    {
        mLoaded.then(r);
    }

    /**
     * Scrolls to the given position, animated over 500 ms if smooth, otherwise posted to the UI thread. Returns immediately.
     */
    @Override
    public void scrollToPosition(final int x, final int y, final boolean smooth)
    {
        if (smooth)
        {
            // Both animators run in parallel for 500 ms, on the scrollY and scrollX properties.
            ObjectAnimator anim = ObjectAnimator.ofInt(mScrollview, "scrollY", y);
            anim.setDuration(500).start();

            ObjectAnimator anim2 = ObjectAnimator.ofInt(mScrollview, "scrollX", x);
            anim2.setDuration(500).start();
        } else
        {
            post(() ->
                    mScrollview.scrollTo(x, y));

        }
    }

    public void setSnapLines(SnapLines.SnapLineProvider snapLineProvider)
    {
        // Blocks until loaded; the snap-line listener is added next to the one from setup, while
        // the touch listener replaces any earlier one.
        isLoaded();

        final SnapLines snapLines = new SnapLines(mScrollview, 1, snapLineProvider);
        mScrollview.addOnScrollChangedListener(new ScrollViewListenerItf.ScrollChangedListener()
        {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy)
            {
                snapLines.onScroll(x, y, oldx, oldy);
            }
        });

        mScrollview.setOnTouchListener(snapLines::onTouch);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The visibility checker follows this view's attach and detach events.
        mVisibilityChecker.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        mVisibilityChecker.onDetachedFromWindow();
    }
}
