/*
 * Shows one bitmap inside a ViewGroup. The bitmap is either handed in directly through setImage or
 * decoded in the background from a DataSourcePool by Id. setImageAsync only records the requested
 * Id in mImgIdNew and invalidates. The next onDraw moves it to mImgIdCurrent, switches to LOADING
 * and enqueues a job with setJob on the process-wide DecoderQueue, whose four worker threads run
 * it. The result is posted back through main.runLater and accepted only if the
 * MyAsyncBitmapCallbacks object that started the job is still mCallbacks; doOnLoadComplete then
 * stores the bitmap or switches to the error state. In the error state a centered info button is
 * offered by the bitmap info providers or by the default error dialog action. onMeasure computes
 * the view size and the source and destination draw rects. Decorations such as the selection
 * marker live in a child FrameLayout that is drawn only through drawSelection.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.bitmap.AsyncBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.IViewHasSelectionAnimation;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.animation.AnimationAlpha;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.ISourceNameProvider;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.utils.BitmapFactoryCompat;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.UtilMath;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Err;
import std.Function;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Fields touched by decoder workers and by main-thread callbacks are guarded by synchronizing on
 * the view itself, in setJob, setImageAsync, destroy and the completion lambdas inside setJob.
 */
public class ViewImage2 extends ViewGroup implements DnDAbleView, Destroyable, IViewHasSelectionAnimation {
    /**
     * Invoked when the broken-image info button is clicked. It receives the view's context, the
     * error, the source name provider (or null when none is set) and a runnable that reloads the
     * current image.
     */
    public interface ErrorHandlerAction {
        public void onClickedError(Context ctx, Err err, ISourceNameProvider sourceNameProvider, Runnable tryAgain);
    }

    /**
     * Decoration holding a single icon in its top-right corner. When selected it shows the
     * selected drawable. When not selected, checkbox style shows the not-selected drawable and the
     * normal style hides the icon.
     */
    public static class SelectionDecoration extends FrameLayout {
        /**
         * Resource ids that setDrawables falls back to whenever it is given null. Because the
         * fields are static, changing them affects every decoration that resolves its drawables
         * afterwards.
         */
        public static int sDefaultDrawableSelected = R.drawable.ic_ico_tool_select_mc;
        public static int sDefaultDrawableNotSelected = R.drawable.ic_ico_tool_select_circle_mc;
        protected ImageView mImage;
        protected boolean mCheckboxStyle = false;
        protected boolean mSelected = false;
        protected Drawable mDrawableSelected;
        protected Drawable mDrawableNotSelected;
        /**
         * Reused by getImageRect on each call, so callers receive the same instance and must copy
         * it if they need to keep the values.
         */
        Rect mImageRect = new Rect();

        public SelectionDecoration(Context context) {
            super(context);
            mImage = new AppCompatImageView(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                }
            };

            // add some padding around
            final int padding = UIProperties.dipToPix(5f);
            // The 5 dip padding keeps the icon off the decoration's edges, and the selection scale
            // in getSelectionScale is derived from where the icon ends up.
            setPadding(padding, padding, padding, padding);

            addView(mImage);
            // setImageSize removes the image and adds it again, so the square top-right layout
            // params replace the plain addView above.
            setImageSize(UIProperties.dipToPix(24f, 22f, 20f));
            // Passing null for both arguments loads the two default drawables.
            setDrawables(null, null);
            // Applies the initial visibility: in the default non-checkbox style the icon starts
            // invisible.
            setSelected(mSelected);

        }

        /**
         * The image is removed and re-added with new square params of width by width, anchored
         * top-right, so the size change takes effect on the next layout pass.
         */
        public void setImageSize(int width) {
            removeView(mImage);
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(width, width);
            ll.gravity = android.view.Gravity.RIGHT | android.view.Gravity.TOP;
            addView(mImage, ll);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Stored separately so that setCheckboxStyle can re-apply the current selection after
            // the style changes.
            this.mSelected = selected;
            if (selected) {
                mImage.setVisibility(VISIBLE);
                if (mCheckboxStyle)
                    mImage.setImageDrawable(mDrawableSelected);
                else
                    mImage.setImageDrawable(mDrawableSelected);
            } else {
                if (mCheckboxStyle) {
                    mImage.setVisibility(VISIBLE);
                    mImage.setImageDrawable(mDrawableNotSelected);

                } else {
                    // INVISIBLE rather than GONE keeps the icon laid out, so getImageRect and
                    // therefore ViewImage2.getSelectionScale still see its position while the view
                    // is unselected.
                    mImage.setVisibility(INVISIBLE);

                }
            }
            invalidate();
        }

        /**
         * Either argument may be null and is then replaced by the matching default resource. The
         * icon is not updated here; the new drawables only appear on the next setSelected or
         * setCheckboxStyle call.
         */
        public void setDrawables(Drawable selected, Drawable notSelected) {
            mDrawableNotSelected = notSelected;
            mDrawableSelected = selected;
            if (mDrawableSelected == null)
                mDrawableSelected = getContext().getResources().getDrawable(sDefaultDrawableSelected);
            if (mDrawableNotSelected == null)
                mDrawableNotSelected = getContext().getResources().getDrawable(sDefaultDrawableNotSelected);
        }

        public void setCheckboxStyle(boolean checkboxStyle) {
            this.mCheckboxStyle = checkboxStyle;
            // Re-applies the stored selection so the icon's visibility and drawable match the new
            // style right away.
            setSelected(mSelected);
        }

        /**
         * Returns the image rect relative to itsself
         */
        public Rect getImageRect() {
            // Child bounds are relative to their parent, so the rect is in this decoration's own
            // coordinate space.
            mImageRect.set(mImage.getLeft(), mImage.getTop(), mImage.getRight(), mImage.getBottom());
            return mImageRect;
        }
    }

    /**
     * Only consulted by computeDrawRects for FIT_OUTSIDE. CENTER crops equally from top and
     * bottom, while BOTTOM keeps the bottom edge of the bitmap and crops from the top.
     */
    public enum Gravity {
        CENTER, BOTTOM
    }

    public enum State {
        EMPTY, // kein bild
        LOADING, // es wird gerade geladen
        OK, // es liegt ein Bitmap vor
        ERROR // es liegt ein Error vor
    }

    /**
     * NONE draws the bitmap at its pixel size, centered and cropped to the content area.
     * FIT_INSIDE scales the whole bitmap into the content area. FIT_OUTSIDE scales it to cover the
     * content area and crops the overflow.
     */
    private enum ScaleType {
        NONE, FIT_INSIDE, FIT_OUTSIDE
    }

    private static final boolean DEBUG_RELOAD = false;
    private static final boolean DEBUG_CFWA_4223 = false;
    private static final boolean DEBUG = false;
    /**
     * Source and destination rects of the loading spinner, computed in onMeasure and used by
     * onDraw.
     */
    protected Rect mSrcLoading = new Rect();
    protected Rect mDstLoading = new Rect();
    // default min-max
    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMaxHeight = Integer.MAX_VALUE;
    private int mMinWidth = 0;
    private int mMinHeight = 0;
    private ScaleType mScaleType = ScaleType.FIT_INSIDE;
    private Gravity mGravity = Gravity.CENTER;
    // selection animation
    private boolean mSelectionAnimationEnabled = false;
    /**
     * Decides whether super.onDraw, and thus the background, is drawn underneath a loaded bitmap.
     */
    private boolean mIsBgVisibleWithImage = true;
    /**
     * True when the last frame drew the bitmap shrunk. startAnimIfNeeded compares it with
     * isSelected to decide whether to start the select or the deselect animation.
     */
    private boolean mLastSelected;
    /**
     * Written by the animation constructors with the target value of the animation they create.
     */
    private float mSelectionScale = 1f;
    /**
     * Gate for the decoration frame's dispatchDraw, so that its children render only while
     * drawSelection is running.
     */
    private boolean mDrawingSelection;
    private int mColorLoading = 0xFFD1D1D1;
    private int mColorError = 0xFF373737;
    private int mColorFitInside = 0xFF373737;
    private String mAsyncBitmapDebugTag = "no_tag";
    // provider to query bitmap lookup information
    // like info text and buttons
    private ArrayList<IBitmapInfoProvider> mBitmapInfoProviders = new ArrayList<IBitmapInfoProvider>();
    /**
     * Allocation tracing enabled using {@link #setTrackAllocations(boolean)}, allows
     * to track down instances where a view is not released by the gc because it is
     * referenced otherwise. The method will print where this instances was created
     * why it was still referenced
     */
    private static final Map<Integer, StackTraceElement[]> mAllocations = new TreeMap<Integer, StackTraceElement[]>();
    /**
     * see {@link #setTrackAllocations(boolean)}
     */
    private static boolean mTrackAllocations = false;

    /**
     * Default error handler action is to show an error dialog,
     * global, can be replaced
     */
    private static ErrorHandlerAction mDefaultErrorHandlerAction = (ctx, err, sourceNameProvider, tryAgain) -> {
        defaultErrorHandlerAction(ctx, err, sourceNameProvider, tryAgain);
    };

    public void setHighPriority() {
    }

    /**
     * A reorderable job queue shared by all views. add puts a job at the front, low and high move
     * a view's job to the back or the front, and remove drops it. Jobs are matched by tag
     * identity; setJob always removes its view's old entry before adding a new one, so each view
     * has at most one entry.
     */
    static class DecoderQueue {
        LinkedList<Entry> mQueue = new LinkedList<>();
        /**
         * Backs the four endless worker loops that are started in the constructor.
         */
        Executor mExec = new ForkedExecutorService(4, null);

        // start the workers which run the queued jobs, first entry first
        DecoderQueue() {
            for (int i = 0; i < 4; ++i) {
                mExec.execute(() -> {
                    while (true) {
                        try {
                            Entry e = null;
                            synchronized (mQueue) {
                                // The loop re-checks after every wake-up, because notifyAll also
                                // wakes workers when another worker has already taken the only
                                // entry, or after a reorder that added nothing.
                                while (mQueue.isEmpty()) {
                                    mQueue.wait();
                                }
                                e = mQueue.pollFirst();
                            }
                            // The job runs outside the lock, so other threads can keep enqueuing,
                            // reordering or removing entries during a long decode.
                            e.job.run();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }

        void add(Object tag, Runnable job) {
            Entry e = new Entry(tag, job);
            synchronized (mQueue) {
                // Putting new work at the front means the most recently requested view is decoded
                // before older pending requests.
                mQueue.addFirst(e);
                mQueue.notifyAll();
            }
        }

        /**
         * Sends the tagged job behind all other pending jobs. It does nothing if the job has
         * already been taken by a worker.
         */
        void low(Object tag) {
            synchronized (mQueue) {
                Entry e = Collections.first(mQueue, q -> q.tag == tag);
                if (e != null) {
                    mQueue.remove(e);
                    mQueue.addLast(e);
                }
                mQueue.notifyAll();
            }
        }

        /**
         * Makes the tagged job the next one a free worker picks up.
         */
        void high(Object tag) {
            synchronized (mQueue) {
                Entry e = Collections.first(mQueue, q -> q.tag == tag);
                if (e != null) {
                    mQueue.remove(e);
                    mQueue.addFirst(e);
                }
                mQueue.notifyAll();
            }
        }

        /**
         * Only affects a job still waiting in the queue. A job already running finishes, and
         * setJob's completion check then discards its result.
         */
        void remove(Object tag) {
            synchronized (mQueue) {
                Entry e = Collections.first(mQueue, q -> q.tag == tag);
                if (e != null) {
                    mQueue.remove(e);
                }
                mQueue.notifyAll();
            }
        }

        private static class Entry {
            Object tag;
            Runnable job;

            public Entry(Object tag, Runnable job) {
                this.tag = tag;
                this.job = job;
            }
        }
    }

    /**
     * One static queue, so all views compete for the same four decoder threads.
     */
    static DecoderQueue sQueue = new DecoderQueue();
    private static final boolean DEBUG_DELAY_LOADING_ASYNC = false;
    private State mState = State.EMPTY;
    private DataSourcePool mLastImgDataSourcePool; // the ds source from where the images were loaded
    /**
     * Set by onDraw from mImgIdNew when the load job is started. It is used to reject stale
     * results and as the Id for error handling and retries.
     */
    private Id mImgIdCurrent; // Id of the image which is currently shown
    /**
     * Handshake field: setImageAsync writes it, and while it differs from mImgIdCurrent, onDraw
     * shows the spinner and starts the load.
     */
    private Id mImgIdNew; // if a new image to load was set
    private Bitmap mBitmapCurrent; // contains the bitmap for current Id
    /**
     * Starts at 256. While no bitmap is present, onMeasure overwrites it and mBmpHeight with the
     * content size, so computeDrawRects always has dimensions to work with.
     */
    private int mBmpWidth; // re-usable to set pix for bitmap within the desired aspect ratio if the bitmap could not be loaded
    private int mBmpHeight; // re-usable to set pix for bitmap within the desired aspect ratio if the bitmap could not be loaded
    /**
     * Read by computePreferredBitmapSize to choose the size the image is decoded at.
     */
    private Size mPreferredViewSize; // set by computePreferredViewSize
    /**
     * While no bitmap is present, onMeasure sizes the view from this info's rotated size. A
     * successful load clears it.
     */
    private ImageInfo mImgInfo;
    private Rect mSrc = new Rect();
    private Rect mDst = new Rect();
    private boolean mShowDragging;
    /**
     * Static spinner bitmap, decoded once by the first view and shared by all of them.
     */
    private static Bitmap mBitmapLoading;
    private Paint mPaintLoading;

    // Async;
    private MyAsyncBitmapCallbacks mCallbacks;
    /**
     * Balanced by the attach and detach callbacks; finalize uses a positive count to detect views
     * collected while still attached.
     */
    private int mAttachCount; // incremented with onAttachedToWindow, decremented with onDetachedFromWindow
    private float mLoadingBitmapRotation = 0;  // rotation of image which shows that we are currently loading

    /**
     * Read only when an error is shown: when false, the info button stays hidden and no provider
     * lookup starts.
     */
    private boolean mInfoBtnEnabled = true;
    private ImageButton mInfoBtn;
    private FrameLayout mDecorationFrame;
    /**
     * Allocated once and refilled from the current padding on every getDecorationFramePadding
     * call.
     */
    private Rect mDecorationFramePadding;
    /**
     * Reused to sample both the fade-in and the selection animation in onDraw.
     */
    private Transformation mTrans = new Transformation();

    private Optional<ISourceNameProvider> mSourceNameProvider = Optional.none();

    /**
     * Fade-in from 0 to 1 started after each successful load; onDraw turns its alpha into the
     * paint alpha.
     */
    private Animation mAnimSetBitmap;
    /**
     * An AnimationAlpha whose alpha value onDraw uses as the canvas scale factor, not as
     * transparency.
     */
    private Animation mAnimSelection;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * A job held until the view is attached; onAttachedToWindow runs it through setJob and clears
     * it.
     */
    private Callable<IBitmap> mPendingJob = null;
    /**
     * State before the latest successful load. It picks the background color (loading or error)
     * that the bitmap fades in over.
     */
    private State mLastState;

    /**
     * The running provider lookup for the current error. It is interrupted whenever a new image is
     * set or requested, or the view is destroyed.
     */
    private Task mTaskGetBitmapInfo;
    private final String mDebugTag = "VI2_" + System.identityHashCode(this);


    public ViewImage2(Context context) {
        super(context);
        init(context);
    }

    public ViewImage2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewImage2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Starts the select animation only on the change from an unshrunk last frame to selected. It
     * starts the deselect animation only when the last frame was drawn shrunk but the view is no
     * longer selected. onDraw keeps mLastSelected current.
     */
    @Override
    public void startAnimIfNeeded() {
        if (isSelected()) {
            if (!mLastSelected) {
                mAnimSelection = new AnimSelect();
                mAnimSelection.start();
            }
        } else if (mLastSelected) {
            mAnimSelection = createAnimDeselect(false);
            mAnimSelection.start();
        }
    }

    /**
     * Scales from 1 down to the selection scale computed at construction time, and records its
     * target in mSelectionScale.
     */
    private class AnimSelect extends AnimationAlpha {
        AnimSelect() {
            super(1f, getSelectionScale());
            mSelectionScale = getToAlpha();
            UIProperties.SetDefaultSettingsAnimation(this);
        }
    }

    /**
     * Scales from fromAlpha back to toAlpha, and records toAlpha in mSelectionScale.
     */
    private class AnimDeselect extends AnimationAlpha {
        private AnimDeselect(float fromAlpha, float toAlpha) {
            super(fromAlpha, toAlpha);
            mSelectionScale = toAlpha;
            UIProperties.SetDefaultSettingsAnimation(this);
        }
    }

    /**
     * Returns the same provider, so the caller can keep it for a later removeBitmapInfoProvider
     * call.
     */
    public IBitmapInfoProvider addBitmapInfoProvider(IBitmapInfoProvider provider) {
        mBitmapInfoProviders.add(provider);
        return provider;
    }

    /**
     * A null provider clears it; the error action then receives null.
     */
    public void setSourceNameProvider(ISourceNameProvider provider) {
        if (provider == null) {
            mSourceNameProvider = Optional.none();
        } else {
            mSourceNameProvider = Optional.some(provider);
        }
    }

    public void addBitmapInfoProvider(List<IBitmapInfoProvider> prov) {
        mBitmapInfoProviders.addAll(prov);
    }

    public boolean removeBitmapInfoProvider(IBitmapInfoProvider provider) {
        return mBitmapInfoProviders.remove(provider);
    }

    /**
     * Returns false when there was nothing to remove, true otherwise.
     */
    public boolean removeAllBitmapInfoProviders() {
        if (mBitmapInfoProviders.isEmpty()) return false;
        mBitmapInfoProviders.clear();
        return true;
    }

    /**
     * Background color while loading an image, default is light gray
     */
    public void setLoadingColor(int color) {
        this.mColorLoading = color;
    }

    public void setErrorColor(int errorColor) {
        this.mColorError = errorColor;
    }

    /**
     * Scale of the image while selected, derived from the position of the selection decoration
     */
    protected float getSelectionScale() {
        // The scale shrinks the bitmap so its top-right corner clears the selection icon. Example:
        // measured size 200 by 200, icon center at x 180 and y 20. actualRight is 200 - 20 * 1.25
        // = 175 and actualBottom is 200 - 20 * 1.25 = 175, so both factors are 0.875 and the
        // smaller one is returned. Without a visible decoration the scale is 0.9.
        SelectionDecoration sd = getDecoration(SelectionDecoration.class);
        if (sd != null && sd.getVisibility() != GONE) {
            Rect rect = sd.getImageRect();
            float actualRight = getMeasuredWidth() - (getMeasuredWidth() - rect.centerX()) * 1.25f;
            float scaleWidth = actualRight / getMeasuredWidth();

            float actualBottom = getMeasuredHeight() - rect.centerY() * 1.25f;
            float scaleHeight = actualBottom / getMeasuredHeight();

            float verticalPadding = Math.min(scaleWidth, scaleHeight);
            return verticalPadding;
        }
        return 0.9f;

    }

    /**
     * When forced, the animation starts at 1, so there is no visible jump back from the shrunk
     * size. Otherwise it grows from the current selection scale back to 1.
     */
    private AnimDeselect createAnimDeselect(boolean forced) {
        return new AnimDeselect(forced ? 1 : getSelectionScale(), 1);
    }

    @Override
    public void setSelected(boolean selected) {
        // The decoration is updated before the early return, so it stays in sync even when the
        // view's own selected flag does not change.
        SelectionDecoration sd = getDecoration(SelectionDecoration.class);
        if (sd != null) {
            sd.setSelected(selected);
        }
        if (selected == isSelected()) return;

        super.setSelected(selected);
        invalidate();
    }

    private void init(Context ctx) {
        // ViewGroup skips onDraw by default, and this view draws its bitmap, spinner and error
        // fill in onDraw.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);

        // Stack traces are recorded only for views created while tracking is on; finalize looks
        // them up to report where a leaked view came from.
        if (mTrackAllocations) {
            synchronized (mAllocations) {
                int id = System.identityHashCode(this);

                mAllocations.put(id, Thread.currentThread().getStackTrace());
            }
        }

        // Default bitmap size used for the draw rects until a bitmap or the first measure provides
        // real dimensions.
        mBmpWidth = 256;
        mBmpHeight = 256;
        if (mBitmapLoading == null)
            mBitmapLoading = BitmapFactoryCompat.decodeResource(ctx, R.drawable.spinner_76_inner_holo);

        mPaintLoading = new Paint();
        mPaintLoading.setAlpha(170);
        mPaintLoading.setAntiAlias(true);
        mPaintLoading.setFilterBitmap(true);
        // The info button starts hidden. It is shown only by the error handling, which sets its
        // icon and click action.
        mInfoBtn = new ImageButton(ctx);
        mInfoBtn.setBackgroundResource(R.drawable.viewimage_btn_info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mInfoBtn.setForegroundGravity(android.view.Gravity.CENTER);
        }
        mInfoBtn.setVisibility(GONE);
        mInfoBtn.setAlpha(0.9f);
        addView(mInfoBtn);

        // The decoration frame is a normal child, but it renders nothing during this ViewGroup's
        // regular child drawing. Its content appears only when drawSelection calls draw with
        // mDrawingSelection set, after the bitmap has been painted.
        mDecorationFrame = new FrameLayout(getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                if (!mDrawingSelection) return;
                super.dispatchDraw(canvas);
            }
        };
        mDecorationFrame.setVisibility(GONE);
        addView(mDecorationFrame);
        // The frame is created GONE and then made visible through the same synchronized setter
        // that callers use.
        setDecorationsVisibility(VISIBLE);

        // Every view starts with a SelectionDecoration, which getSelectionScale, setSelected and
        // setSelectionCheckboxStyle look up.
        addDecoration(new SelectionDecoration(getContext()));
    }

    private String getInternalID() {
        return mDebugTag;
    }

    /**
     * Runs the held job once the view is attached and clears it, so it cannot run twice.
     */
    private void createAsyncBitmapAndRunPendingJob() {
        if (mPendingJob != null) {
            setJob(mPendingJob);
            mPendingJob = null;
        }
    }

    /**
     * Clearing mCallbacks makes an in-flight job's completion destroy its bitmap instead of
     * showing it. Removing the queue entry stops a job that has not started yet. setImage nulls
     * mBitmapCurrent before calling this, so only destroy reaches the recycle step with a bitmap
     * still set.
     */
    protected void deleteAsyncBitmap() {
        mCallbacks = null;
        sQueue.remove(this);
        if (mBitmapCurrent != null) {
            mBitmapCurrent.recycle();
            mBitmapCurrent = null;
        }
    }

    /**
     * Asks the providers one after another. The first ok result that carries an info completes the
     * task with it. Errors and empty answers fall through to the next provider, and after the last
     * one the task completes with ok(none). The iterator must have at least one element;
     * setViewStateToError checks the list size first.
     */
    private void getBitmapInfo(Task.SettableTask<Optional<IBitmapInfoProvider.IBitmapInfo>> task,
                               Iterator<IBitmapInfoProvider> iterator,
                               BitmapLookAndFeel.AdvancedBitmapResult result,
                               Id bitmapId) {

        IBitmapInfoProvider provider = iterator.next();

        provider.getInfo(result, bitmapId).whenDone(Exec.inLimitedBackground(), prov -> {
            if (prov.isOk() && prov.get().isPresent()) {
                // The provider's result is passed through unchanged; the raw cast only adapts its
                // generic type.
                task.set((Result) prov);
            } else {
                //try next provider
                if (iterator.hasNext()) {
                    getBitmapInfo(task, iterator, result, bitmapId);
                } else {
                    task.set(Result.ok(Optional.none()));
                }
            }
            return Result.none();
        });
    }

    /**
     * Copies the decoded resource into a new ARGB_8888 bitmap and multiplies every pixel with the
     * color, tinting it. Black stays black and white becomes the color. The decoded source is
     * recycled, and the caller owns the returned bitmap.
     */
    private static Bitmap colorBitmap(Context ctx, int resid, int color) {
        Bitmap bmp = BitmapFactoryCompat.decodeResource(ctx, resid);
        Bitmap res = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(res);
        canvas.drawBitmap(bmp, 0, 0, null);
        bmp.recycle();
        canvas.drawColor(color, PorterDuff.Mode.MULTIPLY);
        return res;
    }

    private void startAnimSetBitmap() {
        // Started here; onDraw samples it with the current animation time and keeps invalidating
        // until it has ended.
        AlphaAnimation animSetBitmap = new AlphaAnimation(0f, 1f);
        UIProperties.SetDefaultSettingsAnimation(animSetBitmap);
        animSetBitmap.start();
        mAnimSetBitmap = animSetBitmap;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        long start = System.currentTimeMillis();
        // The spinner is drawn both in LOADING and while a newly requested Id has not yet been
        // turned into a job.
        if (mState == State.LOADING || (mImgIdNew != null && mImgIdNew != mImgIdCurrent)) {
            canvas.drawColor(mColorLoading);
            canvas.save();
            canvas.rotate(mLoadingBitmapRotation, mDstLoading.centerX(), mDstLoading.centerY());
            canvas.drawBitmap(mBitmapLoading, mSrcLoading, mDstLoading, mPaintLoading);
            canvas.restore();
            // The spinner turns 5 degrees per frame, 72 frames per full turn, and a redraw is
            // posted after 10 ms to keep it moving.
            mLoadingBitmapRotation = (mLoadingBitmapRotation + 5) % 360;
            postDelayed(() -> invalidate(), 10);
            // The load starts from onDraw, so the decode size comes from the latest measurement of
            // a view that is actually drawn.
            if (mImgIdNew != null && mImgIdNew != mImgIdCurrent) {
                final Size size = computePreferredBitmapSize();
                setState(State.LOADING);
                // mImgIdCurrent takes the new Id here, and the job captures both the Id and the
                // size so later changes to the fields do not alter this request.
                final Optional<Id> refLoadId = Optional.some(mImgIdCurrent = mImgIdNew);
                mImgIdNew = null;
                // FIT_INSIDE requests meetImage, while NONE and FIT_OUTSIDE request sliceImage,
                // each with the content size computed above.
                if (mScaleType == ScaleType.FIT_INSIDE) {
                    setJob(() -> {
                        //noinspection ConstantConditions
                        return AndroidGraphics.getInstance().meetImage(mLastImgDataSourcePool, refLoadId.get(), size.w, size.h);
                    });
                } else {
                    setJob(() -> {
                        //noinspection ConstantConditions
                        return AndroidGraphics.getInstance().sliceImage(mLastImgDataSourcePool, refLoadId.get(), size.w, size.h);
                    });
                }
            }
            drawSelection(canvas, isSelected());
            return;
        } else if (mState == State.ERROR) {
            // An error shows the background plus a solid error fill and no bitmap; the info button
            // is a child view drawn separately.
            super.onDraw(canvas);
            canvas.drawColor(mColorError);
            drawSelection(canvas, isSelected());
            return;
        }
        // Subclass backgrounds are drawn only outside the loading and error branches.
        drawAdditionalBackgrounds(canvas);
        // While dragging, the bitmap is left out and only backgrounds and decorations are drawn in
        // place.
        if (mShowDragging) {
            drawSelection(canvas, isSelected());
            return;
        }
        if (mIsBgVisibleWithImage) super.onDraw(canvas);
        if (mBitmapCurrent != null) {
            // Fills behind the shrunk bitmap so the area uncovered by the scale-down is not left
            // empty.
            if (mSelectionAnimationEnabled && (isSelected() || (mAnimSelection != null && !mAnimSelection.hasEnded()))) {
                // while selected or while the selection animates, fill the background
                canvas.drawColor(mColorLoading);
            } else if (mAnimSetBitmap != null && !mAnimSetBitmap.hasEnded()) { // if anim set is in progress
                // During the fade-in, the fill matches the state before the load, so the bitmap
                // fades in over the loading or error color.
                if (mLastState == State.LOADING) {
                    canvas.drawColor(mColorLoading);
                } else if (mLastState == State.ERROR) {
                    canvas.drawColor(mColorError);
                }
            }
            if (mAnimSetBitmap != null && !mAnimSetBitmap.hasEnded()) {
                mAnimSetBitmap.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTrans);
                // Example: an animation alpha of 0.4 gives a paint alpha of 102.
                mPaint.setAlpha((int) (255 * mTrans.getAlpha()));
                invalidate();
            } else {
                mPaint.setAlpha(255);
            }

            if (mSelectionAnimationEnabled) { // enabled selection animation
                if (!isSelected() && (mAnimSelection == null || mAnimSelection.hasEnded())) { // not selected and no animation in progress
                    drawImage(canvas, mBitmapCurrent, mSrc, mDst, mPaint);
                    mLastSelected = false;
                } else { // selected or animation in progress: draw the image scaled down like pushed
                    canvas.save();
                    float place = 0;
                    // While the select or deselect animation runs, its alpha value is the current
                    // scale. Afterwards the selection scale is recomputed from the decoration.
                    if (mAnimSelection != null && !mAnimSelection.hasEnded()) { // if anim select is in process
                        mAnimSelection.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTrans);
                        place = mTrans.getAlpha();
                        invalidate();
                    } else {
                        place = getSelectionScale();
                    }

                    // The scale is centered on the destination rect. Example: a 160 px wide dst
                    // drawn at 0.875 covers 140 px around the same center.
                    canvas.scale(place, place, mDst.centerX(), mDst.centerY());
                    drawImage(canvas, mBitmapCurrent, mSrc, mDst, mPaint);
                    canvas.restore();
                    // Becomes false once a deselect animation has reached 1, so startAnimIfNeeded
                    // does not start another deselect.
                    mLastSelected = place < 1;
                }
            } else { // selection anim disabled paint bitmap normally
                drawImage(canvas, mBitmapCurrent, mSrc, mDst, mPaint);
                mLastSelected = false;
            }
        }
        postDrawBitmap(canvas);
        drawSelection(canvas, isSelected());
    }

    /**
     * Enables the drawing of the decoration frame which can be changed though
     * it's children.
     */
    protected void drawSelection(Canvas canvas, boolean selected) {
        // The flag is reset in finally, so the frame never stays drawable outside this call, even
        // if drawing throws.
        mDrawingSelection = true;
        try {
            synchronized (mDecorationFrame) {
                if (mDecorationFrame.getVisibility() == VISIBLE) {
                    canvas.save();
                    // draw() renders at the canvas origin, so the canvas is moved to where
                    // onLayout placed the frame.
                    canvas.translate(getDecorationFramePadding().left,
                            getDecorationFramePadding().top);
                    mDecorationFrame.draw(canvas);
                    canvas.restore();
                }
            }
        } finally {
            mDrawingSelection = false;
        }
    }

    /**
     * Overrideable method to get padding of the decoration frame
     */
    protected Rect getDecorationFramePadding() {
        // Measuring, layout and drawing of the frame all read this rect, so an override changes
        // all three consistently. The returned instance is shared and refreshed on every call.
        if (mDecorationFramePadding == null) {
            mDecorationFramePadding = new Rect();
        }
        mDecorationFramePadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        return mDecorationFramePadding;
    }

    /**
     * Single point where the bitmap is painted in onDraw, so subclasses can replace how it is
     * drawn.
     */
    protected void drawImage(Canvas canvas, Bitmap bitmapCurrent, Rect src, Rect dst, Paint paint) {
        canvas.drawBitmap(bitmapCurrent, src, dst, paint);
    }

    /**
     * needs to be overwritten if additional backgrounds were needed to draw
     */
    protected void drawAdditionalBackgrounds(Canvas canvas) {
    }

    /**
     * Called after a successful load with the Id the bitmap was loaded for.
     */
    protected void onImageLoadingComplete(Id id) {
    }

    /**
     * used when drawing the view, can be used overwritten
     * to perform some additional grawing operations on the image
     */
    protected void postDrawBitmap(Canvas canvas) {
    }

    /**
     * Converts the platform-independent bitmap to an Android one; null clears the image.
     */
    public void setImage(IBitmap bmp) {
        if (bmp != null) {
            setImage(AndroidBitmap.createAndroidBitmap(bmp).unwrap());
        } else {
            setImage((Bitmap) null);
        }
    }

    /**
     * The info button is hidden only for LOADING and EMPTY. OK and ERROR leave it as it is, so the
     * error handling controls it.
     */
    private void setState(State state) {
        this.mState = state;
        if (mState == State.LOADING || mState == State.EMPTY) {
            mInfoBtn.setVisibility(GONE);
        }
        onStateSet(state);
    }

    public State getState() {
        return mState;
    }

    public void clearImage() {
        setImage((Bitmap) null);
    }

    /**
     * Sets the specified Bitmap as the content of this view. If you use setImage(null) you also set the view state to OK.
     * Usually you'ld like to set it to Empty.
     *
     * @param bm the bitmap to show. This may be null
     */
    public void setImage(Bitmap bm) {
        // All load bookkeeping is reset first. With mCallbacks cleared by deleteAsyncBitmap, a job
        // still running cannot replace the bitmap set here.
        mLastImgDataSourcePool = null;
        mImgIdCurrent = null;
        mImgIdNew = null;
        mImgInfo = null;
        mBitmapCurrent = null;
        deleteAsyncBitmap();
        mPendingJob = null;
        if (mTaskGetBitmapInfo != null) {
            // Stops a provider lookup that is still running for a previous error.
            mTaskGetBitmapInfo.interrupt();
        }
        setState(State.OK);
        mBitmapCurrent = bm;
        if (bm != null) {
            // Example: after the default 256 by 256, a 300 by 200 bitmap changes the size, so a
            // relayout is requested and onMeasure picks up the new dimensions. An equal size only
            // needs a redraw.
            if (mBmpWidth != mBitmapCurrent.getWidth() || mBmpHeight != mBitmapCurrent.getHeight()) {
                // size changed, a new layout is required
                mBmpWidth = mBitmapCurrent.getWidth();
                mBmpHeight = mBitmapCurrent.getHeight();
                main.run(() -> {
                    requestLayout();
                });
            } else {
                main.run(() -> {
                    invalidate();
                });
            }
        }

    }

    /**
     * true if postSet could be used to set an image, false if
     * the view is busy with an operation.
     */
    public boolean setImageAsync(DataSourcePool datasourcePool, Id imgId) {
        // The shown Id is passed as the reference, so asking again for the same image can be
        // skipped.
        return setImageAsync(datasourcePool, mImgIdCurrent, imgId);
    }

    public boolean setImageAsync(DataSourcePool datasourcePool, DTO imgId) {
        return setImageAsync(datasourcePool, mImgIdCurrent, imgId.get(DTId.class).get());
    }

    /**
     * setImage leaves the state OK, and it is then switched to LOADING so onDraw shows the
     * spinner.
     */
    public void setLoading() {
        setImage((Bitmap) null);
        setState(ViewImage2.State.LOADING);
        main.run(() -> {
            invalidate();
        });
    }

    /**
     * Each call creates a fresh callback object and makes it current, and the view's queued job is
     * replaced. The worker posts onLoadStart, decodes, then posts the completion. The completion
     * is delivered only while this callback is still mCallbacks; otherwise the result bitmap is
     * destroyed, because a newer request or destroy has taken over.
     */
    protected synchronized void setJob(Callable<IBitmap> job) {
        final MyAsyncBitmapCallbacks myCb = new MyAsyncBitmapCallbacks();
        mCallbacks = myCb;

        sQueue.remove(this);
        sQueue.add(this, () -> {
            try {
                main.runLater(() -> {
                    myCb.onLoadStart();
                });
                IBitmap bitmapResult = job.call();
                main.runLater(() -> {
                    // Locks the same monitor as setJob, setImageAsync and destroy, so mCallbacks
                    // cannot change between the check and the delivery.
                    synchronized (this) {
                        if (mCallbacks == myCb) {
                            myCb.doOnLoadComplete(BitmapLookAndFeel.AdvancedBitmapResult.ok(bitmapResult), Optional.none());
                        } else {
                            bitmapResult.destroy();
                        }
                    }
                });
            } catch (Throwable t) {
                // Interrupted jobs report nothing; any other throwable becomes a failed result
                // built with DSErr.auto.
                if (Interrupt.traceContainsInterrupt(t)) // we only be interrputed if something definitively changed -> no need to notify
                    return;

                main.runLater(() -> {
                    synchronized (this) {
                        if (mCallbacks == myCb) {
                            myCb.doOnLoadComplete(BitmapLookAndFeel.AdvancedBitmapResult.failed(DSErr.auto(t)), Optional.none());
                        }
                    }
                });

            }
        });
    }


    /**
     * Sets the image info whose size is used for measuring as long as no bitmap is present
     */
    public void setImageInfo(ImageInfo imgInfo) {
        mImgInfo = imgInfo;
    }

    /**
     * Returns <code>true</code> if the internal state changed (enqueued a new job), otherwise
     * <code>false</code> if nothing happened. Only a valid return value if invoked from
     * the GUI thread.
     */
    private synchronized boolean setImageAsync(DataSourcePool datasourcePool, Id refLoadId, Id imgId) {
        // skip if the same image is already shown or loading and no info button is visible
        if ((mInfoBtn.getVisibility() == VISIBLE
                || (mState != State.OK && mState != State.LOADING || refLoadId == null
                || !refLoadId.equals(imgId)))) {
            // Dropping the bitmap and the callback makes measuring fall back to the preferred
            // size, and discards any result still in flight.
            mBitmapCurrent = null;
            mCallbacks = null;
            if (mTaskGetBitmapInfo != null) {
                mTaskGetBitmapInfo.interrupt();
            }
            mLastImgDataSourcePool = datasourcePool;
            mImgIdNew = imgId;
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * A resource that cannot be decoded clears the image and logs the resource id.
     */
    public void setImage(int resId) {
        Bitmap bmp = BitmapFactoryCompat.decodeResource(getContext(), resId);
        if (bmp != null) {
            setImage(AndroidBitmap.wrap(bmp));
        } else {
            setImage((Bitmap) null);
            Log.e(this.getClass(), "Failed to decode resource: " + resId);
        }
    }

    /**
     * maxHeight is converted with UIProperties.dipToPix and then used both to downscale and as the
     * view's maximum height. Example: if it converts to 200 px, a 400 by 300 bitmap is scaled by
     * 200/300 to 266 by 200.
     */
    public void setImageMaxHeightDIP(int resId, int maxHeight) {
        Bitmap bmp = BitmapFactoryCompat.decodeResource(getContext(), resId);
        maxHeight = UIProperties.dipToPix(maxHeight);
        if (bmp.getHeight() > maxHeight) {
            float scale = (float) maxHeight / bmp.getHeight();
            Bitmap resized = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true);
            bmp.recycle();
            bmp = resized;
        }
        setImage(AndroidBitmap.wrap(bmp));
        setMaxHeight(maxHeight);
    }

    /**
     * Same as the dip variant, but maxHeight is already in pixels.
     */
    public void setImageMaxHeightPx(int resId, int maxHeight) {
        Bitmap bmp = BitmapFactoryCompat.decodeResource(getContext(), resId);
        if (bmp.getHeight() > maxHeight) {
            float scale = (float) maxHeight / bmp.getHeight();
            Bitmap resized = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true);
            bmp.recycle();
            bmp = resized;
        }
        setImage(AndroidBitmap.wrap(bmp));
        setMaxHeight(maxHeight);
    }

    /**
     * Plain width and height pair; Integer.MAX_VALUE marks an unbounded side.
     */
    private class Size {
        int w, h;

        Size() {
        }

        Size(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Size the view would take without a bitmap. Both specs UNSPECIFIED give an unbounded size.
     * Otherwise each side is clamped by the spec mode and the min and max limits, and a side that
     * is not EXACTLY is then cut down to the smaller side. Example: width EXACTLY 300, height
     * AT_MOST 1000, no limits. Width is 300, height is first 1000 and then min(300, 1000) = 300,
     * so the result is 300 by 300.
     */
    private Size computePreferredViewSize(int widthMeasureSpec, int heightMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        Size size = new Size();
        if (wmode == MeasureSpec.UNSPECIFIED && hmode == MeasureSpec.UNSPECIFIED) {
            size.w = Integer.MAX_VALUE;
            size.h = Integer.MAX_VALUE;
        } else {

            // determine width
            if (wmode == MeasureSpec.EXACTLY) {
                size.w = Math.max(mMinWidth, Math.min(w, mMaxWidth));
            } else {
                if (wmode == MeasureSpec.UNSPECIFIED) {
                    size.w = Math.max(mMinWidth, Math.min(Integer.MAX_VALUE, mMaxWidth));
                } else {

                    // AT_MOST: both the minimum and the maximum are capped at the offered size, so
                    // the result never exceeds it.
                    size.w = Math.max(Math.min(w, mMinWidth), Math.min(w, mMaxWidth));
                }
            }

            // determine height
            if (hmode == MeasureSpec.EXACTLY) {
                size.h = Math.max(mMinHeight, Math.min(h, mMaxHeight));
            } else {
                if (hmode == MeasureSpec.UNSPECIFIED) {
                    size.h = Math.max(mMinHeight, Math.min(Integer.MAX_VALUE, mMaxHeight));

                } else {

                    size.h = Math.max(Math.min(h, mMinHeight), Math.min(h, mMaxHeight));

                }
            }

            // The non-exact sides shrink to the smaller of the two values, which yields a square
            // placeholder whenever one side is free.
            if (wmode != MeasureSpec.EXACTLY) {
                size.w = Math.min(size.w, size.h);
            }
            if (hmode != MeasureSpec.EXACTLY) {
                size.h = Math.min(size.w, size.h);
            }
        }
        return size;
    }

    /**
     * Returns the live rect, which is overwritten by the next measure or load, not a copy.
     */
    public Rect getBitmapTargetRect() {
        return mDst;
    }

    /**
     * Fills mSrc, the bitmap region to draw, and mDst, the view region to draw it into, for the
     * current scale type. FIT_OUTSIDE and FIT_INSIDE end with a destination centered in the
     * content area. NONE sets mDst itself and returns early.
     */
    private void computeDrawRects(int bitmapwidth, int bitmapheight, int viewwidth, int viewheight) {
        int itemWidth = 0;
        int itemHeight = 0;
        float scale = 0;
        int contentWidth = viewwidth - getPaddingLeft() - getPaddingRight();
        int contentHeight = viewheight - getPaddingTop() - getPaddingBottom();
        switch (mScaleType) {
            case FIT_OUTSIDE:
                scale = UtilMath.fitOutside(bitmapwidth, bitmapheight, contentWidth, contentHeight);
                // figure out source rect, the destination covers the whole content area
                itemWidth = Math.round(bitmapwidth / 2 - contentWidth / 2 / scale);
                if (mGravity == Gravity.CENTER) {
                    itemHeight = Math.round(bitmapheight / 2 - contentHeight / 2 / scale);
                    mSrc.set(itemWidth, itemHeight, bitmapwidth - itemWidth, bitmapheight - itemHeight);
                } else {
                    // BOTTOM keeps contentHeight / scale rows ending at the bitmap's bottom edge,
                    // cropping only from the top.
                    float srcHeight = contentHeight / scale;
                    itemHeight = Math.round(bitmapheight - srcHeight);
                    mSrc.set(itemWidth, itemHeight, bitmapwidth - itemWidth, Math.round(itemHeight + srcHeight));
                }
                // The cropped source is stretched over the whole content area.
                itemWidth = contentWidth;
                itemHeight = contentHeight;
                break;
            case NONE:
                // Example: bitmap 50 wide in 100 px of content gives a 25 px margin and dst 25 to
                // 75. Bitmap 300 wide in 100 px of content crops 100 px per side, and src runs
                // from 100 to 200.
                if (bitmapwidth < contentWidth) {
                    itemWidth = (contentWidth - bitmapwidth) >> 1;
                    mSrc.left = 0;
                    mSrc.right = bitmapwidth;
                    mDst.left = itemWidth;
                    mDst.right = contentWidth - itemWidth;
                } else {
                    itemWidth = (bitmapwidth - contentWidth) >> 1;
                    mSrc.left = itemWidth;
                    mSrc.right = bitmapwidth - itemWidth;
                    mDst.left = 0;
                    mDst.right = contentWidth;
                }
                if (bitmapheight < contentHeight) {
                    itemHeight = (contentHeight - bitmapheight) >> 1;
                    mSrc.top = 0;
                    mSrc.bottom = bitmapheight;
                    mDst.top = itemHeight;
                    mDst.bottom = contentHeight - itemHeight;
                } else {
                    itemHeight = (bitmapheight - contentHeight) >> 1;
                    mSrc.top = itemHeight;
                    mSrc.bottom = bitmapheight - itemHeight;
                    mDst.top = 0;
                    mDst.bottom = contentHeight;
                }
                // dst was built relative to the content area and is shifted by the padding here.
                mDst.offset(getPaddingLeft(), getPaddingTop());
                return;
            default:

                // FIT_INSIDE
                scale = UtilMath.fitInside(bitmapwidth, bitmapheight, contentWidth, contentHeight,
                        mMinWidth + getPaddingLeft() + getPaddingRight(),
                        mMinHeight + getPaddingLeft() + getPaddingRight());
                // figure out source rect
                mSrc.set(0, 0, bitmapwidth, bitmapheight);
                // figure out dest size
                itemWidth = Math.round(bitmapwidth * scale);
                itemHeight = Math.round(bitmapheight * scale);
                break;
        }
        // Centers the item in the content area. Example: width 200, padding 10 on each side, item
        // 120 wide: 10 + 90 - 60 = 40, so dst spans 40 to 160.
        int left = getPaddingLeft() + (viewwidth - getPaddingLeft() - getPaddingRight()) / 2 - itemWidth / 2;
        int top = getPaddingTop() + (viewheight - getPaddingTop() - getPaddingBottom()) / 2 - itemHeight / 2;
        mDst.set(left, top, left + itemWidth, top + itemHeight);

    }

    /**
     * Size at which the image is decoded. While measuring had no ImageInfo, it is the preferred
     * view size minus padding, and FIT_OUTSIDE copies the bounded side into an unbounded one, so a
     * 300 wide view with free height decodes at 300 by 300. Otherwise it is the measured content
     * size.
     */
    private Size computePreferredBitmapSize() {

        int targetw = 0, targeth = 0;
        if (mPreferredViewSize != null && mImgInfo == null) {
            targetw = mPreferredViewSize.w - getPaddingLeft() - getPaddingRight();
            targeth = mPreferredViewSize.h - getPaddingTop() - getPaddingBottom();
            if (mScaleType == ScaleType.FIT_OUTSIDE) {
                if (mPreferredViewSize.w == Integer.MAX_VALUE) {
                    targetw = targeth;
                } else if (mPreferredViewSize.h == Integer.MAX_VALUE) {
                    targeth = targetw;
                }
            }
        } else {
            targetw = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            targeth = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        }
        return new Size(targetw, targeth);
    }

    /**
     * Computes the view size, including padding, for a bitmap of the given size
     * and the given measure specs
     */
    private Size computeViewSize(int bitmapwidth, int bitmapheight, int widthMeasureSpec, int heightMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        Size size = new Size();

        int minx = mMinWidth + getPaddingLeft() + getPaddingRight();
        int miny = mMinHeight + getPaddingLeft() + getPaddingRight();

        int maxx = mMaxWidth - getPaddingLeft() - getPaddingRight();
        int maxy = mMaxHeight - getPaddingLeft() - getPaddingRight();
        int targetw = 0;
        int targeth = 0;
        if (wmode == MeasureSpec.EXACTLY) {
            targetw = w - getPaddingLeft() - getPaddingRight();
        } else {
            if (wmode == MeasureSpec.UNSPECIFIED) {
                targetw = Math.max(minx, Math.min(Integer.MAX_VALUE, maxx));
            } else {
                targetw = Math.max(minx, Math.min(w - getPaddingLeft() - getPaddingRight(), maxx));
            }
        }

        if (hmode == MeasureSpec.EXACTLY) {
            targeth = h - getPaddingTop() - getPaddingBottom();
        } else {
            if (hmode == MeasureSpec.UNSPECIFIED) {
                targeth = Math.max(miny, Math.min(Integer.MAX_VALUE, maxy));
            } else {
                targeth = Math.max(miny, Math.min(h - getPaddingTop() - getPaddingBottom(), maxy));
            }
        }

        float scale = 1;
        switch (mScaleType) {
            default:
            case FIT_INSIDE:
                if (wmode == MeasureSpec.UNSPECIFIED && hmode == MeasureSpec.UNSPECIFIED) {
                    targetw = bitmapwidth;
                    targeth = bitmapheight;
                    scale = 1;
                } else {
                    scale = UtilMath.fitInside(bitmapwidth, bitmapheight, targetw, targeth, minx, miny);
                }
                break;

        }
        if (wmode == MeasureSpec.EXACTLY) {
            size.w = w;
        } else {
            size.w = (int) (scale * bitmapwidth) + getPaddingLeft() + getPaddingRight();
        }

        if (hmode == MeasureSpec.EXACTLY) {
            size.h = h;
        } else {
            size.h = (int) (scale * bitmapheight) + getPaddingTop() + getPaddingBottom();
        }
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two zero specs mean UNSPECIFIED with size 0, which results in an empty view.
        if (widthMeasureSpec == 0 && heightMeasureSpec == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Stored for computePreferredBitmapSize, so the next load is decoded for this size.
        Size prefSize = computePreferredViewSize(widthMeasureSpec, heightMeasureSpec);
        mPreferredViewSize = prefSize;
        int w, h;
        // Without a bitmap, a known ImageInfo sizes the view as if its rotated dimensions were
        // already loaded. Without either, the preferred size is used and an unbounded side copies
        // the other one.
        if (mBitmapCurrent == null && mImgInfo != null) {
            Dimension dim = mImgInfo.getRotatedSize();
            int bitmapwidth = dim.getWidth();
            int bitmapheight = dim.getHeight();
            Size size = computeViewSize(bitmapwidth, bitmapheight, widthMeasureSpec, heightMeasureSpec);
            w = size.w;
            h = size.h;
        } else if (mBitmapCurrent == null) {
            w = prefSize.w;
            h = prefSize.h;
            if (w == Integer.MAX_VALUE) {
                w = h;
            } else {
                if (h == Integer.MAX_VALUE) {
                    h = w;
                }
            }
        } else {
            Size size = computeViewSize(mBmpWidth, mBmpHeight, widthMeasureSpec, heightMeasureSpec);
            w = size.w;
            h = size.h;
        }
        // Without a bitmap, the content size stands in for the bitmap size, so the draw rects stay
        // valid and a later load can compare its result against them.
        if (mBitmapCurrent == null) {
            mBmpWidth = w - getPaddingLeft() - getPaddingRight(); // get the view size
            mBmpHeight = h - getPaddingLeft() - getPaddingRight(); // get the view size
        }
        // adjust draw rects to be used with onDraw
        computeDrawRects(mBmpWidth, mBmpHeight, w, h);
        setMeasuredDimension(w, h);

        // compute and set loading image
        if (mBitmapLoading != null) {
            int swidth = mBitmapLoading.getWidth();
            int sheight = mBitmapLoading.getHeight();

            // The spinner is fitted into the content area, halved, and capped at 48 dip tall.
            // Example: if the fit scale is 2.0 and 48 dip is 96 px, a 100 px tall spinner gets
            // scale min(1.0, 0.96) = 0.96.
            float scale = UtilMath.fitInside(swidth, sheight,
                    w - getPaddingLeft() - getPaddingRight(),
                    h - getPaddingTop() - getPaddingBottom());
            scale *= 0.5f;

            float max = UIProperties.dipToPix(48f);
            scale = Math.min(scale, max / (float) sheight);

            mSrcLoading.set(0, 0, swidth, sheight);
            int itemWidth = (int) (swidth * scale);
            int itemHeight = (int) (sheight * scale);
            int left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2 - itemWidth / 2;
            int top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2 - itemHeight / 2;
            mDstLoading.set(left, top, left + itemWidth, top + itemHeight);

        }

        // The info button is always measured as a fixed 54 dip square, independent of the view
        // size.
        final int iconsize = UIProperties.dipToPix(54f);
        int mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(iconsize, MeasureSpec.EXACTLY);
        int mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(iconsize, MeasureSpec.EXACTLY);
        mInfoBtn.measure(mWidthMeasureSpec, mHeightMeasureSpec);

        // The frame fills the measured size minus the decoration padding, which matches the bounds
        // given in onLayout and the translation used in drawSelection.
        synchronized (mDecorationFrame) {
            if (mDecorationFrame.getVisibility() != GONE) {
                mDecorationFrame.measure(
                        /* use the full width available, minus the decoration padding */
                        MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getDecorationFramePadding().left - getDecorationFramePadding().right, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getDecorationFramePadding().top - getDecorationFramePadding().bottom, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public void drawDnD(Canvas canvas) {
        // Renders background and bitmap with the current draw rects; a recycled bitmap is skipped.
        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        if (mBitmapCurrent != null && !mBitmapCurrent.isRecycled()) {
            canvas.drawBitmap(mBitmapCurrent, mSrc, mDst, mPaint);
        }
    }

    @Override
    public int getDnDWidth() {
        // The background's bounds take precedence, then the bitmap's pixel size; 0 when neither
        // exists.
        if (getBackground() != null) {
            return getBackground().getBounds().width();
        } else if (mBitmapCurrent != null) {
            return mBitmapCurrent.getWidth();
        } else {
            return 0;
        }
    }

    @Override
    public int getDnDHeight() {
        if (getBackground() != null) {
            return getBackground().getBounds().height();
        } else if (mBitmapCurrent != null) {
            return mBitmapCurrent.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isDragable() {
        // Only a loaded bitmap outside the error state can be dragged.
        return (mBitmapCurrent != null && mState != ViewImage2.State.ERROR);
    }

    protected void onDetachedFromWindow() {
        mAttachCount--;

        // destroy clears the Ids and the pending job, so after re-attaching the view stays without
        // an image until setImage or setImageAsync is called again.
        destroy(); // stop/destroy/unregister everything
        super.onDetachedFromWindow();
    }

    protected void onStateSet(State state) {
    }

    protected void onLoadError(BitmapLookAndFeel.AdvancedBitmapResult result, Id id) {
    }

    protected void onSetImage(ViewImage2 viewImage2, Bitmap bitmapDecoded) {
    }

    @Override
    protected void onAttachedToWindow() {
        mAttachCount++;
        super.onAttachedToWindow();
        // Runs after super, so the job is queued only once the view counts as attached.
        createAsyncBitmapAndRunPendingJob();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // center the info button
        int b1 = getMeasuredHeight() / 2 - mInfoBtn.getMeasuredHeight() / 2;
        // The button is centered in the view, and it is laid out only while visible.
        int l1 = getMeasuredWidth() / 2 - mInfoBtn.getMeasuredWidth() / 2;
        if (mInfoBtn.getVisibility() == VISIBLE) {
            mInfoBtn.layout(l1, b1, l1 + mInfoBtn.getMeasuredWidth(), b1 + mInfoBtn.getMeasuredHeight());
        }

        synchronized (mDecorationFrame) {
            if (mDecorationFrame.getVisibility() != GONE) {
                // r - l and b - t are this view's own size, so the frame is inset by the
                // decoration padding inside its own bounds.
                mDecorationFrame.layout(getDecorationFramePadding().left,
                        getDecorationFramePadding().top,
                        r - l - getDecorationFramePadding().right,
                        b - t - getDecorationFramePadding().bottom);
            }
        }

    }

    public void setInfoButtonEnabled(boolean enabled) {
        // Read the next time an error is shown; an error already on screen keeps its button.
        mInfoBtnEnabled = enabled;
    }

    private void setViewStateToError(DSErr dsErr) {
        List<DSErr> dsErrList = new ArrayList<>();
        dsErrList.add(dsErr);
        setViewStateToError(dsErrList);
    }

    public void setViewStateToError(List<? extends DSErr> decodeErr) {
        // Reports the error against the current Id, so providers and retries refer to the image
        // that was requested.
        setViewStateToError(BitmapLookAndFeel.AdvancedBitmapResult.failedDS((List) decodeErr), mImgIdCurrent);
    }

    /**
     * Three paths. If the info button is disabled, it is hidden and any lookup stopped. If there
     * is an Id and at least one provider, an asynchronous provider lookup decides the button.
     * Otherwise the default error button is shown for the first decoder error. That last path
     * returns before the explicit invalidate at the end.
     */
    private void setViewStateToError(BitmapLookAndFeel.AdvancedBitmapResult result, Id refLoadId) {
        setState(State.ERROR);
        onLoadError(result, refLoadId);
        if (!mInfoBtnEnabled) {
            mInfoBtn.setClickable(false);
            mInfoBtn.setVisibility(GONE);
            if (mTaskGetBitmapInfo != null) {
                mTaskGetBitmapInfo.interrupt();
            }
            return;
        } else {
            if (refLoadId != null && mBitmapInfoProviders.size() > 0) {
                final Task.SettableTask<Optional<IBitmapInfoProvider.IBitmapInfo>> task = Task.SettableTask.create();
                if (mTaskGetBitmapInfo != null) {
                    mTaskGetBitmapInfo.interrupt();
                }
                mTaskGetBitmapInfo = task;
                // The lookup runs in the background, and its result is handled in the callback
                // below.
                getBitmapInfo(task, mBitmapInfoProviders.iterator(), result, refLoadId);
                task.whenDone(Exec.inMain(),
                        info -> {
                            if (info.isOk()) {
                                if (info.get().isPresent()) {
                                    IBitmapInfoProvider.IBitmapInfo inf = info.get().get();
                                    if (inf != null) {
                                        mInfoBtn.setClickable(true);
                                        mInfoBtn.setVisibility(VISIBLE);
                                        mInfoBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        mInfoBtn.setImageResource(inf.getIcoResId());
                                        mInfoBtn.setOnClickListener(v -> {
                                            // A click shows the spinner while the info action
                                            // runs, then sets ERROR again before reloading.
                                            setState(State.LOADING);
                                            inf.onClickInfo().whenDone(Exec.inMain(), clickInfo -> {
                                                setState(State.ERROR);
                                                // reload with the result of the info action
                                                if (mLastImgDataSourcePool != null) {
                                                    if (clickInfo.isOk() && clickInfo.get().isPresent()) {
                                                        mInfoBtn.setVisibility(GONE);
                                                        // The state is ERROR at this point, so
                                                        // setImageAsync's skip test fails and the reload
                                                        // with the Id returned by the action is always
                                                        // scheduled.
                                                        setImageAsync(mLastImgDataSourcePool, clickInfo.get().get());
                                                    } else {
                                                        mInfoBtn.setVisibility(VISIBLE);
                                                        // Without a usable Id from the action, the current
                                                        // image is requested again and the button stays
                                                        // visible for another attempt.
                                                        setImageAsync(mLastImgDataSourcePool, mImgIdCurrent);
                                                    }
                                                } else {
                                                    mInfoBtn.setVisibility(VISIBLE);
                                                }
                                                return Result.none();
                                            });
                                        });
                                    }
                                } else {
                                    // No provider knows this error, so no button is offered.
                                    mInfoBtn.setClickable(false);
                                    mInfoBtn.setVisibility(GONE);
                                }
                            } else {
                                // there was an unexpected error what to do now
                                setViewStateToErrorDefaultDlg(info.getErr(), () -> tryReloadingCurrentImg());
                            }
                            return Result.none();
                        });
            } else {// if no info provider defined by the caller use the default handler
                if (mState == State.ERROR) {
                    if (result.getDecoderError().size() > 0) {
                        setViewStateToErrorDefaultDlg(result.getDecoderError().get(0), () -> tryReloadingCurrentImg());
                        return;
                    }
                }
            }

        }
        // invalidate may only be called on the main thread; postInvalidate can be called from any
        // thread.
        if (UIProperties.isMainThread())
            invalidate();
        else
            postInvalidate();

    }

    /**
     * Clearing mImgIdCurrent first leaves setImageAsync without a reference Id, so the reload is
     * scheduled even when the state is OK or LOADING.
     */
    private void tryReloadingCurrentImg() {
        final Id theId = mImgIdCurrent;
        mImgIdCurrent = null;
        setImageAsync(mLastImgDataSourcePool, theId);
    }

    private static void defaultErrorHandlerAction(Context ctx,
                                                  Err err,
                                                  ISourceNameProvider sourceNameProvider,
                                                  Runnable tryAgain) {
        Dlg.fixShowError(ctx,
                err,
                tryAgain,
                null,
                Optional.some(sourceNameProvider));
    }

    /**
     * This returns the current action when the info button is clicked.
     * It defaults to showing a small about information which includes
     * the source and the actual problem in a failed bitmap result.
     * You can override this with the {@link de.brilaro.android.views.ViewImage2.ErrorHandlerAction}
     */
    public static ErrorHandlerAction getDefaultErrorHandlingAction() {
        return mDefaultErrorHandlerAction;
    }

    /**
     * null restores the built-in dialog action rather than storing null.
     */
    public static void setDefaultErrorHandlerAction(ErrorHandlerAction action) {
        if (action == null) {
            mDefaultErrorHandlerAction = (ctx, err, sourceNameProvider, tryAgain) -> {
                defaultErrorHandlerAction(ctx, err, sourceNameProvider, tryAgain);
            };
        } else {
            mDefaultErrorHandlerAction = action;
        }
    }

    /**
     * The listener reads the static action only when clicked, so replacing the default also
     * affects buttons already on screen.
     */
    private void setViewStateToErrorDefaultDlg(final Err err, final Runnable tryAgain) {
        mInfoBtn.setClickable(true);
        mInfoBtn.setVisibility(VISIBLE);
        mInfoBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mInfoBtn.setImageResource(R.drawable.ic_broken_image_white_36dp);
        mInfoBtn.setOnClickListener(v -> {
            mDefaultErrorHandlerAction.onClickedError(getContext(),
                    err,
                    mSourceNameProvider.asNullable(),
                    tryAgain);
        });
    }

    public boolean isViewInStateError() {
        return (mState == State.ERROR);
    }

    /**
     * Safe to call from any thread, because the redraw is posted when off the main thread.
     */
    public void setViewStateToLoading() {
        setState(State.LOADING);
        if (UIProperties.isMainThread())
            invalidate();
        else
            postInvalidate();
    }

    /**
     * Takes effect at the next measure; no relayout is requested here.
     */
    public void setMaxSize(int xmax, int ymax) {
        mMaxWidth = xmax;
        mMaxHeight = ymax;
    }

    public void setMaxHeight(int ymax) {
        mMaxHeight = ymax;
    }

    public void setMaxWidth(int xmax) {
        mMaxWidth = xmax;
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(minWidth);
        // Also recorded locally, because the measuring code reads mMinWidth rather than the View's
        // minimum.
        mMinWidth = minWidth;
    }

    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);
        mMinHeight = minHeight;
    }

    public void setDraggingVisible(boolean draggingVisible) {
        // Redraws only when the flag actually changes.
        if (draggingVisible == mShowDragging) return;
        mShowDragging = draggingVisible;
        invalidate();
    }

    public void setSelectionAnimationEnabled(boolean enable) {
        mSelectionAnimationEnabled = enable;
    }


    public void destroy() {
        // reset the image
        synchronized (this) {
            mLastImgDataSourcePool = null;
            mImgIdCurrent = null;
            mImgIdNew = null;
            deleteAsyncBitmap();
            mPendingJob = null;
            if (mTaskGetBitmapInfo != null) {
                mTaskGetBitmapInfo.interrupt();
            }
            mBitmapCurrent = null;
        }
    }

    /**
     * Returns true if the current image id, bitmap and internal callback is null.
     */
    public boolean isEmpty() {
        // A view with a queued job but no Id and no bitmap still counts as non-empty while its
        // callback is set.
        return mImgIdCurrent == null && mBitmapCurrent == null && mCallbacks == null;
    }

    /**
     * Moves a pending decoding job of this view to the end of the queue
     */
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        if (getParent() == null) {
            return;
        }
        // While temporarily detached, this view's pending decode yields to the pending decodes of
        // other views.
        sQueue.low(this);
        getParent().isLayoutRequested();

    }

    /**
     * Moves a pending decoding job of this view to the front of the queue
     */
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        // A view that returns gets the next free decoder, and a view that still holds a bitmap
        // shows it in OK state.
        sQueue.high(this); // if we reappear, we want to show something
        if (mBitmapCurrent != null) {
            setState(State.OK);
        }
    }

    public void setGravity(Gravity mGravity) {
        // Used from the next computeDrawRects call, which happens during measure or after a load.
        this.mGravity = mGravity;
    }

    /**
     * The scale type also selects meetImage or sliceImage for the next load started in onDraw.
     */
    public void setScaleTypeFitInside() {
        mScaleType = ScaleType.FIT_INSIDE;
    }

    public void setScaleTypeFitInsideAndFill(int color) {
        mScaleType = ScaleType.FIT_INSIDE;
        mColorFitInside = color;
    }

    public void setScaleTypeFitOutside() {
        mScaleType = ScaleType.FIT_OUTSIDE;
    }

    public void setScaleTypeNone() {
        mScaleType = ScaleType.NONE;
    }

    public void setBackgroundVisibleWithImage(boolean mIsBgVisibleWithImage) {
        this.mIsBgVisibleWithImage = mIsBgVisibleWithImage;
    }

    protected void finalize() throws Throwable {
        try {
            // A view collected while its attach count is still positive was never detached. The
            // error is logged, with the creation trace if one was recorded, and the view is
            // destroyed.
            if (mAttachCount > 0) {
                StackTraceElement[] creationTrace = mAllocations.get(System.identityHashCode(this));
                Exception e = null;
                if (creationTrace != null) {
                    e = new Exception("Created at");
                    e.setStackTrace(creationTrace);
                }
                Log.e(getClass(), "HUUUIIII! Went to GC while still in the window!",e);
                // since we went into GC while still attached, we should clean up everything
                destroy();
            }

            // Entries are removed only while tracking is on, so entries recorded before tracking
            // was switched off stay in the map.
            if (mTrackAllocations) {
                synchronized (mAllocations) {
                    mAllocations.remove(System.identityHashCode(this));
                }
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Enables or disables the tracking of where instances were created.
     *
     * @param enabled true, will record the stack trace of each allocation
     */
    public static void setTrackAllocations(boolean enabled) {
        // Applies to views created afterwards, because init records the trace at construction.
        mTrackAllocations = enabled;

    }

    /**
     * Configures the view's input style, single select to checkbox or normal style.
     */
    public void setSelectionCheckboxStyle(boolean checkboxStyle) {
        // Does nothing if the SelectionDecoration has been removed.
        SelectionDecoration sd = getDecoration(SelectionDecoration.class);
        if (sd != null) {
            sd.setCheckboxStyle(checkboxStyle);
        }
    }

    public void setDecorationsVisibility(int visibility) {
        synchronized (mDecorationFrame) {
            mDecorationFrame.setVisibility(visibility);
        }
    }

    public <T extends View> void addDecoration(T decoration) {
        // The tag stores the decoration's class, which getDecoration and removeDecoration use to
        // find it. Each decoration fills the whole frame.
        decoration.setTag(R.id.view_image2_decoration_tag, decoration.getClass());
        synchronized (mDecorationFrame) {
            mDecorationFrame.addView(decoration, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Returns the first found decoration of the given type
     */
    public <T extends View> T getDecoration(Class<T> clazz) {
        // isAssignableFrom lets a query for a base class return a subclass instance. The first
        // match in child order wins.
        synchronized (mDecorationFrame) {
            for (int i = 0; i < mDecorationFrame.getChildCount(); i++) {
                View v = mDecorationFrame.getChildAt(i);
                Class<?> tag = (Class<?>) v.getTag(R.id.view_image2_decoration_tag);
                if (clazz.isAssignableFrom(tag)) {
                    return (T) v;
                }
            }
            return null;
        }
    }

    public <T extends View> void removeDecoration(View v) {
        synchronized (mDecorationFrame) {
            mDecorationFrame.removeView(v);
        }
    }

    /**
     * Unlike getDecoration, only an exact class match counts, and only the first such decoration
     * is removed.
     */
    public <T extends View> void removeDecoration(Class<T> clazz) {
        synchronized (mDecorationFrame) {
            for (int i = 0; i < mDecorationFrame.getChildCount(); i++) {
                if (clazz == mDecorationFrame.getChildAt(i).getTag(R.id.view_image2_decoration_tag)) {
                    mDecorationFrame.removeViewAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Aync bitmap loading/test callback methods follow here
     */

    private class MyAsyncBitmapCallbacks implements AsyncBitmap.BitmapResultLifecycleCallback {

        public void onLoadStart() {
            // Drops the shown bitmap when a decode starts, so the spinner is drawn until the
            // result arrives.
            mBitmapCurrent = null;
            invalidate();
        }


        /**
         * Runs from the completion posted by setJob. The previous bitmap is recycled first. setJob
         * passes Optional.none(), so the Id check reduces to a load being current. Failed,
         * SloppyDecErr and Cancelled results go to the error path unless one cause is Interrupted
         * or Ignored, which keeps the view LOADING. Any other result must carry a bitmap.
         */
        private void doOnLoadComplete(BitmapLookAndFeel.AdvancedBitmapResult result,
                                      Optional<?> refLoadId) {

            try {
                if (mBitmapCurrent != null) {
                    mBitmapCurrent.recycle();
                }
                mBitmapCurrent = null;

                // only accept results for the image which is currently requested
                if (mImgIdCurrent != null && (!refLoadId.isPresent() || refLoadId.get().equals(mImgIdCurrent))) {

                    BitmapLookAndFeel.BitmapResultState BitmapResultState = result.getState();
                    if (BitmapResultState == BitmapLookAndFeel.BitmapResultState.Failed || BitmapResultState == BitmapLookAndFeel.BitmapResultState.SloppyDecErr
                            || BitmapResultState == BitmapLookAndFeel.BitmapResultState.Cancelled) {

                        // test for interrupted error and wait in the loading state for being scheduled again
                        for (DecErr err : result.getDecoderError()) {
                            // Errors are printed as they are checked, so an interrupted cause
                            // further down the list still leaves the earlier ones printed.
                            if (err.getCauseErr().isPresent()) {
                                Err cause = err.getCauseErr().get();
                                if (cause.getType() == AsyncErr.AsyncErrType.Interrupted || cause.getType() == AsyncErr.AsyncErrType.Ignored) {
                                    // interrupted: go back to loading and wait to be scheduled again
                                    setState(State.LOADING);
                                    return;
                                }
                            }
                            err.print();
                        }

                        // A failure without any decoder error is turned into a synthetic error
                        // naming the requested Id.
                        if (result.getDecoderError().size() < 1) {
                            String msg = "Internal error: Err is missing. Can't load photo";
                            if (mImgIdCurrent != null) {
                                msg += ": " + mImgIdCurrent;
                            }
                            setViewStateToError(DSErr.channelIoErrOther(msg));
                        } else {
                            setViewStateToError(result, mImgIdCurrent);
                        }

                    } else {

                        // The cast requires the job to have produced an AndroidBitmap.
                        IBitmap mBitmap = result.getBitmap().get();
                        // do not accept a destroyed bitmap, stay in loading
                        if (mBitmap.isDestroyed()) {
                            setState(ViewImage2.State.LOADING);
                            return;
                        }

                        mBitmapCurrent = ((AndroidBitmap) mBitmap).unwrap();
                        mImgInfo = null;

                        // Captured before switching to OK, so onDraw knows which background the
                        // fade-in starts from.
                        mLastState = mState;
                        setState(ViewImage2.State.OK);

                        mInfoBtn.setVisibility(GONE);
                        if (mBitmapCurrent != null)
                            mSrc.set(0, 0, mBitmapCurrent.getWidth(), mBitmapCurrent.getHeight());

                        // small changes between the both (bitmap and view), are no problem
                        if (mBitmapCurrent != null && (mBitmapCurrent.getWidth() != mBmpWidth || mBitmapCurrent.getHeight() != mBmpHeight)) {
                            final int xdelta = mBmpWidth - mBitmapCurrent.getWidth();
                            final int ydelta = mBmpHeight - mBitmapCurrent.getHeight();

                            // A bitmap up to 2 px smaller than expected on each side is accepted
                            // without relayout; anything larger or smaller by more needs one.
                            // Example: expected 300 by 200, got 299 by 200, deltas 1 and 0, so no
                            // layout. Got 301 by 200, xdelta is -1, so a relayout is requested.
                            if (xdelta < 0 || xdelta > 2 || ydelta < 0 || ydelta > 2) {
                                requestLayout();
                            }

                            mBmpWidth = mBitmapCurrent.getWidth();
                            mBmpHeight = mBitmapCurrent.getHeight();

                            // The rects are refreshed right away for the current measured size, so
                            // the next frame already draws correctly, even before any relayout.
                            computeDrawRects(mBmpWidth, mBmpHeight, getMeasuredWidth(), getMeasuredHeight());
                            onSetImage(ViewImage2.this, mBitmapCurrent);
                        } else {
                            onSetImage(ViewImage2.this, mBitmapCurrent);
                            invalidate(); // this does not trigger an onMeasure call since we did not request a layout
                        }
                        // The fade-in starts after the state change, so the first frame of the
                        // fade draws with the OK state.
                        startAnimSetBitmap();
                        onImageLoadingComplete(mImgIdCurrent);
                    }
                }
            } catch (Throwable t) {
                // Any failure while accepting the result ends in the error state instead of
                // escaping from the posted task.
                setViewStateToError(DSErr.auto(t));
                LoggerFactory.getLogger(MyAsyncBitmapCallbacks.class).warn("failed to process {}", t);
            }
        }

        public void onDestroy() {
        }
    }

}
