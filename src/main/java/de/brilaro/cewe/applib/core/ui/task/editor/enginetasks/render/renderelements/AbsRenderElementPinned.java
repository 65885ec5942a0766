/*
 * Renders an element's content once into an off-screen bitmap through the renderPinned hook, keeps
 * it in mPinnedBmp and draws that bitmap at the canvas origin, either as a translucent overlay or
 * clipped with an optional alpha. doPrepare is what fills mPinnedBmp. It derives a prepare key and
 * looks the bitmap up in the prepare cache. It renders a new one when caching is off, an animation
 * runs or nothing is cached, stores fresh results under the key, and then swaps the field and
 * destroys the old bitmap. doDestroy clears the field and hands the last bitmap to the destroy
 * executor.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.render.model.RObject;

import std.datasource.DSHandle;

public abstract class AbsRenderElementPinned<RObj extends RObject> extends AbsRenderElement<RObj>
{
    /**
     * Bitmap drawn by both render paths; doPrepare replaces it and doDestroy sets it to null, so
     * the drawing code checks for null before use.
     */
    protected IBitmap mPinnedBmp;
    private final ImageCache mPrepareCache;
    protected final DSHandle mDSHandle;

    public AbsRenderElementPinned(IGraphics graphics, ImageCache renderBufferCache, RObj rObj, ImageCache prepareCache, DSHandle dsHandle)
    {
        super(graphics, renderBufferCache, rObj, dsHandle);
        mPrepareCache = prepareCache;
        mDSHandle = dsHandle;
    }


    @Override
    protected void renderAsOverlay(ICanvas canvas, float resScale) throws Exception
    {
        IPaint paint = createPaint();
        // A fixed alpha of 120 out of 255 draws the overlay at roughly half opacity.
        paint.setAlpha(120);
        drawBitmapIntoCanvas(canvas, mPinnedBmp, resScale, paint);
    }

    @Override
    protected void renderClipped(ICanvas canvas, float resScale, int dstAlpha) throws Exception
    {
        IPaint paint = null;
        // At full alpha 255 no paint is built, so the bitmap is drawn with a null paint.
        if(dstAlpha < 255){
            paint = createPaint();
            paint.setAlpha(dstAlpha);
        }

        drawBitmapIntoCanvas(canvas, mPinnedBmp, resScale, paint);
    }

    private void drawBitmapIntoCanvas(ICanvas canvas, IBitmap bmp, float resScale, IPaint paint) throws Exception
    {
        if (bmp == null) {
            return;
        }

        // The unlock sits in finally, so an exception while drawing does not leave the bitmap
        // locked.
        try {
            bmp.lockBitmap();
            //sync of calls does not exclude race conditions with destroying!
            if (!bmp.isDestroyed()) {
                canvas.drawBitmap(bmp, 0f, 0f, paint);
            }
        } finally {
            bmp.unlockBitmap();
        }
    }


    /**
     * The target size is the element size times the scale, e.g. 200 x 100 at 1.5 gives 300 x 150.
     * A passed bitmap of exactly that size is reused, and it is cleared when the buffer is
     * transparent. A bitmap of any other size is destroyed and a new one is allocated.
     */
    private IBitmap createBitmap(IBitmap mBitmap, ResScalePinned resScale)
    {
        int scaledWidth = round(getWidth() * resScale.get());
        int scaledHeight = round(getHeight() * resScale.get());

        if (mBitmap != null) {
            if (mBitmap.getWidth() == scaledWidth && mBitmap.getHeight() == scaledHeight) {
                if (isRenderBufferTransparent()) {
                    mBitmap.eraseColor(0);
                }


                return mBitmap;
            } else {
                mBitmap.destroy();
            }
        }
        return mGraphics.createBitmap(scaledWidth, scaledHeight);
    }

    /**
     * Allocates a fresh buffer, lets renderPinned fill it and wraps it with a null error.
     */
    protected BitmapRes createPinnedBitmap(ResScalePinned resScale) throws Exception
    {
        IBitmap mRenderBuffer = createBitmap(null, resScale);
        renderPinned(mRenderBuffer, resScale.get());
        return BitmapRes.alloc(mRenderBuffer, null);
    }

    /**
     * Pairs a rendered bitmap with a failure. doPrepare throws when the bitmap is null, and it
     * rethrows errorsIfAny after the bitmap is installed.
     */
    public static class BitmapRes
    {
        public IBitmap bitmap;
        public Throwable errorsIfAny;

        public BitmapRes(IBitmap bmp, Throwable errors)
        {
            bitmap = bmp;
            errorsIfAny = errors;
        }

        static BitmapRes alloc(IBitmap bitmap, Throwable errors)
        {
            return new BitmapRes(bitmap, errors);
        }
    }

    /**
     * doPrepare tolerates this as errorsIfAny and does not rethrow it.
     */
    public static class UsingPreviewException extends Exception
    {
        public UsingPreviewException(Throwable cause)
        {
            super(cause);
        }

        public UsingPreviewException(){}
    }

    /**
     * Override point. Fill the pinned Bitmap with rendered content.
     * <p>
     * Attention: The method is called asynchronously and should be thread safe and should not have cyclic locks!
     */
    protected void renderPinned(IBitmap pinnedBitmap, float resScale) throws Exception
    {

    }

    /**
     * Removes the preview entry whose key doPrepare recorded in mLastPrepareKey, and does nothing
     * when no key has been recorded.
     */
    public void removeFromPrepareCache()
    {
        if(mLastPrepareKey==null){
            return;
        }

        mPrepareCache.removeImage(mLastPrepareKey+"");
    }

    @Override
    public void doPrepare(ResScalePinned resScale, boolean useCache) throws Exception
    {
        // The key depends on animation state and scale and is used as a decimal string; preview
        // entries are stored under the key times 997, e.g. key 12 becomes "11964".
        int prepareKey = getPrepareKey(isAnimationRunning(), resScale.get());
        BitmapRes bitmapRes = null;

        IBitmap bmp;
        if (mPrepareCache != null) {
            bmp = mPrepareCache.getImage(prepareKey + "", null);
            //if using preview, use also not reacting on errors (those the errors has be fixed)
            if (bmp == null && isUsingPreview()&&stillHasErrors()) {
                // Falls back to the preview entry when the regular entry is missing and the
                // element is in preview with errors.
                bmp = mPrepareCache.getImage((prepareKey * 997) + "", null);
            }


        } else {
            bmp = null;
        }

        //if animation is running, dont't use the cache
        if (!useCache || isAnimationRunning()) {
            bitmapRes = createPinnedBitmap(resScale);
            bmp = bitmapRes.bitmap;
            if (bmp == null) {
                throw new RuntimeException("not able to load to create pinned bitmap", bitmapRes.errorsIfAny);
            }


        } else {

            if (bmp == null) {
                bitmapRes = createPinnedBitmap(resScale);
                bmp = bitmapRes.bitmap;

                if (bmp == null) {
                    throw new RuntimeException("not able to load to create pinned bitmap", bitmapRes.errorsIfAny);
                }


                // The key is recomputed after rendering to catch an animation start or a scale
                // change during renderPinned. In that case the bitmap is still shown but is not
                // stored under the stale key.
                int prepareKey2 = getPrepareKey(isAnimationRunning(), resScale.get());
                //ensure, that there was no cache break!
                if (prepareKey2 == prepareKey) {
                    int cacheKey = prepareKey2;
                    if(isUsingPreview()){
                       cacheKey = prepareKey2*997;
                       mLastPrepareKey = cacheKey;
                    }

                    if (mPrepareCache != null && bmp != null) {
                        //TODO race conditions and prefect caches avoiding a sync this might create many small files, out of the buffer which was created
                        mPrepareCache.putImage(cacheKey + "", null, null, bmp, isRenderBufferTransparent());
                    }
                }
            } else {
                onDoPreparePinnedInCache();

            }
        }


        if (!isAnimationRunning() && !hasSwapElement()) {
            resetAnimations();

        }

        // The field is swapped before the old bitmap is destroyed. The identity check keeps a
        // bitmap that the cache returned again from being destroyed while in use.
        IBitmap oldBmp = mPinnedBmp;
        mPinnedBmp = bmp;
        if (oldBmp != null && oldBmp != bmp) {
            oldBmp.destroy();
        }

        // Errors are raised only after the new bitmap is installed, so a partial render still
        // displays; Throwables that are not Exceptions are wrapped.
        if(bitmapRes!=null && bitmapRes.errorsIfAny!=null && !(bitmapRes.errorsIfAny instanceof UsingPreviewException)){
            if(bitmapRes.errorsIfAny instanceof Exception){
                throw (Exception)bitmapRes.errorsIfAny;
            }else{
                throw new Exception(bitmapRes.errorsIfAny);
            }
        }
    }






    /**
     * Override point for effects. Just called, if a prepared bitmap exists
     */
    protected void onDoPreparePinnedInCache() throws Exception
    {

    }

    @Override
    protected void doDestroy()
    {
        super.doDestroy();
        // The field is cleared at once so that later render calls skip drawing, while the bitmap
        // itself is destroyed on the destroy executor.
        IBitmap mPinnedBmp2 = mPinnedBmp;
        mPinnedBmp = null;

        getDestroyExecutor().execute(() -> {
            if (mPinnedBmp2 != null) {
                mPinnedBmp2.destroy();


            }

        });
    }


    @Override
    protected boolean isHighResNeededSpecific(ResScaleHighRes resScale)
    {
        // Truncates instead of rounding, e.g. 400 x 300 at 2.0 gives 800, which needs high res
        // whenever the pinned maximum is below 800.
        int wRequested = (int) (getWidth() * resScale.get());
        int hRequested = (int) (getHeight() * resScale.get());
        MaxResPinned maxResPinned = getMaxResPinned();
        return Math.max(wRequested, hRequested) > maxResPinned.get();
    }

    protected boolean isUsingPreview(){
        return false;
    }

    /**Default is false*/
    protected boolean stillHasErrors(){
        return false;
    }
}
