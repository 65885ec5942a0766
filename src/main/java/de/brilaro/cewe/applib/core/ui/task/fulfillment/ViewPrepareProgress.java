/*
 * Shows the progress of a fulfillment run as a preview image frame, a video progress overlay, a
 * spinner, a horizontal progress bar and status text. onProgress is the entry point: in PREPARE it
 * drives either the video overlay or the bar with the prepare message, and in UPLOAD it loads the
 * next preview bitmap on mPreviewExec whenever the computed upload group changes, then hands it to
 * displayCurrentPreview on the main thread. Previews slide out to the left while the next slides
 * in from the right; bitmaps that arrive during a switch wait in mPendingBitmaps and are drained
 * one at a time as each in-animation ends. The runnable given to
 * setOnUploadAnimationFinishedRunnable runs once the queue is empty after an in-animation has
 * finished. displayCurrentPreview, the in-animation callback and
 * setOnUploadAnimationFinishedRunnable lock on the instance while reading that shared state.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.ExecutorService;
import std.concurrent.Task;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class ViewPrepareProgress extends RelativeLayout {
    /**
     * Executor used only by onProgress to load the next upload preview bitmap; the result comes
     * back to the main thread through Exec.inMain().
     */
    ExecutorService mPreviewExec = Exec.newFixedThreadPool(1, getClass().getName(), 1);
    private FrameLayout mAnimOuterFrame;
    private TextView mProductDescription;
    private TextView mProgressDescription;
    private ProgressBar mProgressBar;
    private UIController mController;
    private ViewVideoProgress mVideoProgress;
    private PPE_Fulfillment mPPEFulfillment;
    // The preview image currently shown (or sliding in)
    private ViewImage mCurrentGroupPreview;


    // Dialog is allowed to be shown after animations finished
    private boolean mAnimationFinished;
    private FrameLayout mPreviewContentLayout;
    /**
     * Callback waiting for the preview animations to settle; set by
     * setOnUploadAnimationFinishedRunnable and cleared after it has run once.
     */
    private Runnable mUploadAnimationFinished;

    /**
     * Animations of the latest preview switch; displayCurrentPreview checks whether the
     * out-animation has ended before starting another switch.
     */
    private Animation mCurrentOutAnimation;
    private Animation mCurrentInAnimation;

    private int mLastArticleId;
    private String mCurrentPrjId;

    /**
     * FIFO of bitmaps with their article names that arrived while a switch was animating; the head
     * is removed each time an in-animation ends.
     */
    private List<Pair<IBitmap, String>> mPendingBitmaps;
    // Init to -1 to guaranty update
    private int mLastShownUploadGroup;


    private boolean mShowProductDescription;
    private String mPrepareMessage;
    private String mUploadMessage;

    private ProgressBar mPrepareProgress;
    /**
     * Read from a resource flag; puts both the preview frame and the video overlay at the top of
     * the view instead of centring them.
     */
    private boolean mPicturePreviewToTop;

    /**
     * Constructor of the View.
     *
     * @param controller
     * @param ppeFulfillment
     * @param showProductDescription Decide whether to display product description, or the Progress Dialog centered.
     */
    public ViewPrepareProgress(UIController controller, PPE_Fulfillment ppeFulfillment, boolean showProductDescription) {
        super(controller.getContext());
        mPPEFulfillment = ppeFulfillment;
        mController = controller;
        mShowProductDescription = showProductDescription;
        mPendingBitmaps = new ArrayList<>();
        mLastShownUploadGroup = -1;
        mPrepareMessage = getContext().getString(R.string.ec_summary_check);
        mUploadMessage = getContext().getString(R.string.ec_upload_order_process);
        mPicturePreviewToTop = controller.getContext().getResources().getBoolean(R.bool.prepare_progress_preview_to_top);
        // Lets define some layout properties
        int padding = UIProperties.GetPadding();
        // With a product description the standard margin is used; without one a fixed 40 dp gap
        // separates the preview frame from the progress bar below it.
        int margin = showProductDescription ? UIProperties.GetMargin() : UIProperties.dipToPix(40);

        mPreviewContentLayout = new FrameLayout(getContext());
        mCurrentGroupPreview = new ViewImage(getContext());
        // This first preview holds no bitmap; it is the image the first animateNextPreview call
        // slides out.
        mCurrentGroupPreview.setMaxSize(ppeFulfillment.getPreviewWidth(), ppeFulfillment.getPreviewHeight());
        mCurrentGroupPreview.setId(ViewCompat.generateViewId());
        mPreviewContentLayout.setId(ViewCompat.generateViewId());
        addPreview(mCurrentGroupPreview);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (!mPicturePreviewToTop)
            params.addRule(CENTER_IN_PARENT);
        else
            params.addRule(ALIGN_PARENT_TOP);

        addView(mPreviewContentLayout, params);

        // Setup Progress indicator
        mPrepareProgress = new ProgressBar(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mPrepareProgress, params);

        if (showProductDescription) {
            // Product Description
            mProductDescription = new TextView(getContext());
            mProductDescription.setPadding(padding, padding, padding, padding);
            mProductDescription.setTextSize(TypedValue.COMPLEX_UNIT_PT, UIProperties.pt(15, 12, 9));
            mProductDescription.setId(ViewCompat.generateViewId());
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);

            params.setMargins(0, margin, 0, 0);
            addView(mProductDescription, params);
        }

        // Video Progress Layout, placed like the image preview (top or centered)
        mVideoProgress = new ViewVideoProgress(getContext(), mController.getGraphicsForEngines());
        mVideoProgress.setId(ViewCompat.generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mPicturePreviewToTop)
            params.addRule(ALIGN_PARENT_TOP);
        else
            params.addRule(CENTER_IN_PARENT);
        addView(mVideoProgress, params);
        // Hidden until a video progress report calls startVideoProgress.
        mVideoProgress.setVisibility(GONE);

        // Setup Progress Text (Bottom)
        mProgressDescription = new TextView(getContext());
        mProgressDescription.setText("");
        mProgressDescription.setId(ViewCompat.generateViewId());
        mProgressDescription.setTextSize(TypedValue.COMPLEX_UNIT_PT, UIProperties.pt(11, 8.5f, 7));
        mProgressDescription.setPadding(padding, 0, padding, UIProperties.GetMarginMin());
        mProgressDescription.setGravity(Gravity.CENTER);

        // Setup Progress bar

        LayoutInflater localInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Starts invisible and is made visible by the first preview switch; its width is half the
        // controller's width and its height 4 dp.
        mProgressBar = (ProgressBar) localInflater.inflate(R.layout.progress_bar_fulfillment, null);
        mProgressBar.setVisibility(INVISIBLE);
        mProgressBar.setId(ViewCompat.generateViewId());
        params = new LayoutParams(mController.getWidth() / 2, UIProperties.dipToPix(4));
        params.addRule(CENTER_HORIZONTAL);
        // With a product description the bar sits just above the status text at the bottom;
        // without one it hangs below the preview frame and the status text goes below the bar.
        if (showProductDescription) {
            params.setMargins(0, 0, 0, margin);
            params.addRule(ABOVE, mProgressDescription.getId());
        } else {
            params.setMargins(0, margin, 0, 0);
            params.addRule(BELOW, mPreviewContentLayout.getId());
        }
        addView(mProgressBar, params);


        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);

        if (showProductDescription) {
            params.setMargins(0, 0, 0, margin);
            params.addRule(ALIGN_PARENT_BOTTOM);
        } else {
            // Without a product description the text sits 30 dp below the bar, so bar and text
            // form one block under the preview.
            params.setMargins(0, UIProperties.dipToPix(30), 0, 0);
            params.addRule(BELOW, mProgressBar.getId());
        }
        addView(mProgressDescription, params);
    }

    /**
     * Describes your two states "prepare" and "upload" (displayed below percentage)
     *
     * @param prepareMessage
     * @param uploadMessage
     */
    public void setStatusMessages(final String prepareMessage, final String uploadMessage) {
        // Only stored; the messages take effect the next time onProgress writes the status text.
        mPrepareMessage = prepareMessage;
        mUploadMessage = uploadMessage;
    }

    public void startVideoProgress(String projectId, Id uri) {
        // Looks up the project's data source so the overlay can load the video's bitmap, then
        // shows the overlay over the dimmed preview.
        DataSourcePool repository = mPPEFulfillment.getProjectDatasourcePool(projectId);
        mVideoProgress.setVideoBitmap(repository, uri);
        showVideoProgress();
    }

    public void updateProgressText(String text) {
        mProgressDescription.setText(text);
    }

    public void setProgress(float progress) {
        // Scales a fraction to bar units: 0.42 becomes 42, and the cast drops any remainder, so
        // 0.425 also gives 42.
        mProgressBar.setProgress((int) (progress * 100.0F));
    }

    public void setVideoProgress(float progress) {
        mVideoProgress.setProgress(progress);
    }


    private void showVideoProgress() {
        mVideoProgress.setVisibility(View.VISIBLE);
        // Dim the preview while the video progress is shown
        mCurrentGroupPreview.setAlpha(.3f);
        // Lets put this on top, just to make sure
        mVideoProgress.bringToFront();
    }

    private void hideVideoProgress() {
        // Acts only while the overlay is visible, so repeated non-video reports do not keep
        // resetting the preview's alpha; the overlay becomes INVISIBLE, not GONE.
        if (mVideoProgress.getVisibility() == VISIBLE) {
            mVideoProgress.setVisibility(View.INVISIBLE);
            mCurrentGroupPreview.setAlpha(1f);
        }
    }


    /**
     * Changing preview, only updating a preview image whenever it has successfully animated in and out, so we don't miss one.
     *
     * @param bitmap
     */
    public synchronized void displayCurrentPreview(IBitmap bitmap, String articleName) {
        // Animates at once when no switch has happened yet, or when the last out-animation has
        // ended and nothing is queued; otherwise the bitmap is queued and later drained in order
        // by the in-animation callback, so no preview is skipped.
        if (mCurrentOutAnimation == null || (mCurrentOutAnimation.hasEnded() && mPendingBitmaps.size() == 0)) {
            animateNextPreview(bitmap, articleName);
        } else {
            mPendingBitmaps.add(new Pair<IBitmap, String>(bitmap, articleName));
        }
    }

    /**
     * Slides the current preview out to the left while a new ViewImage carrying bitmap slides in
     * from the right, over the same duration. The old view is removed and its bitmap destroyed
     * after its out-animation; the end of the in-animation starts the next queued bitmap or marks
     * the animations finished. In the shown code it is called from displayCurrentPreview and from
     * the posted in-animation callback.
     */
    private void animateNextPreview(final IBitmap bitmap, final String articleName) {
        if (mShowProductDescription)
            mProductDescription.setText(articleName);
        // The first switch swaps the spinner for the determinate bar.
        if (mPrepareProgress.getVisibility() == VISIBLE)
            mPrepareProgress.setVisibility(GONE);

        if (mProgressBar != null && mProgressBar.getVisibility() != VISIBLE)
            mProgressBar.setVisibility(VISIBLE);

        final ViewImage imageOut = mCurrentGroupPreview;
        // Translates by the view's right edge so the image leaves fully to the left; the
        // in-animation mirrors this from the right.
        mCurrentOutAnimation = new TranslateAnimation(0, -getRight(), 0, 0);
        mCurrentOutAnimation.setDuration(UIProperties.GetAnimationDuration());
        mCurrentOutAnimation.setInterpolator(UIProperties.GetAnimationInterpolator());

        mCurrentOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted rather than done inside the callback, so the view is removed outside the
                // animation pass; the bitmap is taken off the view and destroyed so the outgoing
                // image does not keep it.
                mController.post(() -> {
                    // At the end we have to remove the (now collapsed) image
                    IBitmap bitmapAndNullIt = imageOut.getBitmapAndNullIt();
                    if (bitmapAndNullIt != null)
                        bitmapAndNullIt.destroy();

                    mPreviewContentLayout.removeView(imageOut);
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageOut.setAnimation(mCurrentOutAnimation);

        mCurrentInAnimation = new TranslateAnimation(getRight(), 0, 0, 0);
        mCurrentInAnimation.setDuration(UIProperties.GetAnimationDuration());
        mCurrentInAnimation.setInterpolator(UIProperties.GetAnimationInterpolator());
        mCurrentInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mController.post(() -> {
                    // Same lock as displayCurrentPreview and setOnUploadAnimationFinishedRunnable,
                    // so a bitmap queued or a runnable set meanwhile is seen here.
                    synchronized (ViewPrepareProgress.this) {
                        if (mPendingBitmaps.size() > 0) {
                            // The next switch starts right away, so the animations count as
                            // unfinished until its own in-animation ends.
                            mAnimationFinished = false;
                            Pair<IBitmap, String> poll = mPendingBitmaps.remove(0);
                            animateNextPreview(poll.first, poll.second);

                        } else {
                            mAnimationFinished = true;
                        }

                        // Runs the waiting callback only when nothing is queued; it is cleared
                        // after running, so it fires once.
                        if (mPendingBitmaps.size() == 0 && mUploadAnimationFinished != null) {

                            // Any error result from running the callback is logged as a warning in
                            // whenDone.
                            Task.create(Exec.inMain(), () -> {
                                mUploadAnimationFinished.run();
                                mUploadAnimationFinished = null;

                                return Result.noValue();
                            }).whenDone(Exec.inMain(), res -> {
                                if (res.hasErr()) {
                                    LoggerFactory.getLogger(ViewPrepareProgress.class).warn("failed to show finished Order Dialog", res.getErr().asException());
                                }
                                return Result.noValue();
                            });
                        }
                    }
                });


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // A fresh ViewImage per switch; the old one stays referenced as imageOut until its
        // out-animation ends.
        mCurrentGroupPreview = new ViewImage(getContext());
        mCurrentGroupPreview.setId(9999);
        Drawable defaultBackgroundDrawable = mController.getDefaultBackgroundDrawable();
        if (defaultBackgroundDrawable != null) {
            mCurrentGroupPreview.setBackgroundDrawable(defaultBackgroundDrawable);
        }
        // Using max size of preview from fulfillment.
        mCurrentGroupPreview.setMaxSize(mPPEFulfillment.getPreviewWidth(), mPPEFulfillment.getPreviewHeight());
        mCurrentGroupPreview.setAnimation(mCurrentInAnimation);

        mCurrentGroupPreview.setBitmap(bitmap);
        // Added after the outgoing view, so it is drawn above it in the frame.
        addPreview(mCurrentGroupPreview);

        // Lets put this on top, just to make sure
        mVideoProgress.bringToFront();
        // Both animations start together, so the two images cross the frame side by side.
        mCurrentInAnimation.start();
        mCurrentOutAnimation.start();
    }

    void addPreview(View view) {
        FrameLayout.LayoutParams params;
        // Every preview is centred and matches the frame's width, so the incoming and outgoing
        // images occupy the same spot.
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mPreviewContentLayout.addView(view, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes the preview bounds on every measure pass so the current image follows size
        // changes of the view.
        if (mCurrentGroupPreview != null && mPPEFulfillment != null) {
            mPPEFulfillment.recalculateSize();
            mCurrentGroupPreview.setMaxSize(mPPEFulfillment.getPreviewWidth(), mPPEFulfillment.getPreviewHeight());
        }
    }

    public void setOnUploadAnimationFinishedRunnable(Runnable runnable) {


        LoggerFactory.getLogger(ViewPrepareProgress.class).debug("#1234 Finished Upload, now waiting for Animations to end");
        // This locks on the instance, like displayCurrentPreview and the animation callback.
        // The blocks therefore exclude each other.
        synchronized (this) {
            // If the last in-animation has already ended, the runnable runs at once on the calling
            // thread; otherwise the in-animation callback runs it once the queue is empty. Before
            // any switch has completed mAnimationFinished is false, so the runnable is stored.
            if (mAnimationFinished) {
                runnable.run();
                LoggerFactory.getLogger(ViewPrepareProgress.class).debug("#1234 Showing dialog from setting Runnable");
            } else {
                mUploadAnimationFinished = runnable;
            }
        }

    }

    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress, XTCIFulfillmentProcessor.FulfillmentProgress lastProgress) {

        // Only PREPARE and UPLOAD are handled; any other stage leaves the view unchanged.
        switch (progress.getCurrentStage()) {
            case PREPARE:
                if (progress instanceof XTCIFulfillmentProcessor.VideoProducerProgress) {
                    // Starts the overlay on the first video report or when the video URI differs
                    // from the previous report, so each new video gets its own bitmap.
                    if (!(lastProgress instanceof XTCIFulfillmentProcessor.VideoProducerProgress) ||
                            !((XTCIFulfillmentProcessor.VideoProducerProgress) progress).getVideoUri().equals(((XTCIFulfillmentProcessor.VideoProducerProgress) lastProgress).getVideoUri())) {
                        startVideoProgress(((XTCIFulfillmentProcessor.VideoProducerProgress) progress).getPrjId(), ((XTCIFulfillmentProcessor.VideoProducerProgress) progress).getVideoUri());
                    }
                    // Video progress is compared with 100 and shown as a whole number, e.g. 37.6
                    // appears as 37 in the message.
                    if (progress.getProgress() == 100) {
                        hideVideoProgress();
                        updateProgressText(mPrepareMessage);

                    } else {
                        // Only the overlay's progress moves here; the horizontal bar keeps its
                        // last value.
                        setVideoProgress(progress.getProgress());
                        updateProgressText(getContext().getString(R.string.ordering_stage_video_optimized, (int) progress.getProgress()));
                    }
                } else {
                    hideVideoProgress();
                    updateProgressText(mPrepareMessage);
                    setProgress(progress.getProgress());
                }

                break;
            case UPLOAD:
                // Maps upload progress from 0.5 to 1.0 onto groups counted from 1: with 4
                // persisted previews and progress 0.75, (75 - 50) * 100 / 50 = 50, divided by 100
                // / 4 = 25 gives 2, plus 1 makes group 3; 0.5 gives group 1 and 1.0 gives group 5.
                // With a count of 0 the divisor is infinite and the group stays 1.
                int currentGroup = (int) (((progress.getProgress() * 100f) - 50f) * 100f / 50f / (100f / (float) mPPEFulfillment.getPersistedPreviewCount())) + 1;
                // The group is recorded at once, before the fetch completes, so later reports in
                // the same group start no second fetch.
                if (mLastShownUploadGroup != currentGroup) {

                    Task.create(mPreviewExec, () -> {


                        // Runs on mPreviewExec; the pair's first element is the bitmap and the
                        // second is passed on as the article name.
                        return Result.ok(mPPEFulfillment.getNextBitmapWithProjectId());
                    }).whenDone(Exec.inMain(), res -> {
                        // A failed fetch shows nothing; its group is already recorded, so that
                        // fetch is not repeated.
                        if (res.isOk()) {
                            displayCurrentPreview(res.get().first, res.get().second);

                        }
                        return Result.none();
                    });

                    mLastShownUploadGroup = currentGroup;
                }
                // The upload message is rewritten on every report, so a message from
                // setStatusMessages shows on the next report.
                updateProgressText(mUploadMessage);
                setProgress(progress.getProgress());
                break;
        }

    }
}
