/*
 * Provides the shared lifecycle of an editor render element: a render object is prepared into
 * buffers under a preparation lock, drawn each frame, optionally backed by a high resolution
 * buffer, and finally destroyed. isPrepareNeeded and prepare record a key of the object's size,
 * emptiness, pinned scale and animation flag, and move the state from NONE or PREPARING to
 * RENDER_READY. destroy goes through the same preparation lock as prepare. render first advances
 * the animation by one frame, then takes exactly one branch (preview, empty placeholder, loading
 * placeholder, overlay, or clipped content plus a matching high resolution buffer), and afterwards
 * draws error marks, borders and decorations. Replaced high resolution buffers are freed on a
 * shared single-thread destroy executor.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import android.graphics.Color;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IRegion;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.brilaro.cewe.render.model.RBorder;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.render.renderelements.RenderFactory;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import std.concurrent.TransferableLock;
import std.datasource.DSHandle;

/**
 * Base of the editor's render elements: holds the render object, the preparation state and lock,
 * the error state, the create/swap animations, an optional high resolution buffer and the
 * observers of effect and border previews. Subclasses prepare their content in doPrepare and draw
 * it in renderClipped and renderAsOverlay; render places the canvas (in project units, the
 * engine's view matrix applied) at the element's (animated) position and rotation, draws the
 * placeholders, frames, the border (its preview while one is set) and decorations there, and the
 * prepared content in pixels of the given scale.
 */
public abstract class AbsRenderElement<RObj extends RObject> implements IRenderElement, RenderFactory.IArea {

    /**
     * Preparation state of an element.
     */
    public enum State {
        /**
         * NONE is the initial state and the state after a failed prepare; PREPARING is set only
         * when prepare cannot keep showing the old buffer; RENDER_READY follows a prepare that was
         * neither canceled nor interrupted by destroy.
         */
        NONE, PREPARING, RENDER_READY, DESTROYING, DESTROYED
    }

    /**
     * Observer of the long running computations of an element.
     */
    public interface ObserverInterface {
        enum ObservableEvent {
            EVT_START_COMPUTING_EFFECT_PREVIEW,
            EVT_FINISHED_COMPUTING_EFFECT_PREVIEW,
            EVT_START_COMPUTING_BODER_PREVIEW,
            EVT_FINISHED_COMPUTING_BORDER_PREVIEW
        }

        /**
         * notifyObservers calls this once per registered observer, passing this element.
         */
        void noteEvent(IRenderElement renderElement, ObservableEvent event);
    }

    /**
     * Scale at which the pinned (prepared) buffer is rendered.
     */
    public static class ResScalePinned {
        private final float mScale;

        public ResScalePinned(float scale) {
            mScale = scale;
        }

        public float get() {
            return mScale;
        }
    }

    /**
     * Scale at which the high resolution buffer is rendered.
     */
    public static class ResScaleHighRes {
        private final float mScale;

        public ResScaleHighRes(float scale) {
            mScale = scale;
        }

        public float get() {
            return mScale;
        }
    }

    /**
     * Largest side in pixels of a pinned buffer; larger scales need a high resolution buffer.
     */
    public static class MaxResPinned {
        private final int mMaxRes;

        public MaxResPinned(int maxRes) {
            mMaxRes = maxRes;
        }

        public int get() {
            return mMaxRes;
        }
    }

    /**
     * Largest side in pixels of a source image loaded for the high resolution buffer.
     */
    public static class MaxResHighRes {
        private final int mMaxRes;

        public MaxResHighRes(int maxRes) {
            mMaxRes = maxRes;
        }

        public int get() {
            return mMaxRes;
        }
    }

    /**
     * The high resolution buffer and the scale it was rendered at.
     */
    protected class HighRes {
        private IBitmap mBuffer;
        private float mResScale;

        /**
         * Reuses the current buffer when it is still alive and has exactly the requested size,
         * erasing it to fully transparent; otherwise it allocates a new bitmap.
         */
        public IBitmap createBuffer(int width, int height, ResScaleHighRes resScale) {
            if (mBuffer != null && !mBuffer.isDestroyed() && mBuffer.getWidth() == width && mBuffer.getHeight() == height) {
                mBuffer.eraseColor(0);
                return mBuffer;
            }
            // Clamped so that a frame which rounds to zero pixels, for example 0.3 units at scale
            // 1, still gets a 1×1 bitmap.
            return mGraphics.createBitmap(Math.max(1, width), Math.max(1, height));
        }
    }

    /**
     * Default returned by getMaxResPinned. For example, a 2000-unit wide object at scale 1 is
     * prepared at scale 1024 / 2000 = 0.512.
     */
    protected static final int DEFAULT_MAX_RES_PINNED = 1024;
    /**
     * Default returned by getMaxResHighRes.
     */
    protected static final int DEFAULT_MAX_RES_HIGH_RES = 4096;

    /**
     * Both executors are created lazily and shared by every element; being single-threaded, they
     * run their tasks one at a time in submission order.
     */
    private static ExecutorService sDrawExecutor;
    private static ExecutorService sDestroyExecutor;

    protected final IGraphics mGraphics;
    protected final ImageCache mRenderBufferCache;
    protected final DSHandle mDSHandleBase;
    /**
     * Replaced by updateRenderObject. Being volatile, the drawing and preparing threads see the
     * latest object.
     */
    private volatile RObj mObject;

    protected Integer mLastPrepareKey;
    /**
     * The key stored by the last prepare that was not canceled. A null key never equals a computed
     * key, so it forces isPrepareNeeded to return true.
     */
    private Integer mPreparedKey;
    private volatile State mState = State.NONE;
    private volatile Throwable mError;
    private volatile boolean mWarning;

    /**
     * Held for the whole of prepare and destroy. The meta lock is not used in this class beyond
     * being handed out by getPreparationMetaLock.
     */
    private final TransferableLock mPreparationLock = new TransferableLock();
    private final TransferableLock mPreparationMetaLock = new TransferableLock();
    private volatile boolean mPreparing;
    /**
     * Reset at the start of every prepare. If it is set while doPrepare runs, the key stays null
     * and the state is not set to RENDER_READY.
     */
    private volatile boolean mPreparationCanceled;
    /**
     * Threads that currently prepare this element; cancelPreparation interrupts them.
     */
    protected final Set<Thread> mPreparingThreads = new HashSet<>();

    private final HighRes mHighRes = new HighRes();
    /**
     * Starts true, so isHighResReady is false until renderHighRes has published a buffer.
     */
    private volatile boolean mHighResInvalid = true;

    private final RenderElementAnimation mAnimation = new RenderElementAnimation();
    private volatile boolean mAnimationsEnabled = true;
    private volatile boolean mCreateAnim;
    private volatile boolean mDestroyAnim;
    private volatile boolean mContentSetAnim = true;
    private volatile boolean mContentRemAnim = true;
    private volatile boolean mEnableContentAnim = true;
    private volatile boolean mAnimationRunning;
    /**
     * While set, computeAnimation keeps the animation running and passes this element to
     * computeAnimationFrame.
     */
    protected volatile ISwapElement mSwapRenderElement;
    private volatile boolean mHideEmptyPlaceholderTillAnimStops;

    private volatile boolean mVisible = true;
    private volatile boolean mExpensiveEffectsEnabled = true;
    private volatile boolean mDrawEmptyPlaceholders = true;
    private volatile boolean mDrawEmptyBorders;
    protected volatile boolean mForceHighRes;
    protected volatile boolean mForceDrawEmptyPlaceholder;
    protected volatile boolean mForceDrawLoadingPlaceholder;
    private volatile boolean mForceUpdate;
    private volatile boolean mBufferInvalidateNeeded;
    private volatile int mRenderOrder;
    private volatile UtilWDYPPM.Orientation mProjectOrientation;
    private volatile BorderSettings mBorderSettingsPreview;
    private volatile DrawOnTopMode mDrawOnTopMode = DrawOnTopMode.MODE_NONE;
    private volatile RenderMode mCurrentRenderMode;

    private final List<ObserverInterface> mObservers = new CopyOnWriteArrayList<>();

    /**
     * The element starts in NONE with no prepared key, so the first isPrepareNeeded returns true.
     */
    public AbsRenderElement(IGraphics graphics, ImageCache renderBufferCache, RObj rObj, DSHandle dsHandle) {
        mGraphics = graphics;
        mRenderBufferCache = renderBufferCache;
        mObject = rObj;
        mDSHandleBase = dsHandle;
    }

    // ------------------------------------------------------------------ executors

    /**
     * Executor of the asynchronous high resolution renderings of all elements.
     */
    protected static synchronized ExecutorService getDrawExecutor() {
        // Also recreated after shutdownDrawExecutor, so renderings submitted later still find an
        // executor.
        if (sDrawExecutor == null || sDrawExecutor.isShutdown()) {
            sDrawExecutor = Executors.newSingleThreadExecutor();
        }
        return sDrawExecutor;
    }

    /**
     * Executor that frees the buffers of destroyed elements off the drawing thread.
     */
    protected static synchronized ExecutorService getDestroyExecutor() {
        if (sDestroyExecutor == null || sDestroyExecutor.isShutdown()) {
            sDestroyExecutor = Executors.newSingleThreadExecutor();
        }
        return sDestroyExecutor;
    }

    /**
     * Stops the draw executor; a later rendering creates a new one.
     */
    public static synchronized void shutdownDrawExecutor() {
        if (sDrawExecutor != null) {
            // shutdownNow interrupts the running task and drops the queued ones.
            sDrawExecutor.shutdownNow();
            sDrawExecutor = null;
        }
    }

    // ------------------------------------------------------------------ object and geometry

    public RObj getObject() {
        return mObject;
    }

    /**
     * Takes a new state of the render object; the next isPrepareNeeded decides by the prepare key
     * whether it must be prepared again.
     */
    public void updateRenderObject(RObj rObj) {
        // The state stays RENDER_READY, so render keeps drawing the old buffer until the engine
        // prepares the element again.
        mObject = rObj;
        mBufferInvalidateNeeded = true;
        mHighResInvalid = true;
    }

    @Override
    public String getId() {
        return mObject.getId();
    }

    @Override
    public boolean isEmpty() {
        return mObject.isEmpty();
    }

    public float getLeft() {
        // While an animation runs, every geometry getter returns the interpolated value, so render
        // and the placeholders follow the animation.
        return isAnimationRunning() ? mAnimation.getLeft() : mObject.getLeft();
    }

    public float getTop() {
        return isAnimationRunning() ? mAnimation.getTop() : mObject.getTop();
    }

    public float getWidth() {
        return isAnimationRunning() ? mAnimation.getWidth() : mObject.getWidth();
    }

    public float getHeight() {
        return isAnimationRunning() ? mAnimation.getHeight() : mObject.getHeight();
    }

    public float getRotation() {
        return isAnimationRunning() ? mAnimation.getRotation() : mObject.getRotation();
    }

    /**
     * Width that render shows; subclasses that draw beyond the object's frame override it.
     */
    protected float getVisibleWidth() {
        return getWidth();
    }

    protected float getVisibleHeight() {
        return getHeight();
    }

    protected static int round(float value) {
        return Math.round(value);
    }

    protected IMatrix createMatrix() {
        return mGraphics.createMatrix();
    }

    /**
     * Rotation in degrees of the project's orientation.
     */
    protected int getPrjRot() {
        // Read once into a local, because the volatile field could change between the null check
        // and its use.
        UtilWDYPPM.Orientation orientation = mProjectOrientation;
        return orientation == null ? 0 : orientation.getRotationDegree();
    }

    /**
     * Alpha the element is drawn with now: the animated one while an animation runs.
     */
    protected int getAlpha() {
        // Clamps the animated alpha to 0..255; for example, 270.4 becomes 255 and -3 becomes 0.
        return isAnimationRunning() ? Math.max(0, Math.min(255, Math.round(mAnimation.getAlpha()))) : getTargetAlpha();
    }

    protected IPaint createPaintPlaceholderLoading() {
        IPaint paint = createPaint();
        paint.setColor(Color.GRAY);
        paint.setStyle(IPaint.Style.STROKE);
        return paint;
    }

    /**
     * Draws the frame and its diagonals, inset by half the stroke width.
     */
    protected void drawWireframe(ICanvas canvas, float scale, IPaint paint, int strokeWidth) {
        // The inset keeps the stroke inside the frame. Example: width 100, scale 2, stroke 4 gives
        // an inset of 2, so the rectangle spans 2..198.
        float inset = strokeWidth / 2f;
        float w = getWidth() * scale - inset;
        float h = getHeight() * scale - inset;
        canvas.drawRect(inset, inset, w, h, paint);
        canvas.drawLine(inset, inset, w, h, paint);
        canvas.drawLine(w, inset, inset, h, paint);
    }

    protected IPaint createPaint() {
        IPaint paint = mGraphics.createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    @Override
    public float getPreviewAspectRatio() {
        // Returns 1 for a zero height to avoid dividing by zero; a 300×200 object gives 1.5.
        return mObject.getHeight() == 0 ? 1 : mObject.getWidth() / mObject.getHeight();
    }

    @Override
    public void addClipRect(ICanvas canvas, IRegion.Op op) {
        canvas.save();
        // Uses the object's own geometry, not the animated values, and rotates about the frame's
        // centre.
        canvas.rotate(mObject.getRotation(), mObject.getLeft() + mObject.getWidth() / 2, mObject.getTop() + mObject.getHeight() / 2);
        canvas.clipRect(mObject.getLeft(), mObject.getTop(), mObject.getLeft() + mObject.getWidth(), mObject.getTop() + mObject.getHeight(), op);
        canvas.restore();
    }

    @Override
    public void updateEntangledAreas() {
    }

    @Override
    public void setProjectOrientation(UtilWDYPPM.Orientation orientation) {
        mProjectOrientation = orientation;
    }

    public UtilWDYPPM.Orientation getProjectOrientation() {
        return mProjectOrientation;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public boolean getExpensiveEffectsEnabled() {
        return mExpensiveEffectsEnabled;
    }

    @Override
    public void setExpensiveEffectsEnabled(boolean isExpensiveEffectsEnabled) {
        mExpensiveEffectsEnabled = isExpensiveEffectsEnabled;
    }

    @Override
    public int getRenderOrder() {
        return mRenderOrder;
    }

    @Override
    public void setRenderOrder(int renderOrder) {
        mRenderOrder = renderOrder;
    }

    @Override
    public boolean isRenderBufferTransparent() {
        // The base class always reports a transparent buffer.
        return true;
    }

    @Override
    public void setDrawingOnTop(DrawOnTopMode drawOnTopMode) {
        mDrawOnTopMode = drawOnTopMode;
    }

    public DrawOnTopMode getDrawingOnTop() {
        return mDrawOnTopMode;
    }

    @Override
    public void setDrawEmptyPlaceholders(boolean isDrawEmptyPlaceholders) {
        mDrawEmptyPlaceholders = isDrawEmptyPlaceholders;
    }

    public boolean isDrawEmptyPlaceholders() {
        // The forced flag shows the empty placeholder even when the setting is off.
        return mDrawEmptyPlaceholders || mForceDrawEmptyPlaceholder;
    }

    @Override
    public void setDrawEmptyBorders(boolean isDrawEmptyBorders) {
        mDrawEmptyBorders = isDrawEmptyBorders;
    }

    public boolean isDrawEmptyBorders() {
        return mDrawEmptyBorders;
    }

    @Override
    public void setForceHighRes(boolean isForceHighRes) {
        mForceHighRes = isForceHighRes;
    }

    @Override
    public void setForceDrawEmptyPlaceholder(boolean isForceDrawEmptyPlaceholder) {
        mForceDrawEmptyPlaceholder = isForceDrawEmptyPlaceholder;
    }

    @Override
    public void setForceDrawLoadingPlaceholder(boolean isForceDrawLoadingPlaceholder) {
        mForceDrawLoadingPlaceholder = isForceDrawLoadingPlaceholder;
    }

    @Override
    public boolean isForceDrawLoadingPlaceholder() {
        return mForceDrawLoadingPlaceholder;
    }

    @Override
    public void setBorderSettingsPreview(BorderSettings borderSettings) {
        mBorderSettingsPreview = borderSettings;
        // A border preview changes what is drawn, so the engine is told the buffer must be
        // invalidated.
        mBufferInvalidateNeeded = true;
    }

    public BorderSettings getBorderSettingsPreview() {
        return mBorderSettingsPreview;
    }

    /**
     * The next preparation ignores the caches and the prepare key.
     */
    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void setEnableContentAnim(boolean enableContentAnim) {
        mEnableContentAnim = enableContentAnim;
    }

    // ------------------------------------------------------------------ observers

    public void addObserver(ObserverInterface observer) {
        // A duplicate observer is ignored. The copy-on-write list lets notifyObservers iterate
        // while observers are added or removed.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(ObserverInterface observer) {
        mObservers.remove(observer);
    }

    protected void notifyObservers(ObserverInterface.ObservableEvent event) {
        for (ObserverInterface observer : mObservers) {
            observer.noteEvent(this, event);
        }
    }

    // ------------------------------------------------------------------ state and errors

    public State getState() {
        return mState;
    }

    @Override
    public Throwable getError() {
        return mError;
    }

    @Override
    public void setToError() {
        // Keeps an error that is already stored rather than replacing it with this generic one.
        if (mError == null) {
            mError = new Exception("render element " + getId() + " set to error");
        }
    }

    protected void setError(Throwable error) {
        mError = error;
    }

    @Override
    public boolean isError() {
        return mError != null;
    }

    @Override
    public void setToWarning() {
        mWarning = true;
    }

    @Override
    public boolean isWarning() {
        return mWarning;
    }

    @Override
    public void resetErrorAndWarning() {
        mError = null;
        mWarning = false;
    }

    @Override
    public boolean isDestroyed() {
        return mState == State.DESTROYED;
    }

    @Override
    public boolean isDestroyingOrDestroyed() {
        return mState == State.DESTROYING || mState == State.DESTROYED;
    }

    @Override
    public void destroy() {
        // A second call to destroy returns at once.
        if (isDestroyingOrDestroyed()) {
            return;
        }
        // DESTROYING is set before the lock is taken, so a prepare that is waiting for the lock
        // finds the element destroying and returns without work.
        mState = State.DESTROYING;
        lockPreparation();
        try {
            doDestroy();
        } finally {
            // In finally, so the element ends up DESTROYED and the lock is released even if
            // doDestroy throws.
            mState = State.DESTROYED;
            unlockPreparation();
        }
    }

    /**
     * Frees the element's buffers; subclasses free theirs and call super.
     */
    protected void doDestroy() {
        final IBitmap highRes = mHighRes.mBuffer;
        // The reference is cleared before the bitmap is freed off-thread, so a later render no
        // longer reads it from mHighRes.
        mHighRes.mBuffer = null;
        mObservers.clear();
        if (highRes != null) {
            getDestroyExecutor().execute(highRes::destroy);
        }
    }

    // ------------------------------------------------------------------ preparation

    @Override
    public boolean isPreparing() {
        return mPreparing;
    }

    @Override
    public TransferableLock getPreparationMetaLock() {
        return mPreparationMetaLock;
    }

    @Override
    public void lockPreparation() {
        mPreparationLock.lock();
    }

    @Override
    public void unlockPreparation() {
        mPreparationLock.unlock();
    }

    @Override
    public boolean tryLockPreparation() {
        return mPreparationLock.tryLock();
    }

    @Override
    public void lockPreparationInterruptibly() throws InterruptedException {
        mPreparationLock.lockInterruptibly();
    }

    /**
     * Marks a running preparation as canceled; returns true if one was running.
     */
    @Override
    public boolean cancelPreparation() {
        // Setting the flag to the running state means a cancel while nothing is running clears the
        // flag. All registered threads are interrupted, including any prepare that is still
        // waiting for the lock.
        boolean running = mPreparing;
        mPreparationCanceled = running;
        synchronized (mPreparingThreads) {
            for (Thread thread : mPreparingThreads) {
                thread.interrupt();
            }
        }
        return running;
    }

    protected boolean isPreparationCanceled() {
        return mPreparationCanceled;
    }

    /**
     * Key of everything the prepared buffer depends on; a changed key makes isPrepareNeeded true.
     */
    protected Integer getPrepareKey(boolean animationRunning, float resScale) {
        // Position and rotation are left out, so moving or rotating an element does not require a
        // new prepare; getRenderKey covers those.
        return Objects.hash(mObject.getWidth(), mObject.getHeight(), mObject.isEmpty(), resScale, animationRunning);
    }

    /**
     * Key of what the drawing depends on beyond the prepared buffer.
     */
    protected int getRenderKey() {
        return Objects.hash(mObject.getLeft(), mObject.getTop(), mObject.getRotation());
    }

    /**
     * Example: a 2000×1500 object at scale 1 has a largest side of 2000 > 1024, giving 0.512; at
     * scale 0.4 it gives 800 ≤ 1024, so 0.4 is kept. The maxSide > 0 test keeps a zero-size object
     * from dividing by zero.
     */
    protected ResScalePinned getResScalePinned(float scale) {
        // The pinned buffer is capped at the maximum resolution; the high resolution buffer covers
        // larger scales.
        float maxSide = Math.max(mObject.getWidth(), mObject.getHeight());
        int maxRes = getMaxResPinned().get();
        if (maxSide * scale > maxRes && maxSide > 0) {
            return new ResScalePinned(maxRes / maxSide);
        }
        return new ResScalePinned(scale);
    }

    protected MaxResPinned getMaxResPinned() {
        return new MaxResPinned(DEFAULT_MAX_RES_PINNED);
    }

    /**
     * An empty element has nothing to prepare (its placeholder is drawn as it is); a subclass that
     * prepares something for its empty state (an image frame's masked placeholder) says when.
     */
    protected boolean needsEmptyPrepare(float resScale) {
        return false;
    }

    /**
     * True if a prepare of an already prepared element may keep showing the old buffer until the
     * new one is ready.
     */
    protected boolean shouldDoPrepareAsUpdate() {
        return true;
    }

    protected boolean isBufferingNeeded() {
        return true;
    }

    protected boolean isBufferInvalidationAsynchronousSpecific() {
        return true;
    }

    @Override
    public boolean isBufferInvalidateNeeded() {
        return mBufferInvalidateNeeded;
    }

    @Override
    public void invalidateBuffer(float resScale) throws Exception {
        // The flag is cleared before preparing, so a change made during the prepare raises it
        // again. Nulling the key leaves a prepare needed if this one ends early.
        mBufferInvalidateNeeded = false;
        mHighResInvalid = true;
        mPreparedKey = null;
        prepare(resScale, true);
    }

    @Override
    public boolean isPrepareNeeded(float resScale) {
        // The checks run in order: a destroying element never needs a prepare; a forced or
        // not-ready element always does; an empty element asks the subclass; otherwise the keys
        // are compared.
        if (isDestroyingOrDestroyed()) {
            return false;
        }
        if (mForceUpdate || mState != State.RENDER_READY) {
            return true;
        }
        if (isEmpty()) {
            return needsEmptyPrepare(resScale);
        }
        // Example: a 500-unit object zoomed from scale 0.4 to 0.6 changes the pinned scale and so
        // the key. At scales 3 and 4 both cap to 2.048, so the key stays the same and the high
        // resolution buffer covers the difference.
        return !Objects.equals(mPreparedKey, getPrepareKey(isAnimationRunning(), getResScalePinned(resScale).get()));
    }

    @Override
    public void prepare(float resScale, boolean isAuthoritative) throws Exception {
        if (isDestroyingOrDestroyed()) {
            return;
        }
        // The thread is registered before it locks, so cancelPreparation can interrupt a prepare
        // that is still waiting.
        synchronized (mPreparingThreads) {
            mPreparingThreads.add(Thread.currentThread());
        }
        lockPreparation();
        try {
            mPreparing = true;
            // Clears any cancel made before this prepare got the lock.
            mPreparationCanceled = false;
            if (isDestroyingOrDestroyed()) {
                return;
            }
            // an empty element has no content to keep showing (and no file to compare)
            if (mState != State.RENDER_READY || isEmpty() || !shouldDoPrepareAsUpdate()) {
                // render draws the loading placeholder while the state is PREPARING. Otherwise the
                // state stays RENDER_READY and the old content keeps being drawn during the
                // update.
                mState = State.PREPARING;
            }
            ResScalePinned pinned = getResScalePinned(resScale);
            boolean useCache = !mForceUpdate && isBufferingNeeded();
            // mForceUpdate acts once: it disables the cache for this doPrepare and is then
            // cleared.
            mForceUpdate = false;
            doPrepare(pinned, useCache);
            // A canceled prepare stores no key, so the next isPrepareNeeded returns true.
            mPreparedKey = mPreparationCanceled ? null : getPrepareKey(isAnimationRunning(), pinned.get());
            mHighResInvalid = true;
            if (!isDestroyingOrDestroyed() && !mPreparationCanceled) {
                mState = State.RENDER_READY;
            }
        } catch (Throwable t) {
            if (!isDestroyingOrDestroyed()) {
                mState = State.NONE;
            }
            throw t;
        } finally {
            mPreparing = false;
            unlockPreparation();
            synchronized (mPreparingThreads) {
                mPreparingThreads.remove(Thread.currentThread());
            }
        }
    }

    /**
     * Fills the element's prepared buffer at the given scale.
     */
    protected void doPrepare(ResScalePinned resScale, boolean useCache) throws Exception {
    }

    // ------------------------------------------------------------------ high resolution

    @Override
    public boolean isHighResNeeded(float resScale) {
        // An empty or destroying element never needs a high resolution buffer, even when one is
        // forced.
        if (isEmpty() || isDestroyingOrDestroyed()) {
            return false;
        }
        return mForceHighRes || isHighResNeededSpecific(new ResScaleHighRes(resScale));
    }

    protected MaxResHighRes getMaxResHighRes() {
        return new MaxResHighRes(DEFAULT_MAX_RES_HIGH_RES);
    }

    /**
     * Drops the high resolution buffer; the next rendering needs a new one.
     */
    public void clearHighRes() {
        IBitmap old;
        // The buffer is swapped under the HighRes monitor; the old bitmap is freed outside it, on
        // the destroy executor.
        synchronized (mHighRes) {
            old = mHighRes.mBuffer;
            mHighRes.mBuffer = null;
            mHighResInvalid = true;
        }
        if (old != null) {
            getDestroyExecutor().execute(old::destroy);
        }
    }

    protected boolean isHighResNeededSpecific(ResScaleHighRes resScale) {
        // Uses the animated size. Example: a 500-unit side at scale 3 gives 1500 > 1024, so true;
        // at scale 2 it gives 1000, so false.
        return Math.max(getWidth(), getHeight()) * resScale.get() > getMaxResPinned().get();
    }

    @Override
    public boolean isHighResReady(float resScale) {
        IBitmap buffer = mHighRes.mBuffer;
        // The scale must match exactly, so a buffer rendered at 2.0 is not used at 2.5.
        return buffer != null && !mHighResInvalid && mHighRes.mResScale == resScale;
    }

    protected IBitmap createHighResBuffer(HighRes highRes, ResScaleHighRes resScale) {
        // Example: a 500×300 element at scale 3 gets a 1500×900 buffer.
        return highRes.createBuffer(round(getWidth() * resScale.get()), round(getHeight() * resScale.get()), resScale);
    }

    @Override
    public void renderHighRes(float invalidateCacheResScale) throws Exception {
        ResScaleHighRes resScale = new ResScaleHighRes(invalidateCacheResScale);
        IBitmap buffer = createHighResBuffer(mHighRes, resScale);
        // The rendering happens outside the monitor; only the publication of the new buffer is
        // synchronized.
        renderHighResSpecific(mGraphics.createCanvas(buffer), resScale);
        IBitmap old;
        synchronized (mHighRes) {
            old = mHighRes.mBuffer;
            mHighRes.mBuffer = buffer;
            mHighRes.mResScale = invalidateCacheResScale;
            mHighResInvalid = false;
        }
        // A reused buffer is the same object as the old one and so must not be freed.
        if (old != null && old != buffer) {
            getDestroyExecutor().execute(old::destroy);
        }
    }

    /**
     * Renders the content in full resolution into the canvas of the high resolution buffer.
     */
    protected void renderHighResSpecific(ICanvas canvas, ResScaleHighRes resScale) throws Exception {
        // Renders fully opaque, in pixels of the high resolution scale.
        renderClipped(canvas, resScale.get(), 255);
    }

    protected void renderClippedHighResBitmap(ICanvas canvas, float resScale, IBitmap bitmapHighRes, IPaint bitmapPaint) {
        // Drawn at the origin because the buffer covers the element's frame at the same pixel
        // scale that render sets up.
        canvas.drawBitmap(bitmapHighRes, 0f, 0f, bitmapPaint);
    }

    // ------------------------------------------------------------------ rendering

    protected void setCurrentRenderMode(RenderMode renderMode) {
        mCurrentRenderMode = renderMode;
    }

    protected RenderMode getCurrentRenderMode() {
        return mCurrentRenderMode;
    }

    protected int getTargetAlpha() {
        return 255;
    }

    @Override
    public boolean render(ICanvas canvas, float resScale, RenderMode renderMode) throws Exception {
        // A hidden or destroying element draws nothing and reports no running animation.
        if (!mVisible || isDestroyingOrDestroyed()) {
            return false;
        }
        setCurrentRenderMode(renderMode);
        // Advanced before positioning, so getLeft and the other geometry getters return this
        // frame's values.
        boolean animating = computeAnimation();
        canvas.save();
        try {
            // Moves the origin to the element's corner and rotates about its centre in local
            // units.
            canvas.translate(getLeft(), getTop());
            canvas.rotate(getRotation(), getWidth() / 2, getHeight() / 2);
            if (renderMode == RenderMode.PREVIEW) {
                inPixels(canvas, resScale);
                canvas.clipRect(0, 0, getWidth() * resScale, getHeight() * resScale);
                // The clip and preview sizes are in pixels because inPixels has scaled the canvas.
                renderPreview(canvas, getWidth() * resScale, getHeight() * resScale, false);
                canvas.restore();
            } else if (isEmpty() || mForceDrawEmptyPlaceholder) { // also once its placeholder is prepared
                // The empty placeholder stays hidden while an animation runs, if
                // disableShowEmptyPlaceholderTillAnimStops was called.
                if (isDrawEmptyPlaceholders() && !(animating && mHideEmptyPlaceholderTillAnimStops)) {
                    drawPlaceholderEmpty(canvas, resScale, getWidth(), getHeight());
                }
            } else if (mState != State.RENDER_READY || mForceDrawLoadingPlaceholder) {
                drawPlaceholderLoading(canvas, resScale);
            } else if (renderMode == RenderMode.RENDER_AS_OVERLAY) {
                inPixels(canvas, resScale);
                renderAsOverlay(canvas, resScale);
                canvas.restore();
            } else {
                int alpha = animating ? Math.round(mAnimation.getAlpha()) : getTargetAlpha();
                inPixels(canvas, resScale);
                canvas.clipRect(0, 0, getWidth() * resScale, getHeight() * resScale);
                renderClipped(canvas, resScale, alpha);
                IBitmap highRes = mHighRes.mBuffer;
                // The high resolution buffer is drawn over the pinned content only when no
                // animation runs and it was rendered at exactly this scale. The local copy
                // protects against a concurrent clearHighRes.
                if (!animating && highRes != null && !mHighResInvalid && mHighRes.mResScale == resScale) {
                    renderClippedHighResBitmap(canvas, resScale, highRes, null);
                }
                canvas.restore();
            }
            if (isError()) {
                drawPlaceholderError(canvas, resScale);
            }
            if (isEmpty() && isDrawEmptyBorders()) {
                drawBorder(canvas, resScale);
            }
            // A border preview takes precedence over the object's own border. Only color-stroke
            // borders are drawn here.
            BorderSettings border = mBorderSettingsPreview != null ? mBorderSettingsPreview
                    : mObject instanceof RBorder ? ((RBorder) mObject).getBorderSettings() : null;
            if (border instanceof BorderColorStroke.BorderSettingsColorStroke) {
                RenderFactory.renderBorderColorStroke(canvas, this, (BorderColorStroke.BorderSettingsColorStroke) border, 1f);
            }
            renderDecorations(canvas, resScale);
        } finally {
            canvas.restore();
        }
        // The caller learns whether the animation is still running and needs another frame.
        return animating;
    }

    /**
     * Saves the canvas and scales it from project units to pixels of the given scale, in which the
     * prepared buffers are drawn; the caller restores it.
     */
    private static void inPixels(ICanvas canvas, float resScale) {
        canvas.save();
        // Example: at resScale 2, a buffer pixel drawn at x = 200 lands at 100 project units.
        canvas.scale(1 / resScale, 1 / resScale);
    }

    /**
     * Draws the prepared content into a preview of the given size.
     */
    @Override
    public void renderPreview(ICanvas canvas, float previewWidth, float previewHeight, boolean fitOutside) {
        // Example: a 400×200 object in a 100×100 preview gives sx = 0.25 and sy = 0.5; fitting
        // inside takes 0.25 and fitting outside takes 0.5. The minimum of 1 guards against zero or
        // tiny sizes.
        float sx = previewWidth / Math.max(1f, mObject.getWidth());
        float sy = previewHeight / Math.max(1f, mObject.getHeight());
        float scale = fitOutside ? Math.max(sx, sy) : Math.min(sx, sy);
        try {
            renderClipped(canvas, scale, 255);
        } catch (Exception e) {
            // A failure is stored as the element's error rather than thrown to the preview's
            // caller.
            setError(e);
        }
    }

    protected abstract void renderAsOverlay(ICanvas canvas, float resScale) throws Exception;

    protected abstract void renderClipped(ICanvas canvas, float resScale, int dstAlpha) throws Exception;

    protected void renderDecorations(ICanvas canvas, float scale) {
    }

    /**
     * Fills the frame of an empty element with a light grey placeholder.
     */
    protected void drawPlaceholderEmpty(ICanvas canvas, float scale, float width, float height) {
        IPaint paint = createPaint();
        paint.setColor(Color.argb(255, 0xE0, 0xE0, 0xE0));
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * Shows that the element is still being prepared; returns true if something was drawn.
     */
    protected boolean drawPlaceholderLoading(ICanvas canvas, float scale) {
        IPaint paint = createPaint();
        paint.setColor(Color.argb(255, 0xC8, 0xC8, 0xC8));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        return true;
    }

    /**
     * Marks a failed element with a red frame.
     */
    protected void drawPlaceholderError(ICanvas canvas, float scale) {
        IPaint paint = createPaint();
        paint.setColor(Color.RED);
        // The canvas is in project units, so 2 / scale gives a 2-pixel stroke; at scale 4 that is
        // 0.5 units.
        paint.setStrokeWidth(2 / scale);
        float w = getWidth();
        float h = getHeight();
        canvas.drawLine(0, 0, w, 0, paint);
        canvas.drawLine(w, 0, w, h, paint);
        canvas.drawLine(w, h, 0, h, paint);
        canvas.drawLine(0, h, 0, 0, paint);
    }

    /**
     * Draws the frame of an empty element.
     */
    protected void drawBorder(ICanvas canvas, float scale) {
        IPaint paint = createPaint();
        paint.setColor(Color.GRAY);
        // 1 / scale gives a 1-pixel line at any zoom.
        paint.setStrokeWidth(1 / scale);
        float w = getWidth();
        float h = getHeight();
        canvas.drawLine(0, 0, w, 0, paint);
        canvas.drawLine(w, 0, w, h, paint);
        canvas.drawLine(w, h, 0, h, paint);
        canvas.drawLine(0, h, 0, 0, paint);
    }

    // ------------------------------------------------------------------ animations

    protected RenderElementAnimation getAnimation() {
        return mAnimation;
    }

    public boolean isAnimationsEnabled() {
        return mAnimationsEnabled;
    }

    @Override
    public void setAnimationsEnabled(boolean animationsEnabled) {
        mAnimationsEnabled = animationsEnabled;
    }

    public boolean isAnimationRunning() {
        return mAnimationRunning;
    }

    public boolean hasRefinementAnimation() {
        return false;
    }

    /**
     * Until the running animation stops, an empty element shows no placeholder.
     */
    public void disableShowEmptyPlaceholderTillAnimStops() {
        mHideEmptyPlaceholderTillAnimStops = true;
    }

    @Override
    public void enableCreateAnim() {
        mCreateAnim = true;
    }

    @Override
    public void enableDestroyAnim() {
        mDestroyAnim = true;
    }

    @Override
    public void disableContentSetAnim() {
        mContentSetAnim = false;
    }

    @Override
    public void disableContentRemAnim() {
        mContentRemAnim = false;
    }

    @Override
    public void resetAnimations() {
        // Sets the animated values to the object's current state, so the next frame starts from
        // where the object is.
        mAnimation.set(mObject.getLeft(), mObject.getTop(), mObject.getWidth(), mObject.getHeight(), mObject.getRotation());
    }

    /**
     * Advances the animation toward the object's state (or from the swap element) by one frame;
     * returns true while it runs.
     */
    private boolean computeAnimation() {
        if (!mAnimationsEnabled) {
            mAnimationRunning = false;
            return false;
        }
        ISwapElement swap = mSwapRenderElement;
        // Nothing to animate: the animation is not running, there is no swap element and no create
        // animation is pending.
        if (!mAnimationRunning && swap == null && !mCreateAnim) {
            return false;
        }
        if (mCreateAnim) {
            mCreateAnim = false;
            resetAnimations(); // the subclass's start state (an image's inner matrix)
            // The create animation grows from a zero-size point at the centre and alpha 0.
            // Example: an object at 100,50 of size 200×100 starts at 200,100 with size 0×0.
            mAnimation.set(mObject.getLeft() + mObject.getWidth() / 2, mObject.getTop() + mObject.getHeight() / 2, 0, 0, mObject.getRotation());
            mAnimation.setAlpha(0);
        }
        // asked first: a change found starts the animation's clock, from which the frame's step is measured
        mAnimationRunning = swap != null || !hasAnimationStopped(mAnimation, null);
        computeAnimationFrame(mAnimation, swap);
        if (!mAnimationRunning) {
            // The hidden empty placeholder reappears once the animation stops.
            mHideEmptyPlaceholderTillAnimStops = false;
        }
        return mAnimationRunning;
    }

    protected void computeAnimationFrame(RenderElementAnimation anim, ISwapElement swapElement) {
        anim.computeFrame(mObject.getLeft(), mObject.getTop(), mObject.getWidth(), mObject.getHeight(), mObject.getRotation(), getTargetAlpha(), null);
    }

    protected boolean hasAnimationStopped(RenderElementAnimation anim, ISwapElement swapElement) {
        return anim.hasStopped(mObject.getLeft(), mObject.getTop(), mObject.getWidth(), mObject.getHeight(), mObject.getRotation(), getTargetAlpha(), null);
    }

    // ------------------------------------------------------------------ swapping

    @Override
    public void setSwapRenderElement(ISwapElement swapRenderElement) {
        mSwapRenderElement = swapRenderElement;
        // The swap element is stored in every case, but only starts an animation when animations
        // are enabled.
        if (swapRenderElement != null && mAnimationsEnabled) {
            onSetSwapRenderElement(swapRenderElement);
            mAnimationRunning = true;
        }
    }

    protected void onSetSwapRenderElement(ISwapElement swapRenderElement) {
    }

    @Override
    public ISwapElement getSwapRenderElement() {
        return mSwapRenderElement;
    }

    protected boolean hasSwapElement() {
        return mSwapRenderElement != null;
    }

    @Override
    public void clearSwapRenderElement() {
        // Does not stop a running animation; the next computeAnimation decides through
        // hasAnimationStopped.
        mSwapRenderElement = null;
    }
}
