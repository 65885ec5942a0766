/*
 * A Drawable shows a Print rendered into a bitmap off the main thread. Subclasses supply
 * createRenderBitmap to produce the image and drawRenderBitmap to paint it. Each draw takes the
 * bounds as the wanted size and starts an asynchronous render when neither the last finished
 * RenderState nor any pending one fits the current print and size, and it paints only once a
 * bitmap exists. Pending requests sit in a concurrent set, and mIsRenderDone is signaled each time
 * that set becomes empty. An IOException during rendering swaps in a greyed preview and keeps the
 * error on the state, while setPrint and destroy interrupt the worker and clear everything.
 */
package de.brilaro.cewe.applib.print.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IMatrix;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.utils.graphics.UtilRect;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrint;
import de.brilaro.cewe.prints.util.UtilPrintProduction;
import de.brilaro.cewe.prints.util.UtilWdgBitmap;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.math.Vec2f;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jetty.util.ConcurrentHashSet;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public abstract class AbsPrintDrawable extends Drawable
{
    protected AndroidGraphics     mGraphics              = AndroidGraphics.getInstance();
    private   Vec2f               mSize                  = new Vec2f();
    private   AtomicReference<Bitmap>      mBitmap          = new AtomicReference<>();
    private   int
                                  mAlpha                 = 255;
    /**
     * Render threads are grouped under the group of the thread that creates the drawable.
     */
    private   ThreadGroup                  mThreads       = new ThreadGroup(Thread.currentThread().getThreadGroup(), "render print");
    private   TriggerCondition             mIsRenderDone  = new TriggerCondition(main::runNow);
    private   AtomicReference<RenderState> mRenderedState = new AtomicReference<>();
    /**
     * This set holds render requests that have been issued but not finished. The done condition is
     * signaled only when it empties, so done means the last outstanding request ended, not that it
     * succeeded.
     */
    private   ConcurrentHashSet<RenderState> mPendingRenderStates = new ConcurrentHashSet<>();
    private   Print                                                mPrint;
    protected ImagePreview                                         mImagePreview;
    private   DataSourcePool                                       mDsp;
    private   Thread                                               mRenderThread;
    protected Context                                              mContext;
    protected CWResources                                          mCwResources;

    public AbsPrintDrawable(Context context)
    {
        mContext = context;

        mCwResources = UIController.getInstance(context).getCEWE().getModule(CWMResources.class).getFactory();
    }

    public Throwable getError()
    {
        return isError() ? mRenderedState.get().getError() : null;
    }

    public boolean isError()
    {
        // Error requires a finished render whose recorded state carries an error.
        return mIsRenderDone.isSignaled() && mRenderedState.get() != null && mRenderedState.get().getError() != null;
    }

    public boolean isRendered()
    {
        return mIsRenderDone.isSignaled() && mBitmap.get() != null;
    }

    public boolean isCanceled()
    {
        // Canceled means the done condition is signaled but no state was recorded. This happens
        // when render rejects an invalid state and no other request is pending.
        return mIsRenderDone.isSignaled() && mRenderedState.get() == null;
    }

    /**
     * signals when the asynchronous rendering has been done. This does not mean it has been completely successful,
     * because only the instance that has been rendered
     * the last time must be successful (there may be many render requests because of resizing or update calls)
     *
     * @return the condition
     */
    public TriggerCondition isRenderDone()
    {
        return mIsRenderDone;
    }

    public void setPrint(DataSourcePool dsp, Print print, ImagePreview imagePreview)
    {
        // if an error occurred before, the print reattach must trigger a rerendering
        if (mPrint != print || isError())
        {
            // Clearing first drops the old bitmap and state. The invalidation then makes draw
            // start a render for the new print.
            destroy();
            mDsp = dsp;
            mPrint = print;
            mImagePreview = imagePreview;
            invalidateSelf();
        }
    }

    public Print getPrint()
    {
        return mPrint;
    }

    protected synchronized void setSizeInternal(float width, float height)
    {
        // A new Vec2f replaces the old one instead of being mutated, so a RenderState that holds
        // the previous size is unaffected.
        mSize = new Vec2f(width, height);
    }

    public void setSize(final float width, final float height)
    {
        setSizeInternal(width, height);
        invalidateSelf();
    }

    public Vec2f getSize()
    {
        return mSize;
    }

    protected synchronized RenderState createRenderState()
    {
        return new RenderState(mSize, mPrint);
    }

    protected synchronized boolean isValidRenderState(RenderState state)
    {
        // A state is valid when the article is valid, the state was rendered at least as large as
        // the current size, and it used the same print resource. For example, a state rendered at
        // 400 by 300 still serves 200 by 150, but 500 by 300 needs a new render.
        return UtilPrint.isValidArticle(mCwResources, mPrint) &&
               state != null && state.containsSize(mSize) && state.matchesResource(mPrint);
    }

    protected boolean isValidRenderState()
    {
        return isValidRenderState(mRenderedState.get());
    }

    protected boolean anyValidPendingRenderState()
    {
        // Pending states are checked too, so draw does not start a duplicate render while a
        // suitable one is still running.
        return Collections.any(mPendingRenderStates, this::isValidRenderState);
    }

    private synchronized void swapBitmap(Bitmap bmp)
    {
        mBitmap.getAndSet(bmp);
    }

    protected void render(RenderState rs) throws InterruptedException, IOException
    {
        boolean invalidateSelf = false;
        try
        {
            // Re-adding a state that renderAsync already added is a no-op for a set. It still
            // registers a direct caller of render.
            mPendingRenderStates.add(rs);

            if (!isValidRenderState(rs))
            {
                // An invalid state is treated as a cancellation, and the recorded state stays as
                // it was.
                throw new InterruptedException("invalid render state. cancel rendering...");
            }
            // The bitmap is swapped in under the lock before the state is recorded, so the state
            // never points ahead of the image.
            swapBitmap(((AndroidBitmap) Interrupt.checked(() -> createRenderBitmap(mDsp, mPrint, rs.getSize()))).unwrap());
            mRenderedState.set(rs);

        }
        catch (InterruptedException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            // Fallback path: a greyed preview replaces the bitmap when one can be made. The stored
            // error is the exception's cause when present, otherwise the exception itself, and the
            // exception is still rethrown.
            Bitmap preview = createPreviewBitmap(rs.getSize());
            if (preview != null)
            {
                invalidateSelf = true;
                swapBitmap(preview);
            }
            rs.setError(Arrays.firstNonNull(e.getCause(), e));
            mRenderedState.set(rs);
            throw e;
        }
        finally
        {
            // Every request leaves the pending set here whatever the outcome, which is what lets
            // the done signal fire.
            mPendingRenderStates.remove(rs);

            if (mPendingRenderStates.isEmpty())
            {
                mIsRenderDone.signal();
            }

            if (invalidateSelf)
            {
                // Invalidation is posted to the main thread because render runs on a worker.
                main.run(this::invalidateSelf);
            }
        }

        // Only the success path reaches this line.
        main.run(this::invalidateSelf);
    }

    private TriggerCondition renderAsync()
    {
        // The state is snapshotted and marked pending before the thread starts, so a draw in
        // between already sees a pending request.
        final RenderState rs = createRenderState();
        mPendingRenderStates.add(rs);

        Thread oldThread = mRenderThread;
        mRenderThread = ThreadUtils.switchThread(mThreads, oldThread, () ->
        {
            try
            {
                render(rs);
            }
            catch (InterruptedException | IOException e)
            {
                // render errors are kept in the render state
            }
        });

        // When switchThread hands back the previous thread, every other pending state is dropped.
        // Only this request then counts toward the done signal.
        if (oldThread == mRenderThread)
        {
            mPendingRenderStates.retainAll(java.util.Collections.singleton(rs));
        }

        return mIsRenderDone;
    }

    public TriggerCondition renderAsync(final float width, final float height)
    {
        // Unlike setSize, this method does not invalidate. It starts the render directly and
        // returns the condition to wait on.
        setSizeInternal(width, height);

        return renderAsync();
    }

    protected Bitmap createPreviewBitmap(Vec2f destSize)
    {
        try
        {
            ImagePreview imagePreview = mImagePreview;
            if (imagePreview == null)
            {
                // Without a preview the caller keeps whatever bitmap it had.
                return null;
            }

            // the preview is greyed out to mark the failed rendering
            IBitmap bmpIp = imagePreview.decode(AndroidGraphics.getInstance());
            // The preview is mapped into destSize with the print production matrix, and then a
            // grey colour is painted over the whole canvas.
            IMatrix matrix = UtilPrintProduction.getPrintProductionMatrix(AndroidGraphics.getInstance(), AbsApplicationCewe.getCeweResourcesInMain(mContext), mPrint, new Vec2f(bmpIp.getWidth(), bmpIp.getHeight()), destSize);
            Bitmap bmp;
            try
            {
                bmp = ((AndroidBitmap) UtilWdgBitmap.createTransformedBitmap(destSize, matrix, bmpIp)).unwrap();
                Canvas canvas = new Canvas(bmp);

                canvas.drawColor(mContext.getResources().getColor(R.color.print_preview_error_greyout));
            }
            finally
            {
                // The decoded source bitmap is destroyed whether or not the transform succeeds.
                bmpIp.destroy();
            }

            return bmp;
        }
        catch (Throwable throwable)
        {
        }

        // Any failure while building the preview gives null, so the original IOException in render
        // still propagates unchanged.
        return null;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (mPrint == null)
        {
            return;
        }

        // The current bounds become the requested size on every draw. Growing the view therefore
        // invalidates a smaller render, while shrinking it does not.
        setSizeInternal(getBounds().width(), getBounds().height());

        if (!isValidRenderState() && !anyValidPendingRenderState())
        {
            renderAsync();
        }

        // we need to safe guard the state
        Bitmap bmp;

        // Holding the lock keeps swapBitmap and destroy, which take the same lock, from clearing
        // the bitmap between the check and the paint.
        synchronized (this)
        {
            if (!isRendered())
            {
                return;
            }

            bmp = mBitmap.get();
            drawRenderBitmap(canvas, mPrint, bmp);
        }
    }

    protected abstract void drawRenderBitmap(Canvas canvas, Print print,
                                             Bitmap bmp);

    @Override
    public void setAlpha(int alpha)
    {
        // A redraw is requested only when the value actually changes.
        if (mAlpha != alpha)
        {
            mAlpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        // not supported
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getAlpha()
    {
        return mAlpha;
    }

    public void destroy()
    {
        Thread t;
        // The worker is interrupted first. Then the bitmap, the state and the pending set are
        // cleared and the condition is reset under the lock, so isRendered, isError and isCanceled
        // all return false afterwards.
        t = mRenderThread;
        if (t != null)
            t.interrupt();
        synchronized (this)
        {
            swapBitmap(null);
            mRenderedState.set(null);
            mPendingRenderStates.clear();
            mIsRenderDone.reset();
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        destroy();
        super.finalize();
    }

    protected static RectF getViewPortRect(final Rect destRect,
                                           final Bitmap bmp)
    {
        // create crop rect (center)
        RectF cropRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        UtilRect.fitInsideCenterInParent(cropRect, new RectF(destRect));
        return cropRect;
    }

    /**
     * Implementations can throw InterruptedException to cancel a render, or IOException to trigger
     * the greyed preview fallback.
     */
    protected abstract IBitmap createRenderBitmap(DataSourcePool dsp, Print print,
                                                  Vec2f size) throws InterruptedException, IOException;

    /**
     * Snapshot of the size and print resource that a render was made for, plus any error that
     * render hit.
     */
    protected class RenderState
    {
        private Vec2f                      mSize;
        private Id                         mResourceId;
        private String                     mPrintImageDescriptor = "";
        private Throwable mError;

        public RenderState(final Vec2f bounds, Print print)
        {
            mSize = bounds;
            // With a null print the resource id stays null and the descriptor keeps its initial
            // value.
            if (print == null)
                return;
            mPrintImageDescriptor = UtilPrint.getPrintImageDescriptor(print);
            mResourceId = print.resource().get();
        }

        public boolean matchesResource(Print print)
        {
            return Objects.equals(mResourceId, print == null ? null : print.resource().get());
        }

        public boolean containsSize(Vec2f bounds)
        {
            // A null size counts as contained. Otherwise both axes must be no larger than the
            // rendered size, so 300 by 200 fits inside 400 by 300 but 300 by 350 does not.
            return bounds == null || bounds.getX() <= mSize.getX() && bounds.getY() <= mSize.getY();
        }

        public boolean matchesImageDescriptor(Print print)
        {
            return mPrintImageDescriptor.equals(print == null ? null : UtilPrint.getPrintImageDescriptor(print));
        }

        public Vec2f getSize()
        {
            return mSize;
        }

        public Throwable getError()
        {
            return mError;
        }

        public void setError(final Throwable error)
        {
            mError = error;
        }
    }
}
