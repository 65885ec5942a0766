/*
 * Draws a horizontal timeline. It has a track built from stretched cap, segment and dot bitmaps,
 * with one dot per title resource, an optional row of titles above it, and a progress overlay that
 * fills the track from the left. Callers pass the title resource ids to setDots before the view
 * first draws. They then move progress with setProgressSmoothly, and onDraw turns that into an
 * animation from the current fill to the chosen dot. onMeasure and onDraw share layout state, and
 * drawBackground and drawProgress repeat the same padding and scale math so the overlay lines up
 * with the track.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import de.brilaro.android.core.ui.Tileable;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.animation.AnimationAlpha;
import de.brilaro.cewe.applib.core.R;

public class ViewTimeLine extends View {

    /**
     * Distance from each view edge to the centre of the outer dots, and the distance between
     * neighbouring dot centres; both are set in onDraw from the width and the number of dots.
     */
    int mEdgeSpace;
    int mSpaceDots;

    /**
     * Reused to read the animation's current value; its alpha carries the progress fraction, not a
     * transparency.
     */
    private Transformation mAnimTransf = new Transformation();
    private Paint mPaint = new Paint();
    /**
     * Used for all bitmap drawing so that stretched and scaled pieces are smoothed.
     */
    private Paint mFilterPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Either flag makes the next onDraw recompute spacing; the first draw clears mFirstTime, while
     * mChangeSettings is set by each later measure and cleared only in cutDotProgress.
     */
    boolean mFirstTime = true;
    boolean mChangeSettings = false;
    int mI; // Index of the current progress dot
    private int[] mDots;
    /**
     * Field initializers run after super(context), so getResources() is already usable here; the
     * Progress variants form the filled overlay.
     */
    private Bitmap mBmLeft = BitmapFactory.decodeResource(getResources(),
            R.drawable.global_timeline_left);
    private Bitmap mBmLeftProgress = BitmapFactory.decodeResource(getResources(),
            R.drawable.global_timeline_left_progress);
    private Bitmap mBmMiddle = BitmapFactory.decodeResource(getResources(),
            R.drawable.global_timeline_middle);
    private Bitmap mBmMiddleProgress = BitmapFactory.decodeResource(getResources(),
            R.drawable.global_timeline_middle_progress);
    private Bitmap mBmDot = BitmapFactory.decodeResource(getResources(),
            R.drawable.global_timeline_dot);
    private Bitmap mBmDotProgress = BitmapFactory.decodeResource(getResources(),
            R.drawable.global_timeline_dot_progress);
    private Bitmap mBmRight = BitmapFactory.decodeResource(getResources(),
            R.drawable.global_timeline_right);
    private Bitmap mBmRightProgress = BitmapFactory.decodeResource(getResources(),
            R.drawable.global_timeline_right_progress);

    /**
     * Animates a plain float between two fractions of the view width; it starts at 0 to 0, so the
     * timeline is empty until progress is set.
     */
    private AnimationAlpha mAnimation = new AnimationAlpha(0.0F, 0.0F);
    boolean mProgressSmoothlyChange;
    /**
     * Fraction of the view width currently filled, copied from the animation on each frame.
     */
    private float mProgress;
    private int mPadding;

    /**
     * Decided when the layout is computed; when false, no titles are drawn and the track uses a
     * smaller top padding.
     */
    private boolean mWriteDots;
    /**
     * Scaled copy of the progress dot, cached for partial drawing.
     */
    private Bitmap mTmpCutDot;
    private boolean isLandscapeMode;
    private float mTextSize;


    public ViewTimeLine(Context context) {
        super(context);

        // Adjust custom animation
        mAnimation.setDuration(UIProperties.GetAnimationDuration());
        mAnimation.setInterpolator(new DecelerateInterpolator());

        mPaint.setColor(Color.BLACK);

        // Title size grows with the screen class: 10 dip on phones, 12 on tablets and 14
        // otherwise; it is applied to mPaint in onMeasure.
        if (UIProperties.IsScreenSmarphone()) {
            mTextSize = UIProperties.dipToPix(10.0F);
        } else if (UIProperties.IsScreenTablet()) {
            mTextSize = UIProperties.dipToPix(12.0F);
        } else {
            mTextSize = UIProperties.dipToPix(14.0F);
        }
        mPaint.setAntiAlias(true);

        mPadding = UIProperties.dipToPix(0.0F);
    }

    // Titles are written unless more than one of them is wider than the space between dots
    private boolean shallWriteDots(final int _width) {
        // The first title wider than mSpaceDots is tolerated, and a second one sets error.
        // Example: with mSpaceDots at 125 and titles 90, 140 and 150 px wide, the result is false.
        boolean error = false;
        boolean toobig = false;
        for (final int i : mDots) {
            String tmpDot = getResources().getString(i);
            if (mPaint.measureText(tmpDot) > mSpaceDots) {
                if (!toobig) {
                    toobig = true;
                } else {
                    error = true;
                }
            }
        }
        return !error;
    }

    /**
     * Takes string resource ids, one per dot, and must be called before the first draw because
     * onDraw sizes the layout from its length; spacing is recomputed only on the first draw or
     * after a re-measure.
     */
    public void setDots(int[] _dots) {
        mDots = _dots;
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * _i is 1-based, so index 1 aims at the first dot centre; this only flags the change, and
     * onDraw starts the animation on the next frame.
     */
    public void setProgressSmoothly(int _i) {
        mI = _i;
        mProgressSmoothlyChange = true;
        invalidate();
    }

    public int getProgressIndex() {
        return mI;
    }

    @Override
    protected void onDraw(final Canvas _canvas) {
        super.onDraw(_canvas);

        // Example: a width of 600 with five dots gives widthDot 100, mEdgeSpace 50 and mSpaceDots
        // (600 - 100) / 4 = 125, so dot centres fall at 50, 175, 300, 425 and 550. The formula
        // divides by mDots.length - 1, so it assumes at least two dots.
        if (mFirstTime || mChangeSettings) {
            mFirstTime = false;
            int widthDot = getWidth() / (mDots.length + 1);
            mEdgeSpace = widthDot / 2;
            mSpaceDots = (getWidth() - widthDot) / (mDots.length - 1);
            mWriteDots = shallWriteDots(getWidth());
        }

        if (mProgressSmoothlyChange) {
            // The target is the centre of dot mI as a fraction of the width: with the numbers
            // above, mI 3 gives 50 + 125 * 2 = 300, which is 0.5 on a 600 px view.
            float width = mEdgeSpace + mSpaceDots * (mI - 1);
            float progress = width / getWidth();

            // Samples the animation at this instant so a new target starts from the current fill
            // instead of jumping back, even while an earlier animation is still running.
            mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mAnimTransf);
            mAnimation.set(mAnimTransf.getAlpha(), progress);
            mAnimation.start();

            mProgressSmoothlyChange = false;
            invalidate();
        }

        // While the animation runs, each frame copies the animated value into mProgress and
        // schedules another draw, which produces the smooth fill.
        if (!mAnimation.hasEnded()) {
            mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mAnimTransf);
            mProgress = mAnimTransf.getAlpha();
            invalidate();
        }

        // The overlay must be drawn after the track so it covers it.
        drawBackground(_canvas);
        drawProgress(_canvas);
        if (mWriteDots) {
            drawTitleDot(_canvas);
        }
    }

    private void drawTitleDot(final Canvas _canvas) {
        int height;
        int hg = getHeight() / 3;

        // The baseline sits in the top third: with a height of 90 and a text size of 30, hg is 30
        // and the baseline is 15 + 10 = 25.
        height = (int) (hg / 2 + mPaint.getTextSize() / 3);
        int i = 0;
        for (final int dot : mDots) {
            String s = getResources().getString(dot);
            // Centres each title on its dot centre, mEdgeSpace + mSpaceDots * i.
            float position = mEdgeSpace + (mSpaceDots * i) - mPaint.measureText(s) / 2;
            _canvas.drawText(s, position, height, mPaint);
            ++i;
        }
    }

    private static int multipleWithScale(final int size, final float scale) {
        // Rounds a bitmap dimension after scaling; for example, 40 px at scale 1.67 gives 67.
        return Math.round(size * scale);
    }

    private void drawBackground(final Canvas _canvas) {
        int topPadding = 0;
        float scale;
        // Without titles, the dot plus equal space above and below is fitted to the height; with
        // titles, the top third is kept for text. Example: a height of 100 and a 40 px dot without
        // titles give topPadding 10 and a scale of 100 / 60, about 1.67.
        if (!mWriteDots) {
            topPadding = getHeight() / 10;
            scale = (float) (getHeight() - mPadding) / (float) (topPadding * 2 + mBmDot.getHeight());
        } else {
            topPadding = getHeight() / 3;
            scale = (float) (getHeight() - mPadding) / (float) (topPadding + mBmDot.getHeight());
        }

        _canvas.save();
        int leftMargin = 0;

        int width = multipleWithScale(mBmLeft.getWidth(), scale);
        Tileable.stretchHorStretchVer(mBmLeft, _canvas, leftMargin, topPadding, leftMargin + width,
                topPadding + multipleWithScale(mBmLeft.getHeight(), scale), mFilterPaint);

        // The first segment runs from the end of the left cap to the left edge of the first dot,
        // half a scaled dot before mEdgeSpace; the half width is integer-divided before scaling.
        leftMargin = mEdgeSpace - multipleWithScale(mBmDot.getWidth() / 2, scale);
        Tileable.stretchHorStretchVer(mBmMiddle, _canvas, width, topPadding, leftMargin,
                topPadding + multipleWithScale(mBmMiddle.getHeight(), scale),
                mFilterPaint);

        for (int i = 0; i < mDots.length; ++i) {
            int right = leftMargin + multipleWithScale(mBmDot.getWidth(), scale);
            Tileable.stretchHorStretchVer(mBmDot, _canvas, leftMargin, topPadding,
                    leftMargin + multipleWithScale(mBmDot.getWidth(), scale),
                    topPadding + multipleWithScale(mBmDot.getHeight(), scale),
                    mFilterPaint);
            leftMargin += multipleWithScale(mBmDot.getWidth(), scale);
            // The next segment ends at this dot's left edge plus mSpaceDots, which is the next
            // dot's left edge; after the last dot it ends mEdgeSpace past that dot, where the
            // right cap starts.
            right = (i < mDots.length - 1)
                    ? right + mSpaceDots - multipleWithScale(mBmDot.getWidth(), scale)
                    : right + mEdgeSpace - multipleWithScale(mBmDot.getWidth(), scale);

            Tileable.stretchHorStretchVer(mBmMiddle, _canvas, leftMargin, topPadding, right,
                    topPadding + multipleWithScale(mBmMiddle.getHeight(), scale),
                    mFilterPaint);
            leftMargin = right;
        }

        int wd = multipleWithScale(mBmRight.getWidth(), scale);
        Tileable.stretchHorStretchVer(mBmRight, _canvas, leftMargin, topPadding, leftMargin + wd,
                topPadding + multipleWithScale(mBmRight.getHeight(), scale),
                mFilterPaint);

        _canvas.restore();
    }


    /**
     * Repeats drawBackground's layout with the progress bitmaps but stops at absWidth, the filled
     * width in pixels (mProgress 0.5 on 600 px gives 300); each piece is drawn only if absWidth
     * passes its start, and the piece that contains absWidth is cut there before returning.
     */
    private void drawProgress(final Canvas _canvas) {


        // This padding and scale must stay identical to drawBackground's so the overlay covers the
        // track exactly.
        int topPadding = 0;
        float scale;
        if (!mWriteDots) {
            topPadding = getHeight() / 10;
            scale = (float) (getHeight() - mPadding) / (float) (topPadding * 2 + mBmDot.getHeight());
        } else {
            topPadding = getHeight() / 3;
            scale = (float) (getHeight() - mPadding) / (float) (topPadding + mBmDot.getHeight());
        }

        _canvas.save();

        int leftMargin = 0;
        int width = multipleWithScale(mBmLeft.getWidth(), scale);
        float absWidth = getWidth() * mProgress;
        // Compares against the unscaled bitmap width, so nothing is drawn until the fill passes
        // that many pixels.
        if (absWidth > mBmLeftProgress.getWidth()) {
            Tileable.stretchHorStretchVer(mBmLeftProgress, _canvas, leftMargin, topPadding,
                    leftMargin + width,
                    topPadding + multipleWithScale(mBmLeftProgress.getHeight(), scale),
                    mFilterPaint);

            leftMargin = mEdgeSpace - multipleWithScale(mBmDot.getWidth() / 2, scale);
            if (absWidth > leftMargin) {
                Tileable.stretchHorStretchVer(mBmMiddleProgress, _canvas, width, topPadding,
                        leftMargin,
                        topPadding + multipleWithScale(mBmMiddle.getHeight(), scale),
                        mFilterPaint);

                for (int i = 0; i < mDots.length; ++i) {
                    // A full dot is drawn only if the fill passes its right edge.
                    if (absWidth
                            >
                            leftMargin +
                                    multipleWithScale(mBmDotProgress.getWidth(), scale)) {
                        // Draw dot and continue draw midprogress
                        Tileable.stretchHorStretchVer(mBmDotProgress, _canvas, leftMargin,
                                topPadding,
                                leftMargin + multipleWithScale(mBmDotProgress.getWidth(), scale),
                                topPadding + multipleWithScale(mBmDotProgress.getHeight(), scale),
                                mFilterPaint);

                        int right = leftMargin + multipleWithScale(mBmDotProgress.getWidth(), scale);
                        leftMargin = (i < mDots.length - 1)
                                ? right + mSpaceDots - multipleWithScale(mBmDotProgress.getWidth(), scale)
                                : right + mEdgeSpace - multipleWithScale(mBmDotProgress.getWidth(), scale);

                        if (absWidth > leftMargin) {
                            Tileable.stretchHorStretchVer(mBmMiddleProgress, _canvas, right,
                                    topPadding,
                                    leftMargin,
                                    topPadding + multipleWithScale(mBmMiddleProgress.getHeight(), scale),
                                    mFilterPaint);
                        } else {
                            Tileable.stretchHorStretchVer(mBmMiddleProgress, _canvas, right,
                                    topPadding, (int) absWidth,
                                    topPadding + multipleWithScale(mBmMiddleProgress.getHeight(), scale),
                                    mFilterPaint);
                            return; // Progress is too small, no need for further drawing
                        }
                    } else {
                        // Cut dot bitmap
                        cutDotProgress(_canvas, leftMargin, topPadding,
                                (int) (absWidth - leftMargin),
                                mBmDotProgress, scale);

                        return; // Progress is too small, no need for further drawing
                    }
                }

                width = multipleWithScale(mBmRight.getWidth(), scale);
                // The right cap is drawn whole once the fill passes the end of the last segment.
                if (absWidth > leftMargin) {
                    // Progress has passed the last dot
                    Tileable
                            .stretchHorStretchVer(mBmRightProgress, _canvas, leftMargin, topPadding,
                                    leftMargin + width,
                                    topPadding + multipleWithScale(mBmRightProgress.getHeight(),
                                            scale), mFilterPaint);
                    _canvas.restore();
                }
            } else {
                Tileable.stretchHorStretchVer(mBmMiddleProgress, _canvas, width, topPadding,
                        (int) absWidth,
                        topPadding + multipleWithScale(mBmMiddle.getHeight(), scale),
                        mFilterPaint);
                return; // Progress is too small, no need for further drawing
            }
        }
    }

    private void cutDotProgress(final Canvas _canvas, final int _leftOffset, final int _topOffset,
                                final int _restProgress, Bitmap _bitmap, final float _scale) {
        // Rebuilt after a re-measure because the scale depends on the height; clearing
        // mChangeSettings here also stops onDraw from recomputing spacing on every frame.
        if (mTmpCutDot == null || mChangeSettings) {
            mChangeSettings = false;
            mTmpCutDot = Bitmap.createScaledBitmap(_bitmap, multipleWithScale(_bitmap.getWidth(), _scale), multipleWithScale(_bitmap.getHeight(), _scale), true);
        }
        // Copies only the left _restProgress columns, at the same width on screen, so the dot
        // looks filled up to the progress edge.
        _canvas.drawBitmap(mTmpCutDot, new Rect(0, 0, _restProgress, mTmpCutDot.getHeight()), new Rect(_leftOffset,
                _topOffset,
                _leftOffset + _restProgress,
                mTmpCutDot.getHeight() + _topOffset), mFilterPaint);
    }

    @Override
    protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
        // Accepts the spec sizes as given, whatever their mode.
        int measureWidth = MeasureSpec.getSize(_widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(_heightMeasureSpec);

        // Any measure after the first draw marks the layout for recomputation in onDraw and for a
        // new cached dot.
        if (!mFirstTime) {
            mChangeSettings = true;
        } else {
            mChangeSettings = false;
        }

        // The text size is set here so that shallWriteDots measures titles at the right size
        // during the next onDraw.
        mPaint.setTextSize(mTextSize);
        setMeasuredDimension(measureWidth, measureHeight);
    }
}
