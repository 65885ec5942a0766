/*
 * Shows a drawable resource in a child ImageView, decoding it on background threads in two passes:
 * a small bitmap at a fifth of the view size, then a full-size one, each scaled per ScaleType and
 * capped by a maximum side length. Loaders wait for a positive layout through the mLayouted
 * monitor, and small loads across all instances share a two-permit semaphore. A visibility loop on
 * the main-looper handler starts the small loader only once the view, grown by a prefetch margin,
 * meets the display; the small loader's callback then starts the big one. Off screen, the bitmap
 * may be recycled while the measured size is kept, so the layout does not jump. Detaching
 * interrupts all loaders and frees the bitmap.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Scale;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ResourceBitmapLoader;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViewResourceImage extends FrameLayout {
    /**
     * The constructor maps the XML integer attribute to a constant by ordinal through values(), so
     * reordering these constants changes what existing layouts select.
     */
    public enum ScaleType {
        /** the image is scaled to match the width of this view. The height is adjusted */
        MATCH_WIDTH,
        /** the image is scaled to cover this view, but is cropped */
        CENTER_CROP,
        /** the image is scaled to fit entirely in this view */
        CENTER_INSIDE,

        /** the image is scaled to match the height of this view. The width is adjusted */
        MATCH_HEIGHT,

        /** the image is scaled to cover this view, aligned at the top left */
        START_CROP,
        /** the image is scaled to cover this view, aligned at the bottom right */
        END_CROP,
    }

    /**
     * Delay in milliseconds between two runs of checkVisibilityAndStartLoading while its loop
     * continues.
     */
    protected static final int VISIBILITY_CHECK_INTERVAL = 20;
    public static class MyFragment extends Fragment {

        @Override
        public void onTrimMemory(int level) {
            super.onTrimMemory(level);
        }
    }


    /**
     * setImageResource calls both methods with null on every call. Loader threads call them
     * directly from the loader thread, not on the main thread.
     */
    public interface OnImageLoaded {
        void onSmallImageLoaded(ViewResourceImage view, Bitmap smallImage);

        void onFullImageLoaded(ViewResourceImage view, Bitmap fullImage);
    }

    /**
     * Holds every loader thread of this view, so onDetachedFromWindow can interrupt them all at
     * once. It is also the lock under which loaders are created and started.
     */
    private final ThreadGroup mLoaderThreads;
    /**
     * Static, so it is shared by all instances: at most two small-image loads run past the permit
     * at once across the app. Full-size loads take no permit.
     */
    static Semaphore mLoadLimit = new Semaphore(2);

    /**
     * Bitmap currently owned by this view. A replaced bitmap is destroyed through AndroidBitmap,
     * and the field may be null while the view is out of range.
     */
    private Bitmap mCurrentImage;
    private int mImageResource;
    private ImageView mImage;
    private ScaleType mImageScaleType;
    /** Dimension of the image in mImageView */
    private Dimension mImageDimension;
    /** The dimension of the full scale bitmap that represents this resource */
    private Dimension mImageFullDimension;
    private OnImageLoaded mOnImageLoaded;
    /**
     * Set by onLayout once the measured size is positive and cleared on configuration change.
     * Loader threads block on its monitor until it is true.
     */
    private final AtomicBoolean mLayouted = new AtomicBoolean();
    private boolean mAttachedToWindow = false;
    /**
     * post and postDelayed are routed through this main-looper handler rather than the view's own
     * queue.
     */
    Handler mMainHandler = new Handler(
            Looper.getMainLooper());
    protected Rect mTrashRect = new Rect();
    /**
     * Measured size frozen when the image is dropped off screen; onMeasure reuses it until the
     * view becomes visible again.
     */
    protected Point mSaveDimensions = null;
    protected boolean mVisibilityCheckerRunning = false;
    /**
     * Upper bound for each side of a decoded bitmap. The constructor overwrites it from a
     * resource, and a value of zero or less turns the cap off in getImageScale.
     */
    private int MAX_BITMAP_SIZE = 800;

    private Thread mLoaderSmall;
    private Thread mLoaderBig;
    /**
     * Pixels added on every side of the visible rect, so loading starts shortly before the view
     * reaches the display.
     */
    private static int MAX_PREFETCH_DISTANCE = 100;
    protected Rect mDisplayRect;
    /**
     * Result of the last visibility check; dispatchDraw draws children only while this is true.
     */
    protected boolean mVisible = false;
    private boolean mImageRemovable = true;

    protected static final int LOAD_SHATTERER_LIMIT = 500;

    public ViewResourceImage(Context context) {
        this(context, null);
    }

    public ViewResourceImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The setters below run invalidateImage before any layout, so they only create loaders. Those
     * loaders are started later by the visibility check.
     */
    public ViewResourceImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mImage = new AppCompatImageView(getContext());
        mImage.setAdjustViewBounds(true);
        setMinimumWidth(1);
        setMinimumHeight(1);
        addView(mImage);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Display bounds are read once here and used as the fixed target for all visibility checks
        // of this instance.
        mDisplayRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);

        mLoaderThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), "ViewResourceImage");

        // Attributes are read by styleable index: 2 is the resource, 1 the scale type ordinal
        // (default 0, MATCH_WIDTH) and 0 the adjust-view-bounds flag.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewResourceImage, 0, 0);
        try {
            setImageResource(a.getResourceId(2, 0));
            setImageScaleType(ScaleType.values()[a.getInt(1, 0)]);
            mImage.setAdjustViewBounds(a.getBoolean(0, false));
        } finally {
            a.recycle();
        }
        MAX_BITMAP_SIZE = getContext().getResources().getInteger(R.integer.view_resource_image_max_bitmap_size);
    }


    /**
     * Listeners are cleared with null even when the resource is unchanged, but a reload happens
     * only on a real change. A resource of 0 means no image, since needsReloadImage then returns
     * false.
     */
    public synchronized void setImageResource(int imageResource) {
        if (mOnImageLoaded != null) {
            mOnImageLoaded.onSmallImageLoaded(this, null);
            mOnImageLoaded.onFullImageLoaded(this, null);
        }
        if (imageResource != mImageResource) {
            this.mImageResource = imageResource;
            invalidateImage();
        }
    }

    /**
     * The reload still happens only if the new scale asks for a larger bitmap than the one already
     * loaded.
     */
    public synchronized void setImageScaleType(ScaleType scaleType) {
        this.mImageScaleType = scaleType;
        applyImageScaleType();
        invalidateImage();
    }

    public ImageView getImage() {
        return this.mImage;
    }

    public synchronized ScaleType getImageScaleType() {
        return this.mImageScaleType;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waiting loaders are released only for a positive size; a zero-sized layout keeps them
        // blocked.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            synchronized (mLayouted) {
                mLayouted.set(true);
                mLayouted.notifyAll();
            }
            applyStartEndCrop();
        }
        // This runs on every layout. It is cheap unless the target size has grown beyond the
        // loaded image.
        invalidateImage();
    }


    /**
     * The larger of the two ratios is used, so the drawable always covers the view. For example, a
     * 400x300 view and a 200x200 drawable give ratios 1.5 and 2.0, so the scale is 2 and the
     * drawable becomes 400x400. START_CROP keeps it at the origin and crops the bottom 100 px,
     * while END_CROP translates by (0, -100) and shows the lower part.
     */
    private void applyStartEndCrop() {

        if (getImageScaleType() != ScaleType.START_CROP && getImageScaleType() != ScaleType.END_CROP) {
            return;
        }

        ImageView mImage = this.getImage();
        Drawable d = mImage.getDrawable();
        if (d == null) {
            return;
        }

        // The image view's own matrix is reset and then handed back through setImageMatrix so the
        // new values take effect.
        Matrix m = mImage.getImageMatrix();

        int viewWidth = mImage.getWidth() - mImage.getPaddingLeft() - mImage.getPaddingRight();
        int viewHeight = mImage.getHeight() - mImage.getPaddingTop() - mImage.getPaddingBottom();

        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();

        final float scaleX = (float) viewHeight / dHeight;
        final float scaleY = (float) viewWidth / dWidth;

        final float scale = Math.max(scaleX, scaleY);

        m.reset();
        m.setScale(scale, scale);

        if (getImageScaleType() == ScaleType.END_CROP) {
            m.postTranslate(viewWidth - dWidth * scale, viewHeight - dHeight * scale);
        }


        mImage.setImageMatrix(m);
    }

    /**
     * For MATCH_WIDTH, the minimum height follows the scaled image's aspect ratio. A measured
     * width of 600 and a scaled image of 300x200 give 600*200/300 = 400. MATCH_HEIGHT does the
     * same with the axes swapped.
     */
    private synchronized void applyImageScaleType() {
        switch (mImageScaleType) {
            case MATCH_WIDTH:
                mImage.setScaleType(AppCompatImageView.ScaleType.FIT_CENTER);
                mImage.setAdjustViewBounds(true);
                if (mImageDimension != null) {
                    Dimension result = getImageScale(false).apply(mImageDimension);
                    setMinimumHeight(getMeasuredWidth() * result.getHeight() / result.getWidth());
                }
                break;
            case MATCH_HEIGHT:
                mImage.setScaleType(AppCompatImageView.ScaleType.FIT_CENTER);
                mImage.setAdjustViewBounds(true);
                if (mImageDimension != null) {
                    Dimension result = getImageScale(false).apply(mImageDimension);
                    setMinimumWidth(getMeasuredHeight() * result.getWidth() / result.getHeight());
                }
                break;
            case START_CROP:
            case END_CROP:
                mImage.setScaleType(AppCompatImageView.ScaleType.MATRIX);
                break;
            case CENTER_CROP:
                mImage.setScaleType(AppCompatImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_INSIDE:
                mImage.setScaleType(AppCompatImageView.ScaleType.FIT_CENTER);
                break;
            default:
                mImage.setScaleType(AppCompatImageView.ScaleType.CENTER);

        }
    }

    /**
     * The small pass uses a fifth of the current size, and each side is then capped by
     * MAX_BITMAP_SIZE. A 1000x500 view gives 200x100 for the small pass and 800x500 for the full
     * one. START_CROP and END_CROP fall to the default and decode unscaled.
     */
    private synchronized Scale getImageScale(boolean thumb) {

        int height;
        int width;
        if (thumb) {
            height = getHeight() / 5;
            width = getWidth() / 5;
        } else {
            height = getHeight();
            width = getWidth();
        }
        if (MAX_BITMAP_SIZE > 0) {
            width = Math.min(MAX_BITMAP_SIZE, width);
            height = Math.min(MAX_BITMAP_SIZE, height);
        }
        switch (mImageScaleType) {
            case MATCH_WIDTH:
                return Scale.scaleToMatchWidth(width);
            case MATCH_HEIGHT:
                return Scale.scaleToMatchHeight(height);
            case CENTER_CROP:
                return Scale.scaleToFitOutside(width, height);
            case CENTER_INSIDE:
                return Scale.scaleToFitInside(width, height);
            default:
                return Scale.none();
        }
    }

    /**
     * Stores the resource's full size along with the size it maps to under the current full-size
     * scale; needsReloadImage compares against the latter.
     */
    private synchronized void setImageDimensions(Dimension imageDimensions) {
        this.mImageFullDimension = imageDimensions;
        this.mImageDimension = getImageScale(false).apply(imageDimensions);
    }

    /**
     * Clearing the scaled dimension makes needsReloadImage report true for any non-zero resource.
     */
    public void forceReload() {
        this.mImageDimension = null;
        invalidateImage();
    }

    /**
     * A reload is needed before layout or before the dimensions are known. Otherwise one is needed
     * only when the target size grows past what was loaded, so shrinking never reloads. The 0x0
     * dimension set on detach makes any positive target count as growth.
     */
    private boolean needsReloadImage() {
        if (this.mImageResource == 0) {
            return false;
        }

        if (!mLayouted.get() || mImageFullDimension == null || mImageDimension == null) {
            return true;
        }

        Dimension current = getImageScale(false).apply(mImageFullDimension);

        return (mImageDimension.getHeight() < current.getHeight()
                || mImageDimension.getWidth() < current.getWidth());

    }

    /**
     * Null loaders, which createLoaderThread returns once the group is destroyed, are skipped. The
     * group lock keeps the check and the start together.
     */
    protected void startLoaderThread(Thread loader) {
        synchronized (mLoaderThreads) {
            if (!mLoaderThreads.isDestroyed() && loader != null) {
                loader.start();
            }
        }
    }

    /**
     * Old loaders are interrupted and a new unstarted pair is built. The small one is started by
     * the visibility check, and the big one only from the small one's completion callback.
     */
    protected synchronized void invalidateImage() {
        if (!needsReloadImage()) {
            return;
        }

        // The image needs a (re-)load. So we stop all currently running load-threads
        final Thread oldSmall = this.mLoaderSmall;
        final Thread oldBig = this.mLoaderBig;
        if (oldSmall != null) {
            oldSmall.interrupt();
        }
        if (oldBig != null) {
            oldBig.interrupt();
        }

        // We start the full version only if the small version is finished.
        // Each new loader waits for the old loader of the same kind
        final Thread putativeParent = oldSmall;
        // The full-size loader runs at minimum priority and first joins the previous full-size
        // loader. The small loader's callback starts exactly this new thread.
        final Thread parent = this.mLoaderBig = createLoaderThread(false, oldBig, Thread.MIN_PRIORITY, null);
        this.mLoaderSmall = createLoaderThread(true, putativeParent, Thread.currentThread().getPriority(), () -> startLoaderThread(parent));

        if (mAttachedToWindow) {
            startVisibilityCheck();
        }
    }


    /**
     * Returns an unstarted thread, or null. Its steps run in order: join the parent, wait for
     * layout, take a permit for small loads, publish the dimensions, decode, notify the listener,
     * swap the bitmap on the main thread, then run the callback.
     */
    private Thread createLoaderThread(final boolean thumb, final Thread parent, final int priority, final Runnable callbackAfterLoad) {
        synchronized (mLoaderThreads) {
            if (mLoaderThreads.isDestroyed()) {
                return null;
            }
            return new Thread(mLoaderThreads, () -> {
                final long measure = PerfCtr.startMeasure();
                try {
                    Thread.currentThread().setPriority(priority);
                    try {
                        try {
                            if (parent != null) {
                                parent.join();
                            }

                            // Wait until we have layout
                            synchronized (mLayouted) {
                                // The loop re-checks the flag after each wakeup, so a notify with
                                // the flag still false keeps waiting.
                                while (!mLayouted.get()) {
                                    mLayouted.wait();
                                }
                            }

                        } catch (InterruptedException e) {
                            // Interrupted before any permit is taken, so leaving here needs no
                            // release.
                            return;
                        }
                        if (thumb) {
                            try {
                                // The permit is taken outside the inner try, and its finally
                                // releases only for small loads, matching this acquire.
                                mLoadLimit.acquire(1);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        // load-permit
                        try {

                            Thread.sleep(0);

                            ResourceBitmapLoader loader = new ResourceBitmapLoader(getContext());
                            final Dimension dimensions = loader.getBitmapDimensions(mImageResource);
                            // Dimensions are applied through main.run. A small load also
                            // re-applies the scale type so the MATCH_WIDTH and MATCH_HEIGHT
                            // minimum sizes use the now known aspect ratio.
                            main.run(() -> {
                                setImageDimensions(dimensions);
                                if (thumb) {
                                    // the known size changes the scaling, so apply it again
                                    applyImageScaleType();
                                }
                            });
                            Interrupt.check();

                            // getImageScale is synchronized on the view, so this read from the
                            // loader thread sees a consistent size and scale type.
                            Bitmap bitmap = loader.decodeBitmap(getContext().getResources().getConfiguration(), mImageResource, getImageScale(thumb));
                            Interrupt.check();

                            if (thumb) {
                                main.run(() -> {
                                });
                            }

                            // call listener interface
                            OnImageLoaded onImageLoaded = mOnImageLoaded;
                            if (onImageLoaded != null) {
                                if (thumb) {
                                    onImageLoaded.onSmallImageLoaded(this, bitmap);
                                } else {
                                    onImageLoaded.onFullImageLoaded(this, bitmap);
                                }
                            }

                            Interrupt.check();

                            // put bitmap to the ImageView on the main thread
                            main.run(() -> {
                                // The previous bitmap, such as the small one when the full one
                                // arrives, is destroyed before the new one is shown.
                                if (mCurrentImage != null) {
                                    AndroidBitmap.wrap(mCurrentImage).destroy();
                                }
                                mCurrentImage = bitmap;
                                mImage.setImageBitmap(mCurrentImage);
                                requestLayout();
                            });

                            // Only the small loader has a callback, and it starts the full-size
                            // loader. If an earlier step throws, the callback is skipped and that
                            // full-size loader is not started.
                            if (callbackAfterLoad != null) {
                                callbackAfterLoad.run();
                            }

                        } finally {
                            // release load-permit
                            if (thumb) {
                                mLoadLimit.release();
                            }
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } finally {
                    // Timing is recorded on every exit, including an interrupted or failed load.
                    PerfCtr.stopMeasure("ImageSize: " + thumb + ", Resource:" + mImageResource, measure);
                }
            });
        }
    }

    @Override
    public boolean post(Runnable action) {
        return postDelayed(action, 0);
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        return mMainHandler.postDelayed(action, delayMillis);
    }

    protected void startVisibilityCheck() {
        if (!mVisibilityCheckerRunning) {
            post(this::checkVisibilityAndStartLoading);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mVisible) {
            super.dispatchDraw(canvas);
        }
    }

    public void setImageRemovable(boolean state) {
        mImageRemovable = state;
    }

    /**
     * The global visible rect is grown by the prefetch margin and intersected with the display.
     * mTrashRect is scratch space that intersect overwrites.
     */
    protected synchronized void checkVisibilityAndStartLoading() {
        int VISIBILITY_CHECK_INTERVAL2 = VISIBILITY_CHECK_INTERVAL;

        getGlobalVisibleRect(mTrashRect);
        mTrashRect.right += MAX_PREFETCH_DISTANCE;
        mTrashRect.bottom += MAX_PREFETCH_DISTANCE;
        mTrashRect.top -= MAX_PREFETCH_DISTANCE;
        mTrashRect.left -= MAX_PREFETCH_DISTANCE;
        boolean vis = mTrashRect.intersect(mDisplayRect);
        boolean visibilityChanged = false;
        if (vis != mVisible) {
            // With a bitmap present, showing reattaches it. Hiding detaches it, and if it is
            // removable, schedules its recycle and clears mImageDimension so the next showing
            // reloads. In both cases the measured size is frozen for onMeasure.
            if (mCurrentImage != null) {
                if (vis) {
                    mImage.setImageBitmap(mCurrentImage);

                    mSaveDimensions = null;
                } else {
                    mImage.setImageDrawable(null);

                    if (mImageResource != 0) {
                        if (mImageRemovable) {
                            final Bitmap oldImage = mCurrentImage;
                            post(() -> {
                                oldImage.reconfigure(1, 1, Bitmap.Config.ALPHA_8);
                                oldImage.recycle();

                            });
                            mCurrentImage = null;
                            mImageDimension = null;
                        }
                    }

                    mSaveDimensions = new Point(getMeasuredWidth(), getMeasuredHeight());
                }
            } else {
                // No bitmap yet and now in range, so a fresh loader pair is built.
                // visibilityChanged makes this run end its own loop.
                if (vis && mImageResource != 0) {
                    mVisibilityCheckerRunning = false;
                    invalidateImage();
                    // The visibility changed and an image is being loaded now.
                    // This loop ends here; invalidateImage() starts a new visibility check.
                    visibilityChanged = true;
                }
            }
            invalidate();
        }
        mVisible = vis;
        // Starts only the small loader. The big one follows through the callback. Only a loader
        // that has not been started yet is started, so the same thread is never started twice.
        if (mLoaderSmall != null && mLoaderSmall.getState() == Thread.State.NEW && vis && mAttachedToWindow) {
            Thread loader = mLoaderSmall;
            startLoaderThread(loader);
        }

        // Polling continues while attached and either out of range or removable. A visible view
        // whose image is not removable stops polling.
        boolean rmImage = !mVisible || mImageRemovable;

        if (mAttachedToWindow && rmImage && !visibilityChanged) {
            mVisibilityCheckerRunning = true;
            postDelayed(this::checkVisibilityAndStartLoading, VISIBILITY_CHECK_INTERVAL2);
        } else {
            mVisibilityCheckerRunning = false;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        startVisibilityCheck();
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
        // Interrupting the whole group stops every loader of this view, including ones that are
        // still joining or waiting for layout.
        mLoaderThreads.interrupt();
        mImage.setImageBitmap(null);
        if (mCurrentImage != null) {
            AndroidBitmap.wrap(mCurrentImage).destroy();
        }
        mCurrentImage = null;
        // Loader references are dropped so the next invalidateImage builds new threads. The 0x0
        // dimension makes needsReloadImage report true once the view is attached and in range
        // again.
        mLoaderSmall = null;
        mLoaderBig = null;
        mVisible = false;
        mImageDimension = new Dimension(0, 0);
    }

    /**
     * The flag is cleared before super, so loaders created by invalidateImage below block until
     * the next positive onLayout.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // After an onConfigurationChanged, we must wait until onLayout is called, so resources may be loaded again
        this.mLayouted.set(false);
        super.onConfigurationChanged(newConfig);
        invalidateImage();
    }

    public void setOnImageLoaded(OnImageLoaded oil) {
        this.mOnImageLoaded = oil;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While hidden with a frozen size, both the child and this view are forced to exactly that
        // size, so a recycled image does not collapse the layout.
        if (!mVisible && mSaveDimensions != null) {
            int widthMode = MeasureSpec.EXACTLY;
            int widthSize = mSaveDimensions.x;
            int heightSize = mSaveDimensions.y;
            int heightMode = MeasureSpec.EXACTLY;
            mImage.measure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                    MeasureSpec.makeMeasureSpec(heightSize, heightMode));
            setMeasuredDimension(mSaveDimensions.x, mSaveDimensions.y);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
