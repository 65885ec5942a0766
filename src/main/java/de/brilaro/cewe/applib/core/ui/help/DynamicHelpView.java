/*
 * Draws a dimmed overlay with animated highlights for the current help pages, and places an info
 * box with an optional pointing arrow beside the highlight of the provider's current page. The
 * page info provider supplies two things: the list of highlights drawn each frame, and the page
 * whose boundaries drive the layout and the arrow. setupAnimations builds one fade animation per
 * highlight. After a visible layout pass, the first draw schedules them 300 ms apart, later draws
 * sample them by clock time, and drawing repeats until the last one ends. onLayout picks the info
 * box side and stores it in mInfoViewPosition, which the arrow view reads when it draws, and
 * update() runs this cycle again for a new set of pages.
 */
package de.brilaro.cewe.applib.core.ui.help;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.CustomSwitchingAnimation;
import de.brilaro.cewe.applib.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are the optional info box, the optional full-size arrow view and any extra views, added
 * in that order.
 */
public class DynamicHelpView extends ViewGroup implements CustomSwitchingAnimation {
    /**
     * Offscreen ARGB bitmap the size of the canvas, holding the overlay and the highlights. onDraw
     * creates it lazily and onConfigurationChanged drops it.
     */
    private Bitmap drawingBitmap;
    private Canvas drawingCanvas;
    /**
     * Holds one animation per entry of getNextPageInfos(), index-aligned. onDraw indexes both
     * lists with the same i, so the provider must return the same count as when setupAnimations
     * ran.
     */
    private List<AlphaAnimation> mHighlightAnimations;

    enum InfoViewPosition {
        NONE, LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Set by onLayout and reset to NONE by update(). drawPointingArrow treats NONE like BOTTOM.
     */
    private InfoViewPosition mInfoViewPosition = InfoViewPosition.NONE;

    private DynamicHelp.DynamicHelpPageInfoProvider mInfoProvider;
    private DynamicHelpInfoView mInfoView;
    private View mArrowView;
    private Paint mHighlightPaint;
    private Paint mBackgroundPaint;
    private Transformation mHighlightTransformation;

    private boolean mDrawArrow = true;
    private boolean mShowInfoView = true;
    private List<View> mExtraViews = new ArrayList<>();

    /**
     * Set when the final highlight animation ends; until then onDraw keeps invalidating itself.
     */
    private boolean mLastAnimationFinished = false;
    /**
     * Set when the first animation ends; from then on onDraw no longer drives the overlay alpha
     * from it.
     */
    private boolean mBackgroundAnimationFinished = false;
    /**
     * Stays true until onDraw schedules the animations; setupAnimations sets it again.
     */
    private boolean mFirstDraw = true;

    private boolean mFirstLayoutPassed = false; // animations are only started after a visible layout pass

    public DynamicHelpView(Context context, DynamicHelp.DynamicHelpPageInfoProvider infoProvider, boolean drawArrow, boolean showInfoView, List<View> extraviews) {
        super(context);

        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw run.
        setWillNotDraw(false);

        mShowInfoView = showInfoView;
        mExtraViews = extraviews;

        if (mShowInfoView) {
            mInfoView = new DynamicHelpInfoView(context, infoProvider, this);
            mInfoView.setBackgroundResource(R.drawable.uis_editor_help_background);
        }
        mDrawArrow = drawArrow;
        if (mDrawArrow) {
            mArrowView = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    drawPointingArrow(canvas);
                }
            };
        }

        // Must be assigned before setupAnimations below, which asks the provider for the page
        // list.
        mInfoProvider = infoProvider;

        if (mShowInfoView) {
            addView(mInfoView);
        }
        if (mDrawArrow) {
            addView(mArrowView);
        }


        // Highlights use opaque white. The overlay is black at alpha 200 of 255, and onDraw also
        // uses 200 as the cap while fading it in.
        mHighlightPaint = new Paint();
        mHighlightPaint.setColor(0xFFFFFFFF);
        mHighlightPaint.setAntiAlias(true);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(0xFF000000);
        mBackgroundPaint.setAlpha(200);
        mHighlightTransformation = new Transformation();

        setupAnimations();

        // Added after the info box and arrow, so the extra views are drawn above them.
        for (View extraView : mExtraViews) {
            addView(extraView);
        }
    }

    private void setupAnimations() {
        // Cancelling may fire the old end callbacks; they run before the finished flag is cleared
        // below.
        if (mHighlightAnimations != null) {
            for (AlphaAnimation anim : mHighlightAnimations) {
                anim.cancel();
            }
        }

        mHighlightAnimations = new ArrayList<>();
        mLastAnimationFinished = false;
        mFirstDraw = true;
        final List<DynamicHelpPageDefinition> pageInfos = mInfoProvider.getNextPageInfos();
        for (int i = 0; i < pageInfos.size(); i++) {
            final int finalI = i;

            // Runs 0 to 255 rather than 0 to 1 because the transformation's alpha is read directly
            // as a Paint alpha. With the accelerating curve the value is about 63 at half duration
            // (0.25 × 255).
            AlphaAnimation anim = new AlphaAnimation(0, 255);
            // The animation is never attached to a view: startAnimation gives it a start time and
            // onDraw samples it.
            anim.setDuration(UIProperties.GetAnimationDuration());
            anim.setInterpolator(new AccelerateInterpolator());
            mHighlightAnimations.add(anim);
            // Only the last and the first animations get listeners. With a single page, index 0 is
            // also the last, so that listener sets both flags.
            if (i == pageInfos.size() - 1) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLastAnimationFinished = true;

                        if (finalI == 0) {
                            mBackgroundAnimationFinished = true;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else if (i == 0) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBackgroundAnimationFinished = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    private void startAnimation(int position, int delay) {
        // Schedules the animation rather than running it. Its values come from getTransformation
        // calls with the current clock during drawing.
        mHighlightAnimations.get(position).setStartTime(AnimationUtils.currentAnimationTimeMillis() + delay);
    }

    //region external stuff
    void setButtonNextListener(OnClickListener listener) {
        if (mInfoView != null) {
            mInfoView.setButtonNextListener(listener);
        }
    }

    void setButtonPreviousListener(OnClickListener listener) {
        if (mInfoView != null) {
            mInfoView.setButtonPreviousListener(listener);
        }
    }

    void setOnDismissListener(OnHelpDismissListener listener) {
        if (mInfoView != null) {
            mInfoView.setOnDismissListener(listener);
        }
    }

    void update() {
        setupAnimations();

        mInfoViewPosition = InfoViewPosition.NONE;
        if (mInfoView != null) {
            mInfoView.update();
        }

        if (mDrawArrow) {
            mArrowView.invalidate();
        }
        invalidate();
    }
    //endregion

    //region overrides

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Starts as true whenever the view is visible, so a visible overlay consumes every touch
        // even if no child handles it.
        boolean retVal = (getVisibility() == View.VISIBLE);
        if (mInfoView != null) {
            Rect tl = new Rect();
            mInfoView.getHitRect(tl);
            // The hit rect is in this view's coordinates, like the event's x and y. Any touch
            // outside the info box closes the box and is swallowed, so it reaches neither the
            // arrow view nor the extra views.
            if (!tl.contains((int) event.getX(), (int) event.getY())) {
                mInfoView.close();
                return true;
            }
        }
        // Non-short-circuit OR, so the children always receive the event.
        retVal = super.dispatchTouchEvent(event) | retVal;

        return retVal;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so a draw with an empty canvas is
        // skipped.
        if (canvas.getHeight() <= 0 || canvas.getWidth() <= 0) {
            return;
        }

        // Waiting for a visible layout makes the stagger start when the overlay can be seen. With
        // three pages, the fades begin 300, 600 and 900 ms after this draw.
        if (mFirstDraw && mFirstLayoutPassed) {
            // start the highlight animations one after another
            final List<DynamicHelpPageDefinition> pageInfos = mInfoProvider.getNextPageInfos();
            for (int i = 0; i < pageInfos.size(); i++) {
                startAnimation(i, (i + 1) * 300);
            }
            mFirstDraw = false;
        }

        // Draw the semitransparent help info
        if (drawingBitmap == null) {
            drawingBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(drawingBitmap);
        } else {
            // CLEAR wipes the reused bitmap to transparent whatever the paint colour is. The paint
            // is reset right after so the highlights are not drawn with CLEAR.
            mHighlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            drawingCanvas.drawRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), mHighlightPaint);
            resetHighlightPaint();
        }

        // Until the first animation ends, the overlay alpha follows it, capped at 200; halfway
        // through it is about 63. After that the paint keeps the last alpha it was given.
        if (!mBackgroundAnimationFinished && mHighlightAnimations.size() > 0) {
            mHighlightAnimations.get(0).getTransformation(AnimationUtils.currentAnimationTimeMillis(), mHighlightTransformation);
            mBackgroundPaint.setAlpha(Math.min(200, (int) mHighlightTransformation.getAlpha()));
        }
        drawingCanvas.drawRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), mBackgroundPaint);

        final List<DynamicHelpPageDefinition> pageInfos = mInfoProvider.getNextPageInfos();
        for (int i = 0; i < pageInfos.size(); i++) {
            // Each highlight is drawn onto the offscreen bitmap above the overlay, faded by its
            // own animation.
            drawHighlight(pageInfos.get(i), mHighlightAnimations.get(i));
        }
        // mHighlightPaint was just reset, so the composite is drawn at full opacity.
        canvas.drawBitmap(drawingBitmap, 0, 0, mHighlightPaint);

        // No view runs these animations, so the view requests its next frame itself.
        if (!mLastAnimationFinished) {
            invalidate();
        }
    }


    private void drawHighlight(DynamicHelpPageDefinition ip, AlphaAnimation anim) {
        drawingCanvas.save();
        // Highlight coordinates are measured from below the top padding, like the info box and
        // arrow view, which onLayout also shifts by getPaddingTop().
        drawingCanvas.translate(0, getPaddingTop());
        anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mHighlightTransformation);

        // Applies the animated 0–255 value, so this highlight fades in on its own schedule.
        mHighlightPaint.setAlpha((int) mHighlightTransformation.getAlpha());

        ip.drawHighlight(drawingCanvas, mHighlightPaint);

        // Stops this alpha, and anything ip set on the paint, from carrying over to the next
        // highlight or to the final bitmap draw.
        resetHighlightPaint();
        drawingCanvas.restore();
    }


    /**
     * Draws pointing arrow of info view
     */
    private void drawPointingArrow(Canvas canvas) {
        // Each branch draws a filled triangle. Its base lies along the info box edge facing the
        // highlight and spans the highlight plus 1 dp either side; its tip sits at the middle of
        // the highlight's near side. The arrow view's canvas starts getPaddingTop() below this
        // view, so the info box's vertical edges subtract it while the highlight coordinates are
        // used as they are.
        int offset = UIProperties.GetPadding();
        if (mInfoView != null) {
            Path path = new Path();
            if (mInfoViewPosition == InfoViewPosition.LEFT) {
                path.moveTo(mInfoView.getRight() - offset, mInfoProvider.getPageInfo().getHighlightBoundaries().top - UIProperties.dipToPix(1));
                path.lineTo(mInfoProvider.getPageInfo().getHighlightBoundaries().left - offset, (mInfoProvider.getPageInfo().getHighlightBoundaries().top + mInfoProvider.getPageInfo().getHighlightBoundaries().bottom) / 2);
                path.lineTo(mInfoView.getRight() - offset, mInfoProvider.getPageInfo().getHighlightBoundaries().bottom + UIProperties.dipToPix(1));
            } else if (mInfoViewPosition == InfoViewPosition.RIGHT) {
                path.moveTo(mInfoView.getLeft() + offset, mInfoProvider.getPageInfo().getHighlightBoundaries().top - UIProperties.dipToPix(1));
                path.lineTo(mInfoProvider.getPageInfo().getHighlightBoundaries().right + offset, (mInfoProvider.getPageInfo().getHighlightBoundaries().top + mInfoProvider.getPageInfo().getHighlightBoundaries().bottom) / 2);
                path.lineTo(mInfoView.getLeft() + offset, mInfoProvider.getPageInfo().getHighlightBoundaries().bottom + UIProperties.dipToPix(1));
            } else if (mInfoViewPosition == InfoViewPosition.TOP) {
                path.moveTo(mInfoProvider.getPageInfo().getHighlightBoundaries().left - UIProperties.dipToPix(1), mInfoView.getBottom() - getPaddingTop() - offset);
                path.lineTo((mInfoProvider.getPageInfo().getHighlightBoundaries().left + mInfoProvider.getPageInfo().getHighlightBoundaries().right) / 2, mInfoProvider.getPageInfo().getHighlightBoundaries().top - offset - 0);
                path.lineTo(mInfoProvider.getPageInfo().getHighlightBoundaries().right + UIProperties.dipToPix(1), mInfoView.getBottom() - getPaddingTop() - offset);
            } else {
                path.moveTo(mInfoProvider.getPageInfo().getHighlightBoundaries().left - UIProperties.dipToPix(1), mInfoView.getTop() - getPaddingTop() + offset);
                path.lineTo((mInfoProvider.getPageInfo().getHighlightBoundaries().left + mInfoProvider.getPageInfo().getHighlightBoundaries().right) / 2, mInfoProvider.getPageInfo().getHighlightBoundaries().bottom + offset);
                path.lineTo(mInfoProvider.getPageInfo().getHighlightBoundaries().right + UIProperties.dipToPix(1), mInfoView.getTop() - getPaddingTop() + offset);
            }

            canvas.drawPath(path, mHighlightPaint);
        }
    }


    private void resetHighlightPaint() {
        // Paint.reset clears the xfermode, alpha and colour, so the colour and anti-aliasing are
        // set again.
        mHighlightPaint.reset();
        mHighlightPaint.setColor(0xFFFFFFFF);
        mHighlightPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // set help dialog to best position
        int offset = 3 * UIProperties.GetPadding();
        if (mInfoView != null) {
            // Sides are tried in the order right, left, top, bottom. For example, with r=1080, a
            // highlight right edge at 600 and a 460 px wide box, 480 > 460, so the box goes right.
            // top needs the full box height above the highlight; middleTop and middleBottom each
            // need half of it, for vertical centering.
            boolean right = (r - mInfoProvider.getPageInfo().getHighlightBoundaries().right) > mInfoView.getMeasuredWidth();
            boolean left = (mInfoProvider.getPageInfo().getHighlightBoundaries().left - l) > mInfoView.getMeasuredWidth();
            boolean top = (mInfoProvider.getPageInfo().getHighlightBoundaries().top - t + getPaddingTop()) > mInfoView.getMeasuredHeight();
            boolean middleTop = (mInfoProvider.getPageInfo().getHighlightBoundaries().top - t + getPaddingTop()) > mInfoView.getMeasuredHeight() / 2;
            boolean middleBottom = (b - getPaddingTop() - mInfoProvider.getPageInfo().getHighlightBoundaries().bottom) > mInfoView.getMeasuredHeight() / 2;

            int leftTmp = 0, rightTmp = 0, topTmp = 0, bottomTmp = 0;

            // For the right and left sides, the box is centered on the highlight when half its
            // height fits above and below. Otherwise moveUntilItFits places it when the full
            // height does not fit above. Otherwise its bottom sits one padding below the
            // highlight's bottom.
            if (right) {
                // display infobox right
                if (middleTop && middleBottom) {
                    // perfect position right (middle)
                    leftTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().right + offset;
                    rightTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().right + offset + mInfoView.getMeasuredWidth();
                    topTmp = (int) (mInfoProvider.getPageInfo().getHighlightBoundaries().top + mInfoProvider.getPageInfo().getHighlightBoundaries().bottom) / 2 - mInfoView.getMeasuredHeight() / 2;
                    bottomTmp = (int) (mInfoProvider.getPageInfo().getHighlightBoundaries().top + mInfoProvider.getPageInfo().getHighlightBoundaries().bottom) / 2 + mInfoView.getMeasuredHeight() / 2;
                } else if (!top) {
                    // right, shifted until it fits vertically
                    topTmp = moveUntilItFits(t + getPaddingTop(), b - getPaddingTop());
                    leftTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().right + offset;
                    rightTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().right + offset + mInfoView.getMeasuredWidth();
                    bottomTmp = topTmp + mInfoView.getMeasuredHeight();
                } else {
                    // right, aligned to the bottom of the highlight
                    leftTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().right + offset;
                    rightTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().right + offset + mInfoView.getMeasuredWidth();
                    topTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().bottom - mInfoView.getMeasuredHeight() + UIProperties.GetPadding();
                    bottomTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().bottom + UIProperties.GetPadding();
                }
                // drawPointingArrow reads this value to choose which triangle to draw.
                mInfoViewPosition = InfoViewPosition.RIGHT;
            } else if (left) {
                if (middleTop && middleBottom) {
                    leftTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().left - offset - mInfoView.getMeasuredWidth();
                    rightTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().left - offset;
                    topTmp = (int) (mInfoProvider.getPageInfo().getHighlightBoundaries().top + mInfoProvider.getPageInfo().getHighlightBoundaries().bottom) / 2 - mInfoView.getMeasuredHeight() / 2;
                    bottomTmp = (int) (mInfoProvider.getPageInfo().getHighlightBoundaries().top + mInfoProvider.getPageInfo().getHighlightBoundaries().bottom) / 2 + mInfoView.getMeasuredHeight() / 2;
                } else if (!top) {
                    // left, shifted until it fits vertically
                    topTmp = moveUntilItFits(t + getPaddingTop(), b - getPaddingTop());
                    leftTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().left - offset - mInfoView.getMeasuredWidth();
                    rightTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().left - offset;
                    bottomTmp = topTmp + mInfoView.getMeasuredHeight();
                } else {
                    // left, aligned to the bottom of the highlight
                    leftTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().left - offset - mInfoView.getMeasuredWidth();
                    rightTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().left - offset;
                    topTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().bottom - mInfoView.getMeasuredHeight() + UIProperties.GetPadding();
                    bottomTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().bottom + UIProperties.GetPadding();
                }
                mInfoViewPosition = InfoViewPosition.LEFT;
            } else if (top) {
                // display infobox top
                topTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().top - offset - mInfoView.getMeasuredHeight();
                bottomTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().top - offset;
                leftTmp = (int) (mInfoProvider.getPageInfo().getHighlightBoundaries().left + mInfoProvider.getPageInfo().getHighlightBoundaries().right) / 2 - (mInfoView.getMeasuredWidth() / 2);
                rightTmp = (int) (mInfoProvider.getPageInfo().getHighlightBoundaries().left + mInfoProvider.getPageInfo().getHighlightBoundaries().right) / 2 + (mInfoView.getMeasuredWidth() / 2);

                mInfoViewPosition = InfoViewPosition.TOP;

            } else {
                // Bottom fallback: vertical placement starts from the highlight's top and is
                // shifted only as far as needed to fit.
                topTmp = moveUntilItFits(t + getPaddingTop(), b - getPaddingTop());
                bottomTmp = topTmp + mInfoView.getMeasuredHeight();
                leftTmp = (int) (mInfoProvider.getPageInfo().getHighlightBoundaries().left + mInfoProvider.getPageInfo().getHighlightBoundaries().right) / 2 - (mInfoView.getMeasuredWidth() / 2);
                rightTmp = (int) (mInfoProvider.getPageInfo().getHighlightBoundaries().left + mInfoProvider.getPageInfo().getHighlightBoundaries().right) / 2 + (mInfoView.getMeasuredWidth() / 2);

                mInfoViewPosition = InfoViewPosition.BOTTOM;
            }
            // Vertical positions were computed without the top padding, so it is added here,
            // matching the translate in drawHighlight.
            mInfoView.layout(leftTmp, topTmp + getPaddingTop(), rightTmp, bottomTmp + getPaddingTop());
        }

        if (mDrawArrow) {
            // The arrow view covers the whole area shifted down by the padding, so its canvas
            // shares the highlights' origin.
            mArrowView.layout(l, t + getPaddingTop(), r, b + getPaddingTop());
        }
        for (View extraView : mExtraViews) {
            extraView.layout(l, 0, r, b);
        }

        // Only a visible pass with a positive size lets onDraw start the animations.
        if (r > 0 && b > 0 && getVisibility() == View.VISIBLE) {
            mFirstLayoutPassed = true;
        }

        // Redraws so the overlay and highlights match the new layout.
        invalidate();
    }

    /**
     * Returns a top for the info box, found by moving it one pixel at a time from the highlight's
     * top.
     */
    private int moveUntilItFits(int minT, int maxB) {
        // Don't let the infoview cut the image's boundary
        int topTmp = (int) mInfoProvider.getPageInfo().getHighlightBoundaries().top;
        if (mInfoView != null) {
            boolean okTop = false, okBottom = false;
            int tries = 0;
            // Moving the box up to fit at the bottom wins over moving it down to fit at the top.
            // The flags are checked at the start of the next pass, so the loop exits one pass
            // after both fit. Example: minT=100, maxB=1000, height 320, start 800; the box moves
            // up until 679, where 999 < 1000 and 100 < 679, so 679 is returned.
            do {
                if (okTop && okBottom) {
                    break;
                } else if (minT < topTmp) {
                    okTop = true;
                } else {
                    okTop = false;
                }
                if (maxB > topTmp + mInfoView.getMeasuredHeight()) {
                    okBottom = true;
                } else {
                    okBottom = false;
                }
                if (!okBottom) {
                    topTmp--;
                } else if (!okTop) {
                    topTmp++;
                }
                // The 5000-pass cap ends the loop when no position satisfies both bounds,
                // returning wherever the box stopped.
                tries++;
            } while (tries <= 5000);
        }
        return topTmp;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dropping both makes the next onDraw allocate a bitmap that matches the new canvas size.
        drawingBitmap = null;
        drawingCanvas = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The info box gets UNSPECIFIED specs (mode 0) with 230×160 dp as hint sizes, so its
        // measured size is up to the box. onLayout places it using that measured width and height.
        int height = UIProperties.dipToPix(160);
        int width = UIProperties.dipToPix(230);
        if (mInfoView != null) {
            mInfoView.measure(MeasureSpec.makeMeasureSpec(width, 0), MeasureSpec.makeMeasureSpec(height, 0));
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        for (View extraView : mExtraViews) {
            // Extra views receive this view's own specs, and onLayout gives them the full area.
            extraView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public Animation getDisappearAnimation(Context context, boolean reverse) {
        // Neither direction supplies a switching animation; getAppearAnimation below does the
        // same.
        return null;
    }

    @Override
    public Animation getAppearAnimation(Context context, boolean reverse) {
        return null;
    }

//endregion
}
