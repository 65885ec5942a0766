/*
 * Full-screen overlay that zooms an image out of a thumbnail view and shrinks it back on close. A
 * zoomImageFromThumb overload starts a load through loadOrReloadImages, which fills one of three
 * stacked image views: a video frame, a stored image with a small preview, or a plain Drawable.
 * Once something can be shown, it calls startZoom, which animates the centre layout from the
 * thumbnail's rectangle to the window frame and fades the backdrop in. closeZoomedImage runs the
 * reverse animation, hides the overlay and then runs the close callbacks. mCurrentId, mStartBounds
 * and mStartScale are the state shared between opening and closing, so a close must follow the
 * zoom it reverses.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;

import de.brilaro.android.core.ui.lifecycle.UIController;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewSlideShow.FrameGetter.FramesFromVideo;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewSlideShow;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import std.Err;
import std.Lang;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class ExpandedImageView extends ViewGroup {

    /**
     * Run after each close animation finishes, unless it is the same object as the onDone passed
     * to that close.
     */
    private Runnable mOnClosed;
    // Hold a reference to the current animator, so that it can be canceled mid-way.
    private Animator mCurrentAnimator;

    /**
     * Latest full-size and reduced-size video frame decodes; starting a new decode in the same
     * slot interrupts the one held here.
     */
    private Task<ViewSlideShow.FrameGetter.Frame> mDecodeFullFrameTask;
    private Task<ViewSlideShow.FrameGetter.Frame> mDecodeSmallFrameTask;

    private ViewGroup mCenterLayout;
    private ViewImage2 mImageView;
    // The system "short" animation time duration, in milliseconds. This
    // duration is ideal for subtle animations or animations that occur
    // very frequently.
    private int mShortAnimationDuration;

    // The initial bounds of the thumbnail rect and the final bounds of the expanded
    // rect.
    private Rect mStartBounds = new Rect();
    private Rect mFinalBounds = new Rect();

    /**
     * Scale of mCenterLayout when it covers the thumbnail, set by startZoom and animated back to
     * by closeZoomedImage.
     */
    private float mStartScale = 0f;

    private boolean mIsZoomed = false;

    private LinearLayout mBackground;
    private RelativeLayout mContent;
    private ViewButtonNavigationBottomBar mBottomBar;
    private boolean mClickToCloseEnabled = true;

    /**
     * Thumbnail from the last zoom; closing resets its alpha to 1.
     */
    private View mThumbView;

    private ImageView mImageViewForDrawables;
    private ViewImage2 mPreviewImage;
    /**
     * Pending still-image preview load; closeZoomedImage interrupts it.
     */
    private Task previewTask = null;

    /**
     * Key of the image being loaded, compared by startZoom so that only the load matching the
     * current request can start the zoom animation.
     */
    private String mCurrentId = "";

    /**
     * True only when hideActionBar found the action bar showing and hid it, so restoreActionBar
     * shows it again only in that case.
     */
    private boolean mRestoreActionBar = false;
    private boolean mHideActionBarOnZoom = true;

    /**
     * Reload action for the current image, run when mCenterLayout receives a configuration change.
     */
    private Runnable mOnConfigurationChanged = null;

    private int mColorEnabled = -1;
    private int mColorDisabled = -1;

    public ExpandedImageView(UIController controller) {
        this(controller.getContext());
    }

    public ExpandedImageView(Context context) {
        this(context, null);
    }

    public ExpandedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Retrieve and cache the system's default "short" animation time.
        mShortAnimationDuration = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        mImageViewForDrawables = new ImageView(getContext());
        mImageViewForDrawables.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Full-resolution image, added last to mCenterLayout so it draws above the preview once
        // its data arrives.
        mImageView = new ViewImage2(getContext());
        mImageView.setErrorColor(0);
        mImageView.setLoadingColor(0);
        mImageView.setScaleTypeFitInsideAndFill(0);

        mPreviewImage = new ViewImage2(getContext());
        mPreviewImage.setErrorColor(0xFF0000FF);
        mPreviewImage.setLoadingColor(0xFF0000FF);
        mPreviewImage.setScaleTypeFitInsideAndFill(0xFF0000FF);

        // Stacks the three image views over the same area; later-added children draw on top.
        mCenterLayout = new ViewGroup(getContext()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // i centres the images vertically. Because onMeasure gives them the parent's exact
                // height, h normally equals a and i is 0, e.g. a = 1600, h = 1600 gives layout(l,
                // 0, r, 1600).
                int h = mPreviewImage.getMeasuredHeight();
                int a = b - t;
                int i = (a - h) / 2;

                // The drawable view is inset by its own padding, which matches the padding-reduced
                // size it gets in onMeasure; e.g. width 1080 with 16 px padding per side measures
                // 1048 and is placed from 16 to 1064.
                mImageViewForDrawables.layout(mImageViewForDrawables.getPaddingLeft(),
                        mImageViewForDrawables.getPaddingTop(),
                        r - l - mImageViewForDrawables.getPaddingRight(),
                        b - t - mImageViewForDrawables.getPaddingBottom());

                mPreviewImage.layout(l, i, r, a - i);

                mImageView.layout(l, i, r, a - i);
            }

            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                // Reloads the image at the new size; the zoom itself is not restarted, because the
                // stored reload passes no onDone.
                if (mOnConfigurationChanged != null) {
                    mOnConfigurationChanged.run();
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
                int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

                // Both bitmap views are forced to exactly the centre layout's size.
                int childSpecWidth = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
                int childSpecHeight = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
                mPreviewImage.measure(childSpecWidth, childSpecHeight);
                mImageView.measure(childSpecWidth, childSpecHeight);

                childSpecWidth = MeasureSpec.makeMeasureSpec(parentWidth - mImageViewForDrawables.getPaddingRight() - mImageViewForDrawables.getPaddingLeft(), MeasureSpec.EXACTLY);
                childSpecHeight = MeasureSpec.makeMeasureSpec(parentHeight - mImageViewForDrawables.getPaddingTop() - mImageViewForDrawables.getPaddingBottom(), MeasureSpec.EXACTLY);
                mImageViewForDrawables.measure(childSpecWidth, childSpecHeight);

                setMeasuredDimension(parentWidth, parentHeight);
            }
        };
        // Child order sets the drawing order: drawable view at the bottom, then the preview, then
        // the full image.
        mCenterLayout.addView(mImageViewForDrawables, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCenterLayout.addView(mPreviewImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCenterLayout.addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap anywhere on the image area closes the zoom unless setClickToCloseEnabled(false)
        // was called.
        mCenterLayout.setOnClickListener((v) -> {
            if (mClickToCloseEnabled) {
                closeZoomedImage();
            }
        });

        // Hidden until the opening animation starts.
        setVisibility(GONE);

        mBackground = new LinearLayout(getContext());
        mBackground.setBackgroundColor(Color.argb(255, 0, 0, 0));
        // The backdrop starts transparent; startZoom fades it to opaque and closeZoomedImage back
        // to 0.
        if (Build.VERSION.SDK_INT >= 11)
            mBackground.setAlpha(0f);

        mBottomBar = new ViewButtonNavigationBottomBar(context);
        // A generated id is needed so the centre layout's RelativeLayout.ABOVE rule can refer to
        // the bar.
        mBottomBar.setId(View.generateViewId());
        mBottomBar.setVisibility(GONE);

        mContent = new RelativeLayout(context);

        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mContent.addView(mBottomBar, relLayoutParams);

        relLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The image area fills the space above the bottom bar, which starts GONE.
        relLayoutParams.addRule(RelativeLayout.ABOVE, mBottomBar.getId());
        mContent.addView(mCenterLayout, relLayoutParams);

        // mContent is added after mBackground, so it draws above the fading backdrop.
        addView(mBackground, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackground.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        mBackground.setBackgroundResource(resid);
    }

    /**
     * Applies to all three image views; for the drawable view it also shrinks its measured size
     * and insets its layout.
     */
    public void setImagePadding(int left, int top, int right, int bottom) {
        mImageViewForDrawables.setPadding(left, top, right, bottom);
        mPreviewImage.setPadding(left, top, right, bottom);
        mImageView.setPadding(left, top, right, bottom);
    }

    public void setClickToCloseEnabled(boolean enabled) {
        mClickToCloseEnabled = enabled;
    }

    public void setBottomBarVisibility(int visibility) {
        mBottomBar.setVisibility(visibility);
    }

    public void setHideActionBarOnZoom(boolean hide) {
        mHideActionBarOnZoom = hide;
    }

    public void setNextButtonClickListener(OnClickListener l) {
        mBottomBar.setNextButtonClickListener(l);
    }

    public boolean isZoomed() {
        return mIsZoomed;
    }

    public void zoomImageFromThumb(final View thumbView, final Id dtoId, final int indexToShow) {
        // A second call while an image is zoomed is ignored until the image is closed.
        if (mIsZoomed)
            return;

        bringToFront();

        mIsZoomed = true;
        mThumbView = thumbView;

        // Gives the shared data source provider the VFS cache before the loads below use it.
        SourceManager.getDSP().setCache(VFS.getCache());

        // The zoom only starts after the preview frame has decoded successfully; if the decode
        // fails, nothing animates, while mIsZoomed stays true.
        loadOrReloadImages(dtoId, indexToShow, null, () -> startZoom(thumbView, dtoId.toString()));

        // The reload kept for configuration changes passes no onDone, so it refreshes the images
        // without animating again.
        mOnConfigurationChanged = () -> loadOrReloadImages(dtoId, indexToShow, null, null);
    }

    public void zoomImageFromThumb(final View thumbView, final Drawable drawable) {
        if (mIsZoomed)
            return;

        bringToFront();

        mIsZoomed = true;
        mThumbView = thumbView;

        SourceManager.getDSP().setCache(VFS.getCache());

        // The Drawable's hash code serves as its key; loadOrReloadImages builds the same string,
        // so the id check in startZoom matches.
        loadOrReloadImages(null, -1, drawable, () -> startZoom(thumbView, "" + drawable.hashCode()));

        mOnConfigurationChanged = () -> loadOrReloadImages(null, -1, drawable, null);
    }

    /**
     * Chooses a source: a video frame when indexToShow is not -1, a stored image when it is -1 and
     * dtoId is given, otherwise the Drawable. With an index but no id, or with neither id nor
     * Drawable, nothing loads and onDone is not run.
     */
    private void loadOrReloadImages(Id dtoId, int indexToShow, Drawable drawable, Runnable onDone) {
        // Video path: a preview frame at a tenth of this view's size goes into mPreviewImage, e.g.
        // 1080x1920 passes 108 and 192, and a full-size frame goes into mImageView.
        if (indexToShow != -1) {
            if (dtoId != null) {
                mCurrentId = dtoId.toString();

                mImageViewForDrawables.setImageDrawable(null);
                mPreviewImage.setImage((Bitmap) null);
                // Only this reduced-size decode triggers onDone, so the zoom can start before the
                // full frame is ready.
                Task<ViewSlideShow.FrameGetter.Frame> decodeThumb = decodeVideoFrameAsync(dtoId, indexToShow, mPreviewImage, getWidth() / 10, getHeight() / 10, false);
                decodeThumb.whenDone(Exec.inMain(), (r) -> {
                    if (r.isOk()) {
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                    return Result.none();
                });

                // Kept invisible until decodeVideoFrameAsync sets the full frame and makes it
                // visible, so the preview below shows until then.
                mImageView.setVisibility(INVISIBLE);
                decodeVideoFrameAsync(dtoId, indexToShow, mImageView, getWidth(), getHeight(), true);
            }
        } else {
            // Still-image path: the full image loads asynchronously into mImageView, while a
            // preview is fetched separately and starts the zoom once it has been set.
            if (dtoId != null) {
                mCurrentId = dtoId.toString();

                mImageViewForDrawables.setImageDrawable(null);
                mImageView.setImage((Bitmap) null);
                mPreviewImage.setImage((Bitmap) null);
                mImageView.setImageAsync(SourceManager.getDSP(), dtoId);
                // If the preview load fails or is interrupted, onDone is skipped and the zoom does
                // not start.
                previewTask = getPreviewBitmap(dtoId).whenDone(Exec.inMain(), (r) -> {
                    if (r.isOk()) {
                        mPreviewImage.setImage(r.get());
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                    return Result.none();
                });
            } else if (drawable != null) {
                mCurrentId = "" + drawable.hashCode();

                mImageView.setImage((Bitmap) null);
                mPreviewImage.setImage((Bitmap) null);
                mImageViewForDrawables.setImageDrawable(drawable);

                // The Drawable is set at once, so here onDone runs synchronously in the caller.
                if (onDone != null) {
                    onDone.run();
                }
            }
        }
    }

    /**
     * Does nothing when setHideActionBarOnZoom(false) was called; otherwise it remembers whether
     * the bar was visible before hiding it.
     */
    protected void hideActionBar() {
        if (!mHideActionBarOnZoom) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity) UtilsAndroid.contextToActivity(getContext());
        if (activity.getSupportActionBar() != null) {
            mRestoreActionBar = activity.getSupportActionBar().isShowing();
            activity.getSupportActionBar().hide();

        } else {
            mRestoreActionBar = false;
        }
    }

    private void startZoom(View thumbView, String id) {
        // Drops a callback from a load that no longer matches the current request, e.g. one
        // finishing after closeZoomedImage has cleared mCurrentId.
        if (!mCurrentId.equals(id)) {
            return;
        }

        hideActionBar();

        mImageView.setHighPriority();

        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Both rectangles are recomputed on every zoom; mStartBounds stays filled afterwards
        // because closeZoomedImage animates back to it.
        mStartBounds.setEmpty();
        mFinalBounds.setEmpty();

        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds are the visible display frame of the window,
        // shifted to start at the top. Both are moved by the same offset.
        thumbView.getGlobalVisibleRect(mStartBounds);
        getWindowVisibleDisplayFrame(finalBounds);

        // Moves the frame so that it starts at y = 0 while keeping its height.
        finalBounds.bottom -= finalBounds.top;
        finalBounds.top = 0;

        mStartBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) mStartBounds.width() / mStartBounds.height()) {
            // Extend start bounds horizontally
            mStartScale = (float) mStartBounds.height() / finalBounds.height();
            // Example: final bounds 1920x1080 (ratio 1.78) and a 200x200 thumbnail (ratio 1):
            // scale = 200/1080 ≈ 0.185, startWidth ≈ 355.6, deltaWidth ≈ 77.8, so the start
            // rectangle widens by about 78 px per side (truncated to int).
            float startWidth = mStartScale * finalBounds.width();
            float deltaWidth = (startWidth - mStartBounds.width()) / 2;
            mStartBounds.left -= deltaWidth;
            mStartBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            mStartScale = (float) mStartBounds.width() / finalBounds.width();
            // Example: final bounds 1080x1920 (ratio 0.56) and a 200x200 thumbnail: scale =
            // 200/1080 ≈ 0.185, startHeight ≈ 355.6, deltaHeight ≈ 77.8, so the start rectangle
            // grows by about 78 px above and below.
            float startHeight = mStartScale * finalBounds.height();
            float deltaHeight = (startHeight - mStartBounds.height()) / 2;
            mStartBounds.top -= deltaHeight;
            mStartBounds.bottom += deltaHeight;
        }

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        mCenterLayout.setPivotX(0f);
        mCenterLayout.setPivotY(0f);

        // Construct and run the parallel animation of the translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y) and the fade-in.
        AnimatorSet set = new AnimatorSet();


        // With the pivot at the top-left, animating X/Y to the rectangle's corner while scaling
        // from mStartScale to 1 makes the layout cover exactly the start rectangle at the
        // beginning.
        set.play(ObjectAnimator
                .ofFloat(mCenterLayout, View.X, mStartBounds.left,
                        finalBounds.left))
                .with(ObjectAnimator
                        .ofFloat(mCenterLayout, View.Y, mStartBounds.top,
                                finalBounds.top))
                .with(ObjectAnimator
                        .ofFloat(mCenterLayout, View.SCALE_X, mStartScale, 1f))
                .with(ObjectAnimator
                        .ofFloat(mCenterLayout, View.SCALE_Y, mStartScale, 1f))
                .with(ObjectAnimator
                        .ofFloat(mBackground, View.ALPHA, 0f, 1f))
                .with(ObjectAnimator
                        .ofFloat(mContent, View.ALPHA, 0f, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // The overlay turns visible only when the animation actually starts; a cancelled opening
        // resets both alphas to 0, so a following close fades from 0.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;

                mBackground.setAlpha(0f);
                mContent.setAlpha(0f);
            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    /**
     * Loads a 300x300 preview of the stored image on a background executor. An interruption maps
     * to an Interrupted error, any other throwable to a Failed error wrapping it.
     */
    private Task<IBitmap> getPreviewBitmap(Id id) {
        return Task.create(Exec.inBackground(), () -> {
            try {
                return Result.ok(AndroidGraphics.getInstance().meetImage(AbsApplicationCewe.getDatasourcePool(getContext()), id, 300, 300, 0L));
            } catch (InterruptedException e) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
            } catch (Throwable t) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, t));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Both children fill this view; the bottom bar and the centre area are arranged inside
     * mContent.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int a = r - l;
        int i = b - t;
        mBackground.layout(0, 0, a, i);
        mContent.layout(0, 0, a, i);
    }

    /**
     * Each child is measured with this view's own specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mBackground.measure(widthMeasureSpec, heightMeasureSpec);
        mContent.measure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int childSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int childSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);


        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns true when the press was consumed by closing the zoomed image, false when nothing is
     * zoomed.
     */
    public boolean onBackButtonPress() {
        if (mIsZoomed) {
            closeZoomedImage();
            return true;
        } else {
            return false;
        }
    }

    public boolean onBackButtonPress(Runnable onDone) {
        if (mIsZoomed) {
            closeZoomedImage(onDone);
            return true;
        } else {
            return false;
        }
    }

    public void closeZoomedImage() {
        closeZoomedImage(null);
    }

    /**
     * Reverses startZoom from the current state, then hides the overlay and runs onDone followed
     * by mOnClosed.
     */
    public void closeZoomedImage(Runnable onDone) {
        restoreActionBar();

        // The identity check keeps a runnable that was registered with setOnClosed and also passed
        // as onDone from running twice.
        final Runnable onFinish = () -> {
            if (onDone != null) {
                onDone.run();
            }
            if (mOnClosed != null && mOnClosed != onDone) {
                mOnClosed.run();
            }
        };

        // Cleared before anything else, so isZoomed reports false at once and a late load callback
        // no longer matches in startZoom.
        mIsZoomed = false;
        mCurrentId = "";

        // Cancelling the opening first runs its cancel listener, which sets the backdrop alpha to
        // 0, before the fade below reads getAlpha().
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        if (previewTask != null) {
            previewTask.interrupt();
        }

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        AnimatorSet set = new AnimatorSet();
        // Each animator with a single value animates from the property's current value, so a close
        // in the middle of an opening continues from wherever the layout is.
        set.play(ObjectAnimator
                .ofFloat(mCenterLayout, View.X, mStartBounds.left))
                .with(ObjectAnimator
                        .ofFloat(mCenterLayout,
                                View.Y, mStartBounds.top))
                .with(ObjectAnimator
                        .ofFloat(mCenterLayout,
                                View.SCALE_X, mStartScale))
                .with(ObjectAnimator
                        .ofFloat(mCenterLayout,
                                View.SCALE_Y, mStartScale))
                .with(ObjectAnimator
                        .ofFloat(mBackground, View.ALPHA,
                                mBackground.getAlpha(), 0f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancel and end take the same path, so the thumbnail is restored and the overlay
                // hidden either way.
                if (mThumbView != null) {
                    mThumbView.setAlpha(1f);
                    mThumbView.invalidate();
                }
                setVisibility(GONE);
                mCurrentAnimator = null;

                if (onFinish != null) {
                    onFinish.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mThumbView != null) {
                    mThumbView.setAlpha(1f);
                    mThumbView.invalidate();
                }
                setVisibility(GONE);
                mCurrentAnimator = null;

                if (onFinish != null) {
                    onFinish.run();
                }
            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    /**
     * The caller passes the target width and height as framePLusMinus and nImages, which are
     * forwarded unchanged to getFrame. highPrio picks the slot: the full-frame decode, or the
     * preview decode.
     */
    private Task<ViewSlideShow.FrameGetter.Frame> decodeVideoFrameAsync(final Id videoId, final int index, final ViewImage2 viewToSetImage, final int framePLusMinus, final int nImages, boolean highPrio) {
        if (highPrio) {
            if (mDecodeFullFrameTask != null) {
                mDecodeFullFrameTask.interrupt();
                mDecodeFullFrameTask = null;
            }
        } else {
            if (mDecodeSmallFrameTask != null) {
                mDecodeSmallFrameTask.interrupt();
                mDecodeSmallFrameTask = null;
            }
        }

        // Runs on the limited background executor; a null frame from decodeVideoFrame becomes a
        // Failed error, so an ok result always carries a frame.
        Task<ViewSlideShow.FrameGetter.Frame> ret = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (context) -> {
            // konstruiere ein Task zum Dekodieren eines Frames
            // das Ergebnis wird in einer ViewImage2 gesetzt
            ViewSlideShow.FrameGetter.Frame frame = decodeVideoFrame(videoId, index, framePLusMinus, nImages);
            if (frame == null) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed));
            }
            return Result.ok(frame);
        }).withProgress(Exec.inMain(), (interruptable, progress) -> Lang.println("{} ", progress)).whenDone(Exec.inMain(), (r) -> {
            // The frame is shown only on success, and the view is made visible then, which reveals
            // mImageView after it was set INVISIBLE.
            if (viewToSetImage != null && r.isOk() && r.get() != null) {
                // The bitmap is read only when the decode succeeded and produced a frame.
                viewToSetImage.setImage(r.get().bitmap);
                viewToSetImage.setVisibility(VISIBLE);
            }
            // Returns the same result, so a whenDone chained by the caller, like the preview
            // callback in loadOrReloadImages, sees whether the decode succeeded.
            return r;
        });
        if (highPrio) {
            mDecodeFullFrameTask = ret;
        } else {
            mDecodeSmallFrameTask = ret;
        }

        return ret;
    }

    /**
     * Returns null when FramesFromVideo throws an Err.ErrException; other exceptions propagate to
     * the task.
     */
    private ViewSlideShow.FrameGetter.Frame decodeVideoFrame(Id videoId, int index, int framePLusMinus, int nImages) {
        ViewSlideShow.FrameGetter.Frame frame = null;
        try {
            // Builds a frame source from three FRACTION-type indices, 0.0, 0.33 and 0.66, plus a
            // 100x100 bitmap, then fetches the frame at index with the size arguments.
            frame = new FramesFromVideo(SourceManager.getDSP(), videoId, 2000, new VideoCreatorQueue.VideoFrameIndex[]{new VideoCreatorQueue.VideoFrameIndex(VideoCreatorQueue.VideoFrameIndex.IndexType.FRACTION, 0.0), new VideoCreatorQueue.VideoFrameIndex(VideoCreatorQueue.VideoFrameIndex.IndexType.FRACTION, 0.33), new VideoCreatorQueue.VideoFrameIndex(VideoCreatorQueue.VideoFrameIndex.IndexType.FRACTION, 0.66)}, AndroidBitmap.create(100, 100)).getFrame(index, false, framePLusMinus, nImages);
        } catch (Err.ErrException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * Clearing the flag makes repeated calls, from a close and later from detaching, show the bar
     * at most once.
     */
    protected void restoreActionBar() {
        if (mRestoreActionBar) {
            AppCompatActivity activity = (AppCompatActivity) UtilsAndroid.contextToActivity(getContext());
            activity.getSupportActionBar().show();
            mRestoreActionBar = false;
        }
    }

    /**
     * Restores the action bar if the view is removed while zoomed, since no close animation will
     * do it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        restoreActionBar();
    }

    /**
     * Replaces any earlier callback; it runs after each close animation finishes.
     */
    public void setOnClosed(Runnable r) {
        mOnClosed = r;
    }
}
