package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IColorMatrixColorFilter;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IRegion;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.SubBitmapIntrinsics;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.filter.FilterCreatesAlpha;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.FilterStack;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.ScaledBitmapSettings;
import com.brilaro.wdg.filter.SubBitmapIntrinsicSettings;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.utils.DSStateChecker;
import de.brilaro.cewe.applib.core.utils.FloatArrayWrapper;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.ppm.PPMRImage;
import de.brilaro.cewe.ppm.PPMRObject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.EffectType;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidCanvas;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidPaint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import std.Result;
import std.datasource.DS;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class RE_Image extends AbsRenderElementPinned<RImage> {
    static final boolean DEBUG = false;
    /**
     * Shared by every instance: at most two clip-mask compositions run at once across all image
     * elements, which bounds how many of the full-size destination and SVG bitmaps made in
     * applyClipmask exist at one time.
     */
    static Semaphore sClipMaskSemaphore = new Semaphore(2);
    private final ImageController mImageController;
    private final IBitmap mPlaceholderImage;
    /**
     * mAnimInnerMatrix holds the object's inner matrix for animation frames and is allocated in
     * resetAnimations; mAnimInnerMatrixPrevElem is the inner matrix of the element being swapped
     * from, null when none could be found.
     */
    private float[] mAnimInnerMatrix, mAnimInnerMatrixPrevElem;
    private URILoadProgressProvider mUriLoadProgressProvider;
    private ValueAnimator mAnimRotLoadingCircle;
    /**
     * Cached result of isRenderBufferTransparent; null means not computed yet, and it is reset
     * when the file or the render object changes.
     */
    private Boolean mIsTransparent;
    private CWProject<? extends ProjectDocument> mProject;
    /**
     * Non-fair locks: one guards mEffectPreviewStack with its settings and preview bitmap, the
     * other mEffectStack. Both are reentrant, which updateEffectPreview relies on when it takes
     * the preview lock a second time.
     */
    private ReentrantLock
            mEffectPreviewStackLock = new ReentrantLock(false), mEffectStackLock = new ReentrantLock(false);
    private FilterStack mEffectPreviewStack, mEffectStack;
    /**
     * Fraction of the element's width (or height, for sideways orientations) that shows the effect
     * preview in renderClipped; 0.5 splits it in half.
     */
    private float mEffectPreviewSplitPos = 0.5f;
    private int mPaintPlaceholderLoadingStrokeWidth;
    /**
     * Decides how drawPlaceholderEmpty treats an entangled area: MODE_NONE skips it, MODE_DRAW
     * leaves the canvas clip alone, and any other mode clips the area's rectangle.
     */
    private IRenderElement.DrawOnTopMode mDrawingOnTop = IRenderElement.DrawOnTopMode.MODE_NONE;
    private boolean mUsingPreview = false;
    private Area mEntangledArea = null;
    /**
     * Effect index the prepared bitmaps were built for; null means the full effect list.
     */
    private Integer mApplyEffectUpTo;
    /**
     * Pending value for mApplyEffectUpTo, taken over by the next doPrepare. A RefInt holding null
     * is a pending request to clear mApplyEffectUpTo, which differs from this field itself being
     * null (nothing pending).
     */
    private RefInt mApplyEffectUpToNext;
    /**
     * Per-element cache of the parsed SVG mask and the clear and multiply paints used by
     * applyClipmask.
     */
    ClipmaskBuffer mMaskBuffer = new ClipmaskBuffer();
    /**
     * File path seen at the last doPrepare; a change drops the effect stack and the cached
     * transparency.
     */
    private String mLastFilePath;
    /**
     * Effect part of the last prepare key, rebuilt on every getPrepareKey call.
     */
    private Integer mEffectsKey;
    /**
     * When false, WelraNoDefault effects are filtered out by removeExpensiveEffects before the
     * effect stack runs.
     */
    private boolean mExpensiveEffectsEnabled = true;
    private AreaHelper mAreaHelper;
    private ImagePreviews mImagePreviews;
    /**
     * Rotated pixel size of the original image, or a stored preview's full image size when the
     * file can't be read; null while unknown, in which case drawBitmapIntoCanvas draws nothing and
     * isHighResNeededSpecific returns false.
     */
    private Dimension mOrigBmpSize;

    /**
     * Effect preview result, written under the preview lock but read without it by renderClipped;
     * volatile so that reader sees the newest bitmap. The replaced bitmap is destroyed on each
     * swap.
     */
    private volatile IBitmap mEffectPreviewBitmapToRender;
    /**
     * Effects list the preview stack runs; captured in enableEffectsPreview and replaced by
     * non-null settings passed to updateEffectPreview.
     */
    private List<FilterSettings> mEffectPreviewSettings;

    /**
     * The rotation animator spans 0 to 360 but is only started by drawLoadingCircle; the entangled
     * area is looked up here once and again on updateEntangledAreas and updateRenderObject.
     */
    public RE_Image(IGraphics graphics,
                    ImageCache renderBufferCache,
                    ImageCache prepareCache,
                    RImage object,
                    ImageController imageController,
                    IBitmap placeholderImage,
                    URILoadProgressProvider uriLoadProgressProvider,
                    CWProject<? extends ProjectDocument> project, ImagePreviews imgPreviews) {
        super(graphics, renderBufferCache, object, prepareCache, imageController.getDSPool());
        mImagePreviews = imgPreviews;
        mImageController = imageController;
        mPlaceholderImage = placeholderImage;
        mAnimRotLoadingCircle = ValueAnimator.ofFloat(0, 360);
        mUriLoadProgressProvider = uriLoadProgressProvider;
        mProject = project;
        mPaintPlaceholderLoadingStrokeWidth = 1;
        mAreaHelper = AreaHelper.CreateWithProject(mProject);
        getEntangledAreas();
    }

    /**
     * Sets mEntangledArea to this element's own area when its AREA_SET_ENTANGLED marker set is
     * non-empty, else leaves it null. The check runs while holding the parent document's monitor,
     * and any exception, such as a missing area or marker set, counts as not entangled.
     */
    void getEntangledAreas() {
        mEntangledArea = null;

        try {
            synchronized (((PPMRObject) getObject()).getArea().getParentDocument()) {
                if (((PPMRObject) getObject()).getArea().getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() > 0) {
                    mEntangledArea = ((PPMRObject) getObject()).getArea();
                }
            }

        } catch (Exception e) {
            // no entangled area available
        }
    }

    @Override
    public void updateEntangledAreas() {
        getEntangledAreas();
    }

    /**
     * Draws bmp so it lands where the full original image would: the bitmap is first scaled up to
     * the original size, then mapped by the inner image matrix (or imageMatrixHint), then scaled
     * by resolution. The bitmap lock is held throughout, and nothing is drawn when bmp is null,
     * already destroyed or mOrigBmpSize is unknown.
     */
    private void drawBitmapIntoCanvas(ICanvas canvas, IBitmap bmp,
                                      IMatrix imageMatrixHint, float resolution, IPaint paint) throws Exception {
        if (bmp == null) {
            return;
        }
        try {
            bmp.lockBitmap();
            if (bmp.isDestroyed()) {
                return;
            }

            Dimension origSize = mOrigBmpSize;
            if (origSize == null) {
                //early exit
                return;
            }
            float[] imageMatrixArr = new float[9];

            // Create the imagematrix from renderelement's matrix
            IMatrix imageMatrix = imageMatrixHint != null ? imageMatrixHint
                    : createMatrix();
            if (imageMatrixHint == null) {
                // Calculate image info (scale & translation &
                // rotation)
                getInnerImageMatrix(imageMatrixArr);
                imageMatrix.setValues(imageMatrixArr);
            }

            // Scale image to fit original dimension
            float fittingScale = (float) origSize.getWidth()
                    / bmp.getWidth();
            // preScale applies before the inner matrix and postScale after it, so resolution
            // scales the final canvas coordinates rather than the image pixels.
            imageMatrix.preScale(fittingScale, fittingScale);
            imageMatrix.postScale(resolution, resolution);

            canvas.drawBitmap(bmp, imageMatrix, paint);
        } finally {
            bmp.unlockBitmap();
        }
    }

    public Id getFile() {
        return getObject().getFile();
    }

    @Override
    public void setDrawingOnTop(IRenderElement.DrawOnTopMode isDrawingOnTop) {
        mDrawingOnTop = isDrawingOnTop;
    }

    /**
     * Draws the empty-area placeholder, or for an entangled area only changes the canvas clip.
     * Entangled areas draw nothing in MODE_NONE; in other modes except MODE_DRAW they clip out
     * their rectangle, with DIFFERENCE when rotated and REPLACE when not.
     */
    @Override
    protected void drawPlaceholderEmpty(ICanvas canvas,
                                        float viewportScale, float width, float height) {

        boolean isEntangled = mEntangledArea != null;
        boolean skipDraw = isEntangled && mDrawingOnTop == IRenderElement.DrawOnTopMode.MODE_NONE;

        if (skipDraw) {
            return;
        }

        float w = width;
        float h = height;

        // Orientation comes from the element rotation plus the project rotation; for quarter turns
        // the frame's width and height are swapped so the placeholder is laid out upright before
        // rotating.
        UtilWDYPPM.Orientation orientation = UtilWDYPPM.Orientation
                .getOrientation((int) (getRotation() + getPrjRot()));

        boolean isOrientedSideways = UtilWDYPPM.Orientation
                .isWidthHeightSwapped(orientation);

        if (isOrientedSideways) {
            w = height;
            h = width;
        }

        Rect sourceRect = new Rect();
        // scaleToFitOutside picks a centred source crop of the placeholder that covers the whole w
        // by h target, so it fills the frame without distortion.
        Scale.scaleToFitOutside((int) w, (int) h).calculateSrcRect(new Dimension(mPlaceholderImage.getWidth(), mPlaceholderImage.getHeight()),
                Gravity.CENTER(),
                sourceRect);
        RectF destRect = new RectF(0, 0, w, h);

        int rot = UtilWDYPPM.Orientation.getRotation(orientation);
        // rotate counter-clockwise to "undo" the rotation of the
        // placeholder by the orientation of the image frame
        rot = -rot;

        // Takes a reference on the masked placeholder that the finally block releases, so
        // setMaskedEmptyPlaceholder can't destroy the bitmap while it is drawn here.
        MaskedBitmap maskedplaceholder = refMaskedEmptyPlaceholder();
        try {
            IPaint paint = null;
            // A paint is only made when the element is partly transparent; a null paint draws
            // fully opaque.
            if (getAlpha() < 0xff) {
                paint = createPaint();
                paint.setAlpha(getAlpha());
            }
            if (rot != 0) {
                IMatrix savedMatrix = canvas.getMatrix();
                try {
                    // Example: a 300 by 100 frame on its side gives w 100 and h 300; the shift of
                    // (100, -100) moves destRect's centre from (50, 150) to (150, 50), the frame's
                    // centre, before rotating about it.
                    if (isOrientedSideways) {
                        // centerrotate
                        canvas.translate((h - w) / 2f, (w - h) / 2f);
                    }
                    canvas.rotate(rot, destRect.centerX(), destRect.centerY());
                    if (!isEntangled) {
                        if (maskedplaceholder != null) {
                            // The masked placeholder was prepared at area size times resolution,
                            // so it is scaled to w by h here; restoring savedMatrix in finally
                            // undoes this scale.
                            canvas.scale(w / maskedplaceholder.maskedPlaceholderEmpty.getWidth(), h / maskedplaceholder.maskedPlaceholderEmpty.getHeight());
                            canvas.drawBitmap(maskedplaceholder.maskedPlaceholderEmpty, 0, 0, null);
                        } else {
                            canvas.drawBitmap(mPlaceholderImage, sourceRect,
                                    destRect, paint);
                        }
                    } else {
                        if (mDrawingOnTop != IRenderElement.DrawOnTopMode.MODE_DRAW) {
                            canvas.clipRect(destRect.left,
                                    destRect.top, destRect.right, destRect.bottom,
                                    IRegion.Op.DIFFERENCE);
                        }
                    }
                } finally {
                    canvas.setMatrix(savedMatrix);
                }
            } else {
                if (!isEntangled) {
                    if (maskedplaceholder != null) {
                        // save and restore keep the scale from leaking, because this unrotated
                        // branch has no saved matrix to restore.
                        canvas.save();
                        canvas.scale(w / maskedplaceholder.maskedPlaceholderEmpty.getWidth(), h / maskedplaceholder.maskedPlaceholderEmpty.getHeight());
                        canvas.drawBitmap(maskedplaceholder.maskedPlaceholderEmpty, 0, 0, null);
                        canvas.restore();
                    } else {
                        canvas.drawBitmap(mPlaceholderImage, sourceRect,
                                destRect, paint);
                    }
                } else {
                    if (mDrawingOnTop != IRenderElement.DrawOnTopMode.MODE_DRAW) {
                        canvas.clipRect(destRect.left,
                                destRect.top, destRect.right, destRect.bottom,
                                IRegion.Op.REPLACE);
                    }
                }
            }
        } finally {
            if (maskedplaceholder != null) {
                maskedplaceholder.delRef();
            }
        }
    }

    /**
     * Clips the canvas to this element's rectangle in page space: it moves to the rounded left and
     * top, rotates about the rounded centre and applies operator to the unrotated rectangle. The
     * matrix is restored afterwards but the clip stays on the canvas.
     */
    @Override
    public void addClipRect(ICanvas canvas, IRegion.Op operator) {
        UtilWDYPPM.Orientation orientation = UtilWDYPPM.Orientation.getOrientation((int) (getRotation() - getPrjRot()));
        boolean isOrientedSideways = UtilWDYPPM.Orientation.isWidthHeightSwapped(orientation);
        float w = getWidth();
        float h = getHeight();

        IMatrix savedMatrix = canvas.getMatrix();
        try {
            float centerX = round(getWidth()) / 2;
            float centerY = round(getHeight()) / 2;

            canvas.translate(round(getLeft()), round(getTop()));
            canvas.rotate(getRotation(), centerX, centerY);

            RectF destRect = new RectF(0, 0, w, h);

            canvas.clipRect(destRect.left,
                    destRect.top,
                    destRect.right,
                    destRect.bottom,
                    operator);
        } finally {
            canvas.setMatrix(savedMatrix);
        }

    }

    /**
     * Draws the wireframe outline and the progress circle; the result is whether the circle is
     * indeterminate and needs another frame.
     */
    @Override
    protected boolean drawPlaceholderLoading(ICanvas canvas, float viewportScale) {
        long p = PerfCtr.startMeasure();
        try {
            IPaint wireFramePaint = createPaintPlaceholderLoading();
            wireFramePaint.setStrokeWidth(mPaintPlaceholderLoadingStrokeWidth);
            drawWireframe(canvas, viewportScale, wireFramePaint, mPaintPlaceholderLoadingStrokeWidth);
            return drawLoadingCircle(canvas, viewportScale);
        } finally {
            PerfCtr.stopMeasure("drawPlaceholderLoading", p);
        }
    }

    /**
     * With known progress it stops any spinner and draws a full ring plus an arc of progress times
     * 360 degrees. With unknown progress it uses the running animator's fraction, or starts the
     * animator and draws from 0, and returns true so the caller keeps redrawing. The update
     * listener cancels the animator once the element is no longer preparing.
     */
    private boolean drawLoadingCircle(ICanvas canvas, float viewportScale) {
        Float loadingProgress = getLoadingProgress();
        boolean redraw = false;
        if (loadingProgress == null) {
            if (mAnimRotLoadingCircle.isRunning()) {
                loadingProgress = (Float) mAnimRotLoadingCircle.getAnimatedFraction();
            } else {
                mAnimRotLoadingCircle.setRepeatMode(ValueAnimator.INFINITE);
                mAnimRotLoadingCircle.setDuration(500);
                mAnimRotLoadingCircle.addUpdateListener(animation -> {
                    if (!isPreparing()) {
                        animation.cancel();
                    }
                });
                // Started through a main-looper Handler, so it starts on the main thread later;
                // this draw uses 0 meanwhile.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> mAnimRotLoadingCircle.start());
                loadingProgress = 0f;
            }
            redraw = true;
        } else {

            if (mAnimRotLoadingCircle.isRunning()) {
                mAnimRotLoadingCircle.cancel();
            }
        }
        float w = getWidth();
        float h = getHeight();
        float cX = w / 2f;
        float cY = h / 2f;
        // Radius is 25 screen pixels at most and never more than half the width or height.
        // Example: viewportScale 0.5 on a 200 by 30 element gives min(50, 100) = 50, then min(50,
        // 15) = 15. Dividing stroke widths by viewportScale likewise keeps them at 8 and 4 screen
        // pixels.
        float radius = Math.min(25f / viewportScale, cX);
        float radius2 = Math.min(radius, cY);
        radius = radius2;
        RectF rect = new RectF(cX - radius, cY - radius, cX + radius, cY
                + radius);
        IPaint circlePaint = mGraphics.createPaint();
        circlePaint.setStrokeWidth(8f / viewportScale);
        circlePaint.setStyle(IPaint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeJoin(IPaint.Join.ROUND);
        // Draw empty surrounding circle
        if (loadingProgress >= 1f) {
            // Progress at or above 1 switches both rings to a low alpha of 0x50, dimming the
            // finished indicator.
            circlePaint.setColor(0x504d4d4d);
        } else {
            circlePaint.setColor(0xff4d4d4d);
        }
        canvas.drawArc(rect, 0, 360, false, circlePaint);

        // Draw progress
        circlePaint.setStrokeWidth(4f / viewportScale);
        if (loadingProgress >= 1.f) {
            circlePaint.setColor(0x50ffffff);
        } else {
            circlePaint.setColor(0xffffffff);
        }
        canvas.drawArc(rect, 0, loadingProgress * 360, false, circlePaint);

        return redraw;
    }

    /**
     * Null when there is no provider or the provider has no value for this file, which
     * drawLoadingCircle treats as indeterminate.
     */
    protected final Float getLoadingProgress() {
        if (mUriLoadProgressProvider == null) {
            return null;
        }
        return mUriLoadProgressProvider.getURILoadProgress(this
                .getObject().getFile());
    }

    /**
     * Supplies load progress per file id; values of 1 or more are drawn as complete and null as
     * unknown.
     */
    public interface URILoadProgressProvider {
        public Float getURILoadProgress(Id file);
    }

    /**
     * The stack fields are cleared at once so later calls see no stack, while the destroys run on
     * the destroy executor under each stack's lock, waiting for any effect run that holds it. The
     * animator is cancelled on the main thread, where drawLoadingCircle started it.
     */
    @Override
    protected void doDestroy() {
        super.doDestroy();
        if (mAnimRotLoadingCircle.isRunning()) {
            main.run(() -> mAnimRotLoadingCircle.cancel());
        }
        mUriLoadProgressProvider = null;

        final FilterStack effectPreview = mEffectPreviewStack;
        mEffectPreviewStack = null;

        final FilterStack effect = mEffectStack;
        mEffectStack = null;

        getDestroyExecutor().execute(() -> {
            if (effectPreview != null) {
                mEffectPreviewStackLock.lock();
                try {
                    effectPreview.destroy();
                } finally {
                    mEffectPreviewStackLock.unlock();
                }
            }

            if (effect != null) {
                mEffectStackLock.lock();
                try {
                    effect.destroy();
                } finally {
                    mEffectStackLock.unlock();
                }
            }
        });
    }

    /**
     * Computed once into mIsTransparent: empty areas count as opaque, otherwise the file is asked
     * for an alpha channel, and a failed query counts as opaque (a non-Exception Throwable is
     * still rethrown after caching). A clip mask makes the result true on every call, whatever was
     * cached.
     */
    @Override
    public boolean isRenderBufferTransparent() {
        if (mIsTransparent == null) {
            if (isEmpty()) {
                mIsTransparent = false;
            } else {
                try {
                    mIsTransparent = ImageController.isTransparent(mProject.getDSPool(), this
                            .getObject().getFile(), null);
                } catch (Exception e) {
                    mIsTransparent = false;
                } catch (Throwable t) {
                    mIsTransparent = false;
                    throw t;
                }
                // if effects are set, the first known effect decides whether
                // the result has an alpha channel
                List<FilterSettings> effect = getObject().getEffects();
                if (!mIsTransparent && effect != null && effect.size() > 0) {

                    for (FilterSettings filter : effect) {
                        ImageFilterFactory.Filter f = ImageFilterFactory
                                .getFilter(filter.filterId().get());
                        if (f != null) {
                            mIsTransparent = f.getTraits().contains(
                                    FilterCreatesAlpha.class);
                            break;
                        }
                    }
                }
            }
        }

        if (hasClipmask()) {
            mIsTransparent = true;
        }

        return mIsTransparent;
    }

    /**
     * Builds a stack on the GCD queue and blocks until it is done. The stack is created from the
     * resolved file; if that fails, a stored preview's full image size serves as the origin
     * dimension. When neither works or the wait fails, the trace is printed and null is returned,
     * which callers store as is.
     */
    private FilterStack createFilterStack()
            throws EntityNotFoundException {

        try {
            return GCD
                    .submit("createFilterStack", () -> {
                        try {
                            DTO origin = mImageController
                                    .resolve(getObject().getFile());
                            return FilterStack.createWithOrigin(
                                    mProject.getDSPool(), origin);
                        } catch (Throwable t) {
                            // fallback with file original dimension
                            if (mImagePreviews == null) {
                                throw t;
                            }
                            ImagePreview preview = mImagePreviews
                                    .getPreviewOf(getObject().getFile());
                            if (preview == null) {
                                throw t;
                            }
                            return FilterStack
                                    .createWithOriginDimension(preview
                                            .getFullImageSize());
                        }
                    }).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests a preview of the effect at idx. Returns false when idx is already pending or
     * creating the preview stack throws; otherwise it resets the split to the middle, captures the
     * effects, stores idx as pending and returns true. The pending index changes getPrepareKey and
     * is taken over by doPrepare.
     */
    public boolean enableEffectsPreview(int idx) {

        // Only update the preview bitmap if the next ApplyEffectUpTo idx
        // differs from [idx]
        if (mApplyEffectUpToNext != null
                && mApplyEffectUpToNext.val != null
                && mApplyEffectUpToNext.val == idx) {
            return false;
        }

        try {
            if (mEffectPreviewStack == null) {
                mEffectPreviewStackLock.lock();
                try {
                    mEffectPreviewStack = createFilterStack();
                } finally {
                    mEffectPreviewStackLock.unlock();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

        mEffectPreviewStackLock.lock();
        try {
            mEffectPreviewSplitPos = 0.5f;
            mEffectPreviewSettings = getObject().getEffects();
            if (mApplyEffectUpToNext == null) {
                mApplyEffectUpToNext = new RefInt(idx);
            } else {
                mApplyEffectUpToNext.val = idx;
            }
        } finally {
            mEffectPreviewStackLock.unlock();
        }
        return true;
    }

    /**
     * Recomputes the preview from the current pinned bitmap under the preparation lock that
     * updateRenderObject also takes. The calling thread is listed in mPreparingThreads while it
     * works and removed in finally, after the lock is released.
     */
    public void updateEffectPreview(List<FilterSettings> filterSettings) {
        Log.d(getClass(), "Updating effect preview " + getId());
        synchronized (mPreparingThreads) {
            mPreparingThreads.add(Thread.currentThread());
        }
        lockPreparation();
        try {
            updateEffectPreview(filterSettings, mPinnedBmp);
        } finally {
            unlockPreparation();
            synchronized (mPreparingThreads) {
                mPreparingThreads.remove(Thread.currentThread());
            }
            Log.d(getClass(), "Done updating effect preview " + getId());
        }
    }

    /**
     * Copies pinned under its bitmap lock, runs the selected effect on the copy, then publishes
     * the copy as mEffectPreviewBitmapToRender and destroys the old one. Nothing happens without a
     * pinned bitmap or preview stack, or when pinned was destroyed. Null filterSettings keep the
     * settings captured earlier. Failures are logged, and if the stack is gone by the end, the
     * preview bitmap is dropped too.
     */
    private void updateEffectPreview(List<FilterSettings> filterSettings, IBitmap pinned) {
        /*
         * We're just updating an existing Effect preview!
         */
        IBitmap preview = null;

        mEffectPreviewStackLock.lock();
        try {
            if (pinned != null && mEffectPreviewStack != null) {
                try {
                    pinned.lockBitmap();
                    if (pinned.isDestroyed()) {
                        return;
                    }
                    preview = UtilBitmap.copy(pinned);
                } finally {
                    pinned.unlockBitmap();
                }
                // Held until finally so the copy can't be destroyed while the effect runs on it.
                preview.lockBitmap();

                // Second acquisition of the reentrant lock this thread already holds; it only
                // raises the hold count.
                mEffectPreviewStackLock.lock();
                try {
                    if (filterSettings != null) {
                        mEffectPreviewSettings = filterSettings;
                    }
                    applyEffectForPreview(preview);
                } finally {
                    mEffectPreviewStackLock.unlock();
                }
                IBitmap oldPreview = mEffectPreviewBitmapToRender;
                mEffectPreviewBitmapToRender = preview;
                if (oldPreview != null && oldPreview != preview) {
                    oldPreview.destroy();
                }
            }
        } catch (Throwable t) {
            Log.w(getClass(), "should not happen", t);
        } finally {
            if (preview != null) {
                preview.unlockBitmap();
            }
            if (mEffectPreviewStack == null) {
                destroyEffectPreviewBitmaps();
            }
            mEffectPreviewStackLock.unlock();
        }
    }

    /**
     * Destroys the preview stack and bitmap, then schedules a return to the full effect list.
     * Returns false only when no index was applied or pending. With an index applied, a pending
     * RefInt(null) makes the next doPrepare clear mApplyEffectUpTo; with only a pending index,
     * that request is simply dropped.
     */
    public boolean disableEffectsPreview() {
        mEffectPreviewStackLock.lock();
        try {
            if (mEffectPreviewStack != null) {
                mEffectPreviewStack.destroy();
                mEffectPreviewStack = null;
            }
            destroyEffectPreviewBitmaps();
            if (mApplyEffectUpTo == null) {
                if (mApplyEffectUpToNext == null) {
                    return false;
                }
                mApplyEffectUpToNext = null;
            } else {
                if (mApplyEffectUpToNext == null) {
                    mApplyEffectUpToNext = new RefInt(null);
                } else {
                    mApplyEffectUpToNext.val = null;
                }
            }
        } finally {
            mEffectPreviewStackLock.unlock();
        }
        return true;
    }

    /**
     * Takes the preview lock itself, reentrantly when called from updateEffectPreview, while
     * clearing and destroying the published preview.
     */
    private void destroyEffectPreviewBitmaps() {
        mEffectPreviewStackLock.lock();
        IBitmap oldPreview = mEffectPreviewBitmapToRender;
        mEffectPreviewBitmapToRender = null;
        if (oldPreview != null) {
            oldPreview.destroy();
        }
        mEffectPreviewStackLock.unlock();
    }

    /**
     * Extends the base key by multiplying by 37 (41 for the mask size) and adding each input: the
     * applied effect index, each effect's hash, the file path hash, the nine inner matrix entries
     * as raw bits, the truncated size when a clip mask exists, and the split position when
     * buffering is needed. Example for one step: base key 5 with mApplyEffectUpTo 2 becomes 5 * 37
     * + 2 = 187. Overflow wraps as int arithmetic does.
     */
    @Override
    protected int getRenderKey() {
        int result = super.getRenderKey();
        if (mApplyEffectUpTo != null) {
            result *= 37;
            result += mApplyEffectUpTo.intValue();
        }

        List<FilterSettings> effects = getObject().getEffects();
        if (effects != null) {
            for (FilterSettings f : effects) {
                result *= 37;
                result += f.hashCode();
            }
        }

        if (!isEmpty()) {
            result *= 37;
            result += getObject().getFile().toString().hashCode();

            float[] matrixArr = new float[9];
            getInnerImageMatrix(matrixArr);

            for (int i = 0; i < 9; ++i) {
                result *= 37;
                result += Float.floatToIntBits(matrixArr[i]);
            }
        }
        if (hasClipmask()) {
            result *= 41;
            result += (int) getWidth();
            result *= 41;
            result += (int) getHeight();
        }
        if (this.isBufferingNeeded()) {
            result *= 37;
            result += Float.floatToIntBits(mEffectPreviewSplitPos);
        }
        return result;
    }

    /**
     * Preparation counts as an update only when the file is unchanged since the last doPrepare; a
     * null mLastFilePath means a full prepare.
     */
    @Override
    protected boolean shouldDoPrepareAsUpdate() {
        String curPath = this.getObject().getFile().toString();
        return mLastFilePath != null && mLastFilePath.equals(curPath);
    }

    /**
     * True only when the area has a decoration with a mask id; getArea must return an area here.
     */
    protected boolean hasClipmask() {
        Area area = ((PPMRObject) getObject()).getArea();
        return area.hasAbstraction(AreaDecoration.class) && area.getAbstraction(AreaDecoration.class).getMask() != null;
    }

    /**
     * Empty areas key on rendered size and rotation only. Otherwise the key joins the file path
     * hash with mEffectsKey, which is built from the pending or applied effect index, the effect
     * hashes when effects apply, the size when a clipped effect exists, and the inner matrix when
     * a mask or clipped effect is involved; a clip mask also adds the size to the outer key.
     */
    @Override
    protected Integer getPrepareKey(boolean useCached, float resolution) {
        long p = PerfCtr.startMeasure();
        try {
            // additional key check
            if (isEmpty()) {
                // Each dimension is XORed in and then shifted left 7 bits, so older bits move out
                // of the int after several shifts; the rotation bits are XORed in last without a
                // shift.
                int result = 0xE8FD80;
                result = (result ^ ((int) (getWidth() * resolution))) << 7;
                result = (result ^ ((int) (getHeight() * resolution))) << 7;
                // integer is enough...
                result ^= Float.floatToIntBits(getRotation());
                return result;
            }

            // The base is 1369 (37 * 37) plus the file path's hash.
            Integer key = 37 * 37 + (isEmpty() ? "<none>".hashCode() : getObject()
                    .getFile().toString().hashCode());

            mEffectsKey = 37;
            boolean applyEffects = true;
            // Effect hashes enter the key only when effects will be applied: with an index
            // pending, only if it is above 1; with an index applied, if it is at least 1; with
            // neither, always. Example: pending index 1 leaves applyEffects false, so editing
            // effect settings doesn't change the key.
            if (mApplyEffectUpToNext != null) {
                mEffectsKey = 37 * mEffectsKey;
                mEffectsKey += mApplyEffectUpToNext.hashCode();
                applyEffects = mApplyEffectUpToNext.val != null
                        && mApplyEffectUpToNext.val > 1;
            } else if (mApplyEffectUpTo == null) {
                applyEffects = true;
            } else {
                mEffectsKey = 37 * mEffectsKey;
                mEffectsKey += mApplyEffectUpTo.intValue();
                applyEffects = mApplyEffectUpTo.intValue() >= 1;
            }

            boolean hasClipMask = hasClipmask();
            if (applyEffects) {
                List<FilterSettings> effects = getObject().getEffects();
                if (effects != null) {
                    for (FilterSettings f : effects) {
                        mEffectsKey *= 37;
                        mEffectsKey += f.hashCode();
                    }
                }

                // Clipped effects depend on the element's size and the inner matrix, so both enter
                // the key and the matrix loop below is switched on.
                if (hasClippedEffect()) {
                    mEffectsKey *= 37;
                    mEffectsKey += Float.floatToIntBits(getWidth());
                    mEffectsKey *= 37;
                    mEffectsKey += Float.floatToIntBits(getHeight());
                    hasClipMask = true;
                }
            }

            if (hasClipMask) {
                float[] matrixArr = new float[9];
                getInnerImageMatrix(matrixArr);
                for (int i = 0; i < 9; ++i) {
                    mEffectsKey *= 37;
                    mEffectsKey += Float.floatToIntBits(matrixArr[i]);
                }
            }

            // The area's own clip mask widens the outer key with the truncated size, using 41 and
            // 43 as multipliers.
            if (hasClipmask()) {
                key *= 41;
                key += (int) getWidth();
                key *= 43;
                key += (int) getHeight();
            }

            key *= 37;
            key += mEffectsKey;

            return key;
        } finally {
            PerfCtr.stopMeasure(String.format("%s::%s", getClass().getName(), "getPrepareKey"), p);
        }
    }

    @Override
    protected boolean isUsingPreview() {
        return mUsingPreview;
    }

    /**
     * Writes nine values into m: the animation's inner matrix while animations are enabled and it
     * has one, else the object's stored matrix.
     */
    public final void getInnerImageMatrix(float[] m) {
        if (isAnimationsEnabled()) {
            float[] animInnerMatrix = getAnimation().getInnerMatrix();
            if (animInnerMatrix == null) {
                getObject().getInnerImageMatrix(m);
            } else {
                for (int i = 0; i < animInnerMatrix.length; i++) {
                    m[i] = animInnerMatrix[i];
                }
            }
        } else {
            getObject().getInnerImageMatrix(m);
        }
    }

    /**
     * Seeds the animation with the object's current position, size, rotation and inner matrix,
     * allocating mAnimInnerMatrix on first use; computeAnimationFrame and hasAnimationStopped
     * reuse that array when given no swap element.
     */
    @Override
    public void resetAnimations() {
        if (mAnimInnerMatrix == null) {
            mAnimInnerMatrix = new float[9];
        }

        RImage object = getObject();
        object.getInnerImageMatrix(mAnimInnerMatrix);
        getAnimation()
                .set(object.getLeft(), object.getTop(), object.getWidth(),
                        object.getHeight(), object.getRotation(),
                        mAnimInnerMatrix);
    }

    /**
     * Finds the inner matrix the animation starts from when this element replaces se. With the
     * original size known it copies se's inner matrix, or centre-crops the original into se's
     * size. Without it, only entangled areas sharing a drawing get a start matrix: a non-element
     * se gets this element's matrix scaled to fit se, an element se gets its area's matrix inside
     * the shared drawing; other cases leave null.
     */
    @Override
    public void onSetSwapRenderElement(ISwapElement se) {
        if (mOrigBmpSize == null) {
            //no original bmp size, so no regular animation of the inner matrix...
            //...but if there is a multi-area, we may want to find the common and animate that!
            AreaDrawing commonDrawingAbstraction = null;
            try {
                List<Area> areas = AreaHelper.getAllEntangledAreas(mProject.getModel().get().getArea(getId()));
                for (Area area : areas) {
                    if (area.hasAbstraction(AreaDrawing.class)) {
                        commonDrawingAbstraction = area.getAbstraction(AreaDrawing.class);
                        break;
                    }
                }
            } catch (Throwable t) {
                // no entangled areas available
            }

            if (commonDrawingAbstraction == null) {
                mAnimInnerMatrixPrevElem = null;
                return;
            }

            if (!(se instanceof IRenderElement)) {
                mAnimInnerMatrixPrevElem = new float[9];
                // The smaller ratio fits this element inside se. Example: se 200 by 100 and this
                // element 400 by 100 give min(0.5, 1.0) = 0.5; preConcat then applies the inner
                // matrix first and this uniform scale after it.
                float fittingScale = se.getSwapWidth() / getWidth();
                fittingScale = Math.min(fittingScale, se.getSwapHeight() / getHeight());
                IMatrix matrix = mGraphics.createMatrix();
                matrix.setScale(fittingScale, fittingScale);
                final IMatrix prevCorrection = mGraphics.createMatrix();
                getObject().getInnerImageMatrix(mAnimInnerMatrixPrevElem);

                prevCorrection.setValues(mAnimInnerMatrixPrevElem);
                matrix.preConcat(prevCorrection);

                matrix.getValues(mAnimInnerMatrixPrevElem);
                return;
            }


            IRenderElement ir = (IRenderElement) se;
            Area swipeArea = mProject.getModel().get().getArea(ir.getId());
            if (swipeArea == null) {
                mAnimInnerMatrixPrevElem = null;
                return;
            }

            //find the corresponding area inside the entangled drawing
            mAnimInnerMatrixPrevElem = mAreaHelper.findIMatrix(commonDrawingAbstraction, swipeArea);

        } else if (se.getInnerMatrix() != null) {
            mAnimInnerMatrixPrevElem = Arrays.copyOf(se.getInnerMatrix(), 9);
        } else {
            // centerCrop of previous elem
            mAnimInnerMatrixPrevElem = UtilWDYPPM.scaleMatrix_cropCenter(
                    mOrigBmpSize.getWidth(),
                    mOrigBmpSize.getHeight(), se.getSwapWidth(),
                    se.getSwapHeight());
        }
    }

    /**
     * With a swap element, the frame is computed from se's geometry and alpha; when no start
     * matrix was found, the swap holder's own inner matrix is read once and cached, the cast
     * requiring the holder to be an RImage. Without se, the frame uses the object's current
     * geometry and needs mAnimInnerMatrix from resetAnimations.
     */
    @Override
    protected void computeAnimationFrame(RenderElementAnimation anim, ISwapElement se) {
        if (se != null) {
            if (mAnimInnerMatrixPrevElem == null) {
                RImage prevRenderElement = (RImage) se.getSwapHolder();
                if (prevRenderElement != null) {
                    mAnimInnerMatrixPrevElem = new float[9];
                    prevRenderElement.getInnerImageMatrix(mAnimInnerMatrixPrevElem);
                }
            }

            anim.computeFrame(se.getSwapLeft(), se.getSwapTop(),
                    se.getSwapWidth(), se.getSwapHeight(),
                    se.getSwapRotation(), se.getSwapAlpha(),
                    mAnimInnerMatrixPrevElem);
        } else {
            RImage object = getObject();
            object.getInnerImageMatrix(mAnimInnerMatrix);

            anim.computeFrame(object.getLeft(),
                    object.getTop(), object.getWidth(), object.getHeight(),
                    object.getRotation(), getTargetAlpha(), mAnimInnerMatrix);
        }
    }

    /**
     * Mirrors computeAnimationFrame, including the lazy start matrix, so both test against the
     * same values.
     */
    @Override
    protected boolean hasAnimationStopped(RenderElementAnimation anim, ISwapElement se) {
        if (se != null) {
            if (mAnimInnerMatrixPrevElem == null) {
                RImage prevRenderElement = (RImage) se.getSwapHolder();
                if (prevRenderElement != null) {
                    mAnimInnerMatrixPrevElem = new float[9];
                    prevRenderElement.getInnerImageMatrix(mAnimInnerMatrixPrevElem);
                }
            }
            return anim.hasStopped(se.getSwapLeft(), se.getSwapTop(),
                    se.getSwapWidth(), se.getSwapHeight(),
                    se.getSwapRotation(), se.getSwapAlpha(),
                    mAnimInnerMatrixPrevElem);
        } else {
            RImage object = getObject();
            object.getInnerImageMatrix(mAnimInnerMatrix);
            return anim.hasStopped(object.getLeft(),
                    object.getTop(), object.getWidth(), object.getHeight(),
                    object.getRotation(), getTargetAlpha(), mAnimInnerMatrix);
        }
    }

    /**
     * True when any effect carries SubBitmapIntrinsicSettings, the kind setSubBitmapMatrix fills
     * with the element's matrix and size.
     */
    private boolean hasClippedEffect() {
        if (getObject().getEffects() != null) {
            for (FilterSettings f : getObject().getEffects()) {
                if (f instanceof SubBitmapIntrinsicSettings) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Besides the base check, a masked empty area re-prepares when it has no masked placeholder
     * yet, when its sideways orientation flipped, or when the rendered size moved by more than 100
     * pixels on either axis. Example: a placeholder prepared 800 wide is kept at 850 but rebuilt
     * at 950.
     */
    @Override
    protected boolean needsEmptyPrepare(float resolution) {
        if (super.needsEmptyPrepare(resolution)) {
            return true;
        }

        if (hasClipmask()) {

            // The reference taken here is released in finally on every return path.
            MaskedBitmap maskedPH = refMaskedEmptyPlaceholder();
            if (maskedPH == null) {
                return true;
            }

            try {
                UtilWDYPPM.Orientation orientation = UtilWDYPPM.Orientation
                        .getOrientation((int) (getRotation() + getPrjRot()));

                boolean isImgSwapped = UtilWDYPPM.Orientation
                        .isWidthHeightSwapped(orientation);

                //no need to re-prepare, if the size does not change
                float w = getWidth() * resolution;
                float h = getHeight() * resolution;
                float maskedW = maskedPH.areaWidth;
                float maskedH = maskedPH.areaHeight;

                if (isImgSwapped == maskedPH.swappedWH) {
                    if (Math.abs(w - maskedW) > 100) {
                        return true;
                    }

                    if (Math.abs(h - maskedH) > 100) {
                        return true;
                    }

                } else {
                    // orientation changed
                    return true;
                }

            } finally {
                maskedPH.delRef();
            }


            return false;
        }
        return false;
    }


    /**
     * Builds the masked empty placeholder at rendered size, with width and height swapped for
     * sideways frames: the placeholder image is scaled to cover that size and passed through
     * applyClipmask with a bitmap scale of 1. On failure it logs and keeps the previous one; on
     * success setMaskedEmptyPlaceholder swaps it in.
     */
    void prepareMaskedPlaceholder(float resolution) throws InterruptedException {
        UtilWDYPPM.Orientation orientation = UtilWDYPPM.Orientation
                .getOrientation((int) (getRotation() + getPrjRot()));


        float w, h;
        boolean isImgSwapped = UtilWDYPPM.Orientation
                .isWidthHeightSwapped(orientation);
        if (isImgSwapped) {
            w = getHeight() * resolution;
            h = getWidth() * resolution;
        } else {
            w = getWidth() * resolution;
            h = getHeight() * resolution;
        }
        IBitmap srcPH = mPlaceholderImage;
        srcPH = UtilBitmap.scaleBitmapProportionally(srcPH, EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL), Scale.scaleToFitOutside((int) w, (int) h));

        Rect sourceRect = new Rect();
        Scale.scaleToFitOutside((int) w, (int) h).calculateSrcRect(new Dimension(srcPH.getWidth(), srcPH.getHeight()), Gravity.CENTER(), sourceRect);
        RectF destRect = new RectF(0, 0, w, h);


        MaskedBitmap maskedEmptyPlaceholder = new MaskedBitmap();
        maskedEmptyPlaceholder.areaWidth = w;
        maskedEmptyPlaceholder.areaHeight = h;

        FloatArrayWrapper cp = new FloatArrayWrapper(1000);
        int sourceRectIdx = cp.allocRect4(sourceRect);
        int destRectIdx = cp.allocRect4(destRect);
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.setPolyToPoly(cp.base(), sourceRectIdx, cp.base(), destRectIdx, 4);
        maskedEmptyPlaceholder.swappedWH = isImgSwapped;
        rotationMatrix.reset();
        rotationMatrix.getValues(cp.base());

        maskedEmptyPlaceholder.maskedPlaceholderEmpty = applyClipmask(w, h, ((PPMRObject) getObject()).getArea().getAbstraction(AreaDecoration.class).getMask(), srcPH, 1f, cp.base(), mMaskBuffer, mImageController.getDSPool(), resolution);
        if (maskedEmptyPlaceholder.maskedPlaceholderEmpty == null) {
            Log.e(getClass(), "Failed to prepare empty placeholder");
            return;
        }
        setMaskedEmptyPlaceholder(maskedEmptyPlaceholder);
    }

    /**
     * Empty areas only refresh the masked placeholder. Otherwise the placeholder is dropped, the
     * pending effect index is promoted before the base preparation so the new bitmap is built with
     * it, and a changed file clears the cached transparency and the effect stack made for the old
     * file. Afterwards an active preview is recomputed from the fresh pinned bitmap, and a video
     * QR code area checks its linked video.
     */
    @Override
    public void doPrepare(AbsRenderElement.ResScalePinned resScale, boolean useCache)
            throws Exception {

        if (isEmpty()) {
            if (needsEmptyPrepare(resScale.get())) {
                prepareMaskedPlaceholder(resScale.get());
            }
            return;
        }

        setMaskedEmptyPlaceholder(null);

        // After this, applyEffectsIfAvailable no longer returns early for a pending index.
        if (mApplyEffectUpToNext != null) {
            mApplyEffectUpTo = mApplyEffectUpToNext.val;
            mApplyEffectUpToNext = null;
        }

        String filePath = this.getObject().getFile().toString();
        if (mLastFilePath == null || !filePath.equals(mLastFilePath)) {

            mLastFilePath = filePath;
            mIsTransparent = null;
            // lockInterruptibly lets an interrupted preparation give up instead of waiting for an
            // effect run that holds the lock.
            mEffectStackLock.lockInterruptibly();
            try {
                if (mEffectStack != null) {
                    mEffectStack.destroy();
                }
                mEffectStack = null;
            } finally {
                mEffectStackLock.unlock();
            }
        }
        super.doPrepare(resScale, useCache);
        if (mEffectPreviewStack != null) {
            mEffectPreviewStackLock.lockInterruptibly();
            try {
                // Checked again after locking, since doDestroy or disableEffectsPreview may have
                // cleared it in between.
                if (mEffectPreviewStack != null) {
                    // requires pinned bmp
                    updateEffectPreview(null, mPinnedBmp);
                }
            } finally {
                mEffectPreviewStackLock.unlock();
            }
        }

        // Video attachment region: check whether the linked video is accessible
        Area area = ((PPMRImage) getObject()).getArea();

        // For a video QR code area, AREA_SET_META entries are matched to the document's video
        // properties; the first match has its video URI checked, and a failure is put on the
        // document as a VideoAccessException for this area. The labelled break ends both loops at
        // that first match, whether or not the check failed.
        if (area.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
            sync:
            for (String meta : area.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
                for (PropertiesVideo pv : area.getParentDocument().getProperties(PropertiesVideo.class)) {
                    if (meta.equals(pv.getAreaSetMeta())) {
                        Throwable t = DSStateChecker.get().getOrUpdate(mImageController.getDSPool(), pv.getVideoURI());
                        if (t != null) {
                            area.getParentDocument().putException(area.getId(), new VideoAccessException(t));
                        }
                        break sync;
                    }
                }
            }
        }
    }

    /**
     * Loads within the pinned resolution limit, applies effects in place, then swaps in the
     * clip-masked copy when a mask applies and destroys the unmasked bitmap. A preview fallback
     * comes back with its UsingPreviewException in the result.
     */
    @Override
    protected BitmapRes createPinnedBitmap(ResScalePinned resScale) throws Exception {
        RImage r = getObject();

        BitmapRes bmp = getBitmap(resScale.get(), getMaxResPinned().get(), r.getFile(), true);
        applyEffectsIfAvailable(bmp.bitmap, resScale.get(), r);

        IBitmap clipped;
        if ((clipped = applyClipmask(bmp.bitmap, resScale.get())) != null) {
            IBitmap old = bmp.bitmap;
            bmp.bitmap = clipped;
            old.destroy();
        }

        return bmp;
    }

    /**
     * Loads the file at the size the element needs, throwing only when the failure's trace
     * contains an InterruptedException; other failures come back as a BitmapRes with a null bitmap
     * and the error. mOrigBmpSize is refreshed as a side effect.
     */
    private BitmapRes tryGetBitmap(float resScale, int maxRes, boolean matchX, Id imageId) {
        try {
            mOrigBmpSize = mImageController.getRotImageSize(imageId);

            float[] mirrorAndAlpha = new float[9];

            IMatrix m = createMatrix();
            getInnerImageMatrix(mirrorAndAlpha);
            m.setValues(mirrorAndAlpha);

            float meanScale = m.mapRadius(1f);

            // Target size is original size times resolution times the inner matrix's mean scale,
            // the mapped radius of a unit circle. Example: 4000 by 3000 at resolution 0.5 and mean
            // scale 1 gives 2000 by 1500; with maxRes 1024 the factor 0.512 yields 1024 by 768.
            int widthScaled = (int) (mOrigBmpSize.getWidth() * resScale * meanScale);
            int heightScaled = (int) (mOrigBmpSize.getHeight() * resScale * meanScale);

            // limit the larger side to maxRes
            if (Math.max(widthScaled, heightScaled) > maxRes) {
                // factor we need to scale both sides
                float factor = (float) maxRes
                        / Math.max(widthScaled, heightScaled);
                widthScaled *= factor;
                heightScaled *= factor;


            }

            // prevent div by 0
            widthScaled = Math.max(10, widthScaled);
            heightScaled = Math.max(10, heightScaled);

            // A target above the original on either side loads at native size without upscaling;
            // otherwise the image is scaled to fit inside the target. Example: 1024 by 768 from a
            // 4000 by 3000 original fits inside.
            Scale scale = (widthScaled > mOrigBmpSize.getWidth()
                    || heightScaled > mOrigBmpSize.getHeight()) ? Scale.none()
                    : Scale.scaleToFitInside(widthScaled, heightScaled);
            if (widthScaled == 0 || heightScaled == 0) {
                throw new IllegalStateException();
            }

            // Load the rotated bitmap


            ImageController.GetImageRes res = mImageController.getImage(
                    imageId, scale, matchX);
            IBitmap bmp = res.bitmap;
            if (bmp == null) {
                throw new RuntimeException("not able to load imagedata from " + imageId, res.errorsIfAny);
            }

            BitmapRes out = BitmapRes.alloc(bmp, res.errorsIfAny);
            return out;
        } catch (Throwable t) {
            // Interruption is rethrown unchecked so callers stop; every other failure is returned
            // as data.
            if (Objects.traceContains(t, InterruptedException.class)) {
                throw new InterruptedRuntimeException(t);
            }
            return BitmapRes.alloc(null, t);
        }
    }

    /**
     * Asks DSStateChecker for the file's current error; empty areas report none.
     */
    @Override
    protected boolean stillHasErrors() {
        if (isEmpty()) {
            return false;
        }

        Throwable err = DSStateChecker.get().getOrUpdate(mImageController.getDSPool(), getFile());
        return (err != null);
    }

    /**
     * Tries the file first; success clears the file's recorded error. On failure it records the
     * error, re-reads the rotated size through UtilBitmap or a stored preview, retries with matchX
     * true, then falls back to decoding the stored preview. The area gets a missing-resource issue
     * whenever the first load failed. Without any fallback it throws; with one it returns the
     * fallback tagged with a UsingPreviewException. Interruption is checked between steps.
     */
    private BitmapRes getBitmap(float resolution, int maxRes, Id file,
                                boolean matchX) throws IOException, InterruptedException {

        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        BitmapRes bmpWithStateInformation = tryGetBitmap(resolution, maxRes, false, file);
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }

        if (bmpWithStateInformation.errorsIfAny == null && bmpWithStateInformation.bitmap != null) {
            // Only the pinned path passes matchX true, so only it updates mUsingPreview.
            if (matchX) {
                mUsingPreview = false;
            }
            DSStateChecker.get().setError(file, null);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            return BitmapRes.alloc(bmpWithStateInformation.bitmap, null);
        }


        if (bmpWithStateInformation.errorsIfAny != null) {
            DSStateChecker.get().setError(file, bmpWithStateInformation.errorsIfAny);
        }


        mOrigBmpSize = null;
        Result<Dimension, DecErr> r = UtilBitmap.getRotatedDimension(mGraphics, mImageController.getDSPool(), file, VFS.getCache(), false);
        if (r.isOk()) {
            mOrigBmpSize = r.get();
        }


        BitmapRes fallback = null;
        if (mOrigBmpSize == null) {
            if (mImagePreviews != null) {
                ImagePreview preview = mImagePreviews
                        .getPreviewOf(file);
                if (preview != null) {
                    mOrigBmpSize = preview.getFullImageSize();
                }
            }
        }

        if (mOrigBmpSize != null) {
            fallback = tryGetBitmap(resolution, maxRes, true, file);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            // A failed retry clears mOrigBmpSize again, leaving the preview branch below to set
            // it.
            if (fallback == null || fallback.errorsIfAny != null || fallback.bitmap == null) {
                fallback = null;
                mOrigBmpSize = null;
            }
        }

        ImagePreview preview = null;
        if (fallback == null && mImagePreviews != null) {
            preview = mImagePreviews
                    .getPreviewOf(file);
            if (preview != null) {
                mOrigBmpSize = preview.getFullImageSize();

                fallback = BitmapRes.alloc(preview.decode(AndroidGraphics.getInstance()), null);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                if (fallback.bitmap == null) {
                    mOrigBmpSize = null;
                    fallback = null;
                }
            }
        }


        if (bmpWithStateInformation.errorsIfAny != null) {
            AreaHelper.setIssueResMissing(mProject.getModel().get().getArea(getId()), new Exception(bmpWithStateInformation.errorsIfAny));
        }

        if (fallback == null) {
            // no fallback available
            throw new RuntimeException("not able to load imagedata from " + file, bmpWithStateInformation.errorsIfAny);
        } else {

            if (matchX) {
                mUsingPreview = true;
            }
            return BitmapRes.alloc(fallback.bitmap, new UsingPreviewException(bmpWithStateInformation.errorsIfAny));
        }
    }

    /**
     * Loads within the high-res limit, applies the same effects and clip mask as the pinned path,
     * draws fully opaque and destroys the bitmap. A load error other than UsingPreviewException is
     * rethrown after drawing, wrapped when it is not an Exception.
     */
    @Override
    protected void renderHighResSpecific(ICanvas canvas, ResScaleHighRes resScale) throws Exception {
        // Get the source bitmap
        RImage r = getObject();

        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }

        // matchX false here, so a preview fallback leaves mUsingPreview unchanged.
        final BitmapRes bmpR = getBitmap(resScale.get(), getMaxResHighRes().get(), r.getFile(), false);
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }

        applyEffectsIfAvailable(bmpR.bitmap, resScale.get(), r);

        IBitmap clipped;
        if ((clipped = applyClipmask(bmpR.bitmap, resScale.get())) != null) {
            IBitmap old = bmpR.bitmap;
            bmpR.bitmap = clipped;
            old.destroy();
        }

        // draw resulting image
        drawClipped(canvas, resScale.get(), bmpR.bitmap, 0xff);

        // Clean up:
        // Destroy bitmap
        bmpR.bitmap.destroy();

        // Throw exception if there is one
        if (bmpR.errorsIfAny != null && !(bmpR.errorsIfAny instanceof UsingPreviewException)) {
            if (bmpR.errorsIfAny instanceof Exception) {
                throw (Exception) bmpR.errorsIfAny;
            } else {
                throw new Exception(bmpR.errorsIfAny);
            }
        }
    }

    /**
     * No high-res pass while the original size is unknown, an effect preview is active or a stored
     * preview is in use. Otherwise one is needed when the larger side at this scale exceeds the
     * pinned limit. Example: 4000 wide at resolution 0.5 and mean scale 1 is 2000, above a pinned
     * limit of 1024.
     */
    @Override
    protected boolean isHighResNeededSpecific(ResScaleHighRes resScale) {
        if (mOrigBmpSize == null || mEffectPreviewStack != null || mUsingPreview) {
            return false;
        }

        float[] mirrorAndAlpha = new float[9];

        IMatrix m = createMatrix();
        getInnerImageMatrix(mirrorAndAlpha);
        m.setValues(mirrorAndAlpha);

        float meanScale = m.mapRadius(1f);

        int newWidth = (int) (mOrigBmpSize.getWidth() * resScale.get() * meanScale);
        int newHeight = (int) (mOrigBmpSize.getHeight() * resScale.get() * meanScale);
        MaxResPinned maxRes = getMaxResPinned();
        boolean higherResNeeded = Math.max(newWidth, newHeight) > maxRes.get();
        return higherResNeeded;
    }

    /**
     * Puts one shared SubBitmapIntrinsics on every sub-bitmap setting in effects, changing those
     * settings in place.
     */
    private static void setSubBitmapMatrix(List<FilterSettings> effects, final float[] modifiedMatrixArr, final float modifiedWidth, final float modifiedHeight) {
        SubBitmapIntrinsics newIntrinsics = new SubBitmapIntrinsics(modifiedMatrixArr, modifiedWidth, modifiedHeight);
        for (FilterSettings f : effects) {
            if (f instanceof SubBitmapIntrinsicSettings) {
                ((SubBitmapIntrinsicSettings) f).subBitmap().set(newIntrinsics);
            }
        }
    }

    /**
     * Writes meanScale into every ScaledBitmapSettings in effects, also in place.
     */
    private static void setBitmapScaling(List<FilterSettings> effects, final float meanScale) {
        for (FilterSettings f : effects) {
            if (f instanceof ScaledBitmapSettings) {
                ((ScaledBitmapSettings) f).bitmapScale().set(meanScale);
            }
        }
    }


    /**
     * Returns a new list without WelraNoDefault effects; the input list is not changed.
     */
    protected static List<FilterSettings> removeExpensiveEffects(List<FilterSettings> effects) {
        List<FilterSettings> ret = new ArrayList<>(effects.size());
        for (int i = 0; i < effects.size(); ++i) {
            FilterSettings f = effects.get(i);
            // Filter ids are compared through EffectType.isSameEffect, not by plain equality.
            if (!EffectType.isSameEffect(EffectType.WelraNoDefault, f.filterId().get())) {
                ret.add(f);
            }
        }
        return ret;
    }

    /**
     * Runs the object's effects on bmp in place under mEffectStack's lock and reports whether they
     * ran. It returns early while destroying or while an effect index is pending; an absent or,
     * after filtering, empty effect list also drops the stack. With an applied index the stack
     * runs from 0 to that index, else over the whole list. A stack failure is printed and returns
     * false.
     */
    private boolean applyEffectsIfAvailable(IBitmap bmp, float resolution,
                                            RImage r) {

        if (isDestroyingOrDestroyed()) {
            return false;
        }
        if (mApplyEffectUpToNext != null) {
            return false;
        }

        try {
            mEffectStackLock.lock();
            final List<FilterSettings> effects = r.getEffects();

            if (effects == null) {
                if (mEffectStack != null) {
                    mEffectStack.destroy();
                }
                mEffectStack = null;
                return false;
            }

            // The filtered list holds the same setting objects, so the in-place updates below also
            // reach the object's effects.
            final List<FilterSettings> efEffects = mExpensiveEffectsEnabled ? effects : removeExpensiveEffects(effects);
            int effectsSize = efEffects.size();
            if (effectsSize < 1) {
                if (mEffectStack != null) {
                    mEffectStack.destroy();
                }
                mEffectStack = null;
                return false;
            }

            // With an index applied, a list of fewer than two effects is left unprocessed here.
            if (mApplyEffectUpTo != null && effectsSize < 2) {
                return false;
            }


            final float[] modifiedMatrixArr = new float[9];
            getInnerImageMatrix(modifiedMatrixArr);
            IMatrix m = createMatrix();
            m.setValues(modifiedMatrixArr);

            final float meanScale = m.mapRadius(1f);
            // Sub-bitmap sides are at least the element size and at least 10 more than the
            // smallest effect unit. Example: resolution 0.5 and mean scale 0.1 give 1 / 0.05 = 20,
            // so each side is at least 30.
            final float minEffectRes = 1f / (resolution * meanScale);
            final float subWidth = Math.max(minEffectRes + 10f, getWidth());
            final float subHeight = Math.max(minEffectRes + 10f, getHeight());
            setSubBitmapMatrix(efEffects, modifiedMatrixArr, (int) subWidth, (int) subHeight);
            setBitmapScaling(efEffects, meanScale);

            bmp.lockBitmap();
            try {
                // Created lazily and kept until the file or render object changes or the element
                // is destroyed.
                if (mEffectStack == null) {
                    mEffectStack = createFilterStack();
                }
                if (mApplyEffectUpTo != null) {
                    mEffectStack.run(efEffects, 0, mApplyEffectUpTo,
                            bmp);
                } else {
                    mEffectStack.run(efEffects, bmp);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            } finally {
                bmp.unlockBitmap();
            }
        } finally {
            mEffectStackLock.unlock();
        }
        return true;
    }

    /**
     * Refreshes mOrigBmpSize and the file's error state without loading pixels, clearing
     * mUsingPreview first. If the size can't be read, a stored preview supplies it, mUsingPreview
     * is set and the area gets a missing-resource issue; without a preview the failure is
     * rethrown.
     */
    @Override
    protected void onDoPreparePinnedInCache() throws Exception {
        mUsingPreview = false;
        try {
            mOrigBmpSize = mImageController
                    .getRotImageSize(getObject().getFile());
            Throwable err = DSStateChecker.get().getOrUpdate(mImageController.getDSPool(), getObject().getFile());
            if (err != null) {
                AreaHelper.setIssueResMissing(mProject.getModel().get().getArea(getId()), err);
            }

        } catch (Throwable t) {
            if (mImagePreviews == null) {
                throw t;
            }
            // fallback with file preview dimension
            ImagePreview preview = mImagePreviews
                    .getPreviewOf(getObject().getFile());
            if (preview == null) {
                throw t;
            }
            mUsingPreview = true;
            AreaHelper.setIssueResMissing(mProject.getModel().get().getArea(getId()), t);
            mOrigBmpSize = preview.getFullImageSize();
        }
    }

    /**
     * Runs only the effect at mApplyEffectUpTo on bmp, with the bounds mApplyEffectUpTo and
     * mApplyEffectUpTo + 1. It returns false without running when bmp is destroyed, the element is
     * destroying, there are no effects, or the index is null or past the end. Example: with three
     * effects, index 2 runs the last one and index 3 returns false. Observers get a start event
     * and, in finally, a finish event.
     */
    private boolean applyEffectForPreview(IBitmap bmp) throws InterruptedException {
        try {
            bmp.lockBitmap();

            if (bmp.isDestroyed()) {
                return false;
            }

            notifyObservers(ObserverInterface.ObservableEvent.EVT_START_COMPUTING_EFFECT_PREVIEW);

            if (isDestroyingOrDestroyed()) {
                return false;
            }

            RImage r = getObject();

            if (r.getEffects() == null) {
                return false;
            }

            int effectsSize = r.getEffects().size();
            if (effectsSize < 1) {
                return false;
            }

            if (mApplyEffectUpTo == null
                    || mApplyEffectUpTo + 1 > effectsSize) {
                return false;
            }

            final float[] origMatrixArr = new float[9];
            r.getInnerImageMatrix(origMatrixArr);

            final float[] modifiedMatrixArr = new float[9];
            IMatrix m = createMatrix();
            getInnerImageMatrix(modifiedMatrixArr);
            m.setValues(modifiedMatrixArr);

            final float meanScale = m.mapRadius(1f);

            mEffectPreviewStackLock.lock();
            try {
                // Sub-bitmap intrinsics take the object's stored matrix and the element size,
                // while bitmap scaling takes the mean scale of the possibly animated matrix.
                setSubBitmapMatrix(mEffectPreviewSettings, origMatrixArr, getWidth(), getHeight());
                setBitmapScaling(r.getEffects(), meanScale);
                mEffectPreviewStack.run(mEffectPreviewSettings,
                        mApplyEffectUpTo,
                        mApplyEffectUpTo + 1, bmp);
            } finally {
                mEffectPreviewStackLock.unlock();
            }
        } finally {
            bmp.unlockBitmap();
            notifyObservers(ObserverInterface.ObservableEvent.EVT_FINISHED_COMPUTING_EFFECT_PREVIEW);
        }
        return true;
    }

    /**
     * Draws the pinned bitmap at alpha 0x78, which is 120 of 255 or about 47 percent.
     */
    @Override
    protected void renderAsOverlay(ICanvas canvas, float resolution) throws Exception {
        IPaint paint = createPaint();
        paint.setAlpha(0x78);
        drawBitmapIntoCanvas(canvas, mPinnedBmp, null, resolution, paint);
    }

    /**
     * Draws bmp with the given alpha through drawBitmapIntoCanvas using the element's own inner
     * matrix.
     */
    private void drawClipped(ICanvas clipped, float resolution, IBitmap bmp,
                             int alpha) throws Exception {
        IPaint paint = createPaint();

        paint.setAlpha(alpha);
        drawBitmapIntoCanvas(clipped, bmp, null, resolution, paint);
    }

    /**
     * Local copies keep the drawn bitmaps fixed even if the fields change, and both stay locked
     * until finally. Without a preview the pinned bitmap is drawn alone; with one, the original
     * part and the preview part are clipped side by side at the split.
     */
    @Override
    protected void renderClipped(ICanvas canvas, float scale, int targetAlpha) throws Exception {
        IBitmap previewBmpCpy = mEffectPreviewBitmapToRender;
        IBitmap pinnedCpy = mPinnedBmp;
        if (previewBmpCpy != null)
            previewBmpCpy.lockBitmap();
        if (pinnedCpy != null)
            pinnedCpy.lockBitmap();
        try {
            // Unlocked and nulled here so finally doesn't unlock the preview a second time.
            if (previewBmpCpy != null && previewBmpCpy.isDestroyed()) {
                previewBmpCpy.unlockBitmap();
                previewBmpCpy = null;

                // the preview is gone, draw the pinned bitmap only
                drawClipped(canvas, scale, pinnedCpy, targetAlpha);
                return;
            }

            if (previewBmpCpy != null) {
                int w = round(getWidth() * scale);
                int h = round(getHeight() * scale);

                UtilWDYPPM.Orientation orientation = UtilWDYPPM.Orientation
                        .getOrientation((int) (getObject().getRotation()
                                + getPrjRot()));

                float splitPosPercentage = mEffectPreviewSplitPos;
                RectF originalRect = null;
                RectF previewRect = null;
                // Example: DEFAULT with w 400 and split 0.5 puts the preview in x 0 to 200 and the
                // original in 200 to 400; ROT_PLUS_90 puts the preview in the bottom band from h *
                // (1 - split) to h.
                switch (orientation) {
                    case DEFAULT:
                        previewRect = new RectF(0, 0, w * splitPosPercentage, h);
                        originalRect = new RectF(w * splitPosPercentage, 0, w, h);
                        break;
                    case ROT_PLUS_90:
                        previewRect = new RectF(0, h * (1 - splitPosPercentage), w, h);
                        originalRect = new RectF(0, 0, w, h * (1 - splitPosPercentage));
                        break;
                    case ROT_180:
                        previewRect = new RectF(w * (1 - splitPosPercentage), 0, w, h);
                        originalRect = new RectF(0, 0, w * (1 - splitPosPercentage), h);
                        break;
                    case ROT_MINUS_90:
                        previewRect = new RectF(0, 0, w, h * splitPosPercentage);
                        originalRect = new RectF(0, h * splitPosPercentage, w, h);
                        break;
                    default:
                        throw new IllegalStateException("Unknown orientation");
                }

                canvas.save();
                try {
                    canvas.clipRect(originalRect);
                    drawClipped(canvas, scale, pinnedCpy, targetAlpha);
                } finally {
                    canvas.restore();
                }

                // This clip isn't undone here; it stays on the canvas the caller passed in.
                canvas.clipRect(previewRect);
                drawClipped(canvas, scale, previewBmpCpy, targetAlpha);
                return;
            }

            drawClipped(canvas, scale, pinnedCpy, targetAlpha);

        } finally {
            if (previewBmpCpy != null) {
                previewBmpCpy.unlockBitmap();

            }
            if (pinnedCpy != null) {
                pinnedCpy.unlockBitmap();
            }
        }
    }

    /**
     * Example: a 4000 by 3000 original gives 1.333; without an original size the visible area's
     * ratio is used.
     */
    @Override
    public float getPreviewAspectRatio() {
        float aspect;
        if (mOrigBmpSize != null) {
            aspect = (float) mOrigBmpSize.getWidth() / mOrigBmpSize.getHeight();
        } else {
            aspect = getVisibleWidth() / getVisibleHeight();
        }
        return aspect;
    }

    /**
     * Read by renderClipped on its next draw; it enters getRenderKey only when buffering is
     * needed.
     */
    public void setEffectPreviewSplitPos(float posPercentage) {
        mEffectPreviewSplitPos = posPercentage;
    }

    /**
     * Under the preparation lock, drops the effect stack, clears mUsingPreview, hands the object
     * to the base class, re-reads the entangled area and forgets the cached transparency so each
     * is recomputed for the new object.
     */
    @Override
    public void updateRenderObject(RImage object) {
        this.lockPreparation();
        try {
            // destroy effect stack
            mEffectStackLock.lock();
            try {
                if (mEffectStack != null) {
                    mEffectStack.destroy();
                }
                mEffectStack = null;
            } finally {
                mEffectStackLock.unlock();
            }

            mUsingPreview = false;
            super.updateRenderObject(object);
            getEntangledAreas();
            mIsTransparent = null;
        } finally {
            unlockPreparation();
        }
    }

    /**
     * Returns the original (rotated) image dimensions, or null if not known yet.
     *
     * @return
     */
    public Dimension getOrigImageDimensions() {
        return mOrigBmpSize;
    }

    /**
     * Masks bmp with the area decoration's mask, using the area size and the AreaImage matrix from
     * the document rather than the animated matrix. bitmapScale is the loaded bitmap's size
     * relative to the original: 1000 by 750 from 4000 by 3000 gives 0.25. Needs mOrigBmpSize set;
     * returns null when the area has no decoration.
     */
    IBitmap applyClipmask(IBitmap bmp, float resolution) throws InterruptedException {
        Area area = ((PPMRObject) getObject()).getArea();
        if (!area.hasAbstraction(AreaDecoration.class)) {
            return null;
        }
        AreaDecoration areaDecoration = area.getAbstraction(AreaDecoration.class);
        float[] imagematrix = new float[9];
        AreaImage areaImage = area.getAbstraction(AreaImage.class);
        areaImage.getImageMatrix(imagematrix);
        return applyClipmask(area.getWidth(), area.getHeight(), areaDecoration.getMask(), bmp, Math.min((bmp.getWidth() * 1.0f / this.mOrigBmpSize.getWidth()), (bmp.getHeight() * 1.0f / this.mOrigBmpSize.getHeight())), imagematrix, mMaskBuffer, mImageController.getDSPool(), resolution);
    }


    /**
     * Returns a new bitmap of bmp's size holding the image only where the mask allows, or null
     * when bmp or the mask id is null or the SVG can't be loaded; bmp itself is only read. The SVG
     * is parsed once into maskBuffer and reused. Runs under sClipMaskSemaphore, blocking for a
     * permit and throwing when interrupted while waiting.
     */
    static IBitmap applyClipmask(float targetAreaWidth, float targetAreaHeight, Id clipmask, IBitmap bmp, float bitmapScale, float[] imagematrix, ClipmaskBuffer maskBuffer, DSHandle dsRootHandle, float resolution) throws InterruptedException {
        if (bmp == null) {
            return null;
        }
        if (clipmask == null) {
            return null;
        }
        sClipMaskSemaphore.acquire();
        try {
            IBitmap maskedDstBmp = bmp.getGraphics().createBitmap(bmp.getWidth(), bmp.getHeight());
            // The destination starts opaque white; pixels outside the mask's document rectangle
            // stay white and so keep the image after the multiply.
            maskedDstBmp.eraseColor(0xffffffff);

            bmp.lockBitmap();
            try {
                if (maskBuffer.maskSVG == null) {
                    try {
                        maskBuffer.maskSVG = DS.read(dsRootHandle, clipmask,
                                dsInputStream -> {
                                    try {
                                        return Result.ok(SVG.getFromInputStream(dsInputStream));
                                    } catch (SVGParseException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                        ).get();
                    } catch (Throwable t2) {
                        Log.e(ClipmaskBuffer.class, "Clipmask-loading failed", t2);
                        return null;
                    }
                }
                // Use the imagematrix (translate + rotate + skew), but convert
                // it to the coordinate system of the mask
                // (override dst-x -> *targetAreaWidth, dst-y -> *targetAreaHeight)

                IMatrix mirrorAndZoom = bmp.getGraphics().createMatrix();
                // Inverting turns the image matrix into a device-to-image mapping, so mask
                // coordinates land on the bitmap's own pixels; with a null matrix the identity is
                // used.
                if (imagematrix != null) {
                    mirrorAndZoom.setValues(imagematrix);
                    // ->devicePixel=>imagePixel
                    mirrorAndZoom.invert(mirrorAndZoom);
                }

                ICanvas dstCanvas = maskedDstBmp.getGraphics().createCanvas(maskedDstBmp);
                /* Clear the mask a little bit bigger (+1px) than the
                 * bitmap, because when drawing the bitmap to the
                 * canvas, it might have scaled a little bit and you
                 * would see white pixels on one side.
                 */
                dstCanvas.save();
                try {
                    // Scales from original-image pixels down to the loaded bitmap's pixels before
                    // the inverted image matrix and the mask-document scale apply.
                    dstCanvas.scale(bitmapScale, bitmapScale);

                    maskBuffer.maskSVG.getDocumentViewBox();

                    dstCanvas.concat(mirrorAndZoom);

                    // Maps the mask's document units onto the area size, so the whole SVG spans
                    // the area.
                    dstCanvas.scale(targetAreaWidth / maskBuffer.maskSVG.getDocumentWidth(), targetAreaHeight / maskBuffer.maskSVG.getDocumentHeight());

                    //Clear the mask area
                    IPaint aa = maskBuffer.clearPaint;
                    if (aa == null) {
                        aa = dstCanvas.getGraphics().createPaint();
                        maskBuffer.clearPaint = aa;


                        IXfermode x = aa.getGraphics().createXfermode(IXfermode.Mode.CLEAR);
                        aa.setXfermode(x);
                    }

                    float epsilon = 1f / bitmapScale;
                    dstCanvas.drawRect(-epsilon, -epsilon, maskBuffer.maskSVG.getDocumentWidth() + epsilon, maskBuffer.maskSVG.getDocumentHeight() + epsilon, aa);

                    /*
                     * Draw the svg with our final render resolution
                     */
                    int renderWidth = (int) (targetAreaWidth * resolution);
                    int renderHeight = (int) (targetAreaHeight * resolution);

                    IBitmap svgBitmap = bmp.getGraphics().createBitmap(renderWidth, renderHeight);
                    ICanvas canvas = svgBitmap.getGraphics().createCanvas(svgBitmap);

                    canvas.scale((1f * renderWidth) / maskBuffer.maskSVG.getDocumentWidth(), (1f * renderHeight) / maskBuffer.maskSVG.getDocumentHeight());
                    AndroidCanvas androidCanvas = (AndroidCanvas) canvas;
                    maskBuffer.maskSVG.renderToCanvas(androidCanvas.getDelegate());

                    /*
                     * The alpha of the drawn mask becomes its alpha minus its red channel
                     */
                    float[] toBlackMatrix = new float[]{
                            1f, 0, 0, 0, 0,
                            0, 1f, 0, 0, 0,
                            0, 0, 1f, 0, 0,
                            -1f, 0, 0, 1f, 0

                    };
                    // Per pixel, new alpha = alpha - red: an opaque white mask pixel (red 255,
                    // alpha 255) ends at 0, an opaque black one keeps 255, and colour channels
                    // pass unchanged.
                    IColorMatrixColorFilter colorFilterToBlack = svgBitmap.getGraphics().createColorMatrixColorFilter(toBlackMatrix);

                    {
                        IPaint inverter = svgBitmap.getGraphics().createPaint();
                        inverter.setFilterBitmap(true);
                        inverter.setColorFilter(colorFilterToBlack);

                        IMatrix matrix = svgBitmap.getGraphics().createMatrix();
                        matrix.setScale(maskBuffer.maskSVG.getDocumentWidth() / (float) svgBitmap.getWidth(), maskBuffer.maskSVG.getDocumentHeight() / (float) svgBitmap.getHeight());

                        // Drawn over the cleared rectangle, the filtered mask leaves pixels opaque
                        // only where it was dark; the matrix scales the rasterised mask back to
                        // document units.
                        dstCanvas.drawBitmap(svgBitmap, matrix, inverter);
                        svgBitmap.destroy();
                    }

                    // fill the still visible pixels with white
                    IPaint fill = dstCanvas.getGraphics().createPaint();
                    fill.setColor(0xffffffff);
                    fill.setXfermode(fill.getGraphics().createXfermode(IXfermode.Mode.SRC_ATOP));
                    ((AndroidCanvas) dstCanvas).drawPaint(((AndroidPaint) fill).getDelegate());
                } finally {
                    dstCanvas.restore();
                }

                // multiply the image onto the mask
                IPaint maskfx = maskBuffer.paint;
                if (maskfx == null) {
                    maskfx = dstCanvas.getGraphics().createPaint();
                    maskBuffer.paint = maskfx;
                    maskfx.setXfermode(maskfx.getGraphics().createXfermode(IXfermode.Mode.MULTIPLY));
                }
                // On opaque white destination pixels the multiply reproduces the image;
                // transparent destination pixels stay transparent, hiding the image where the mask
                // was white.
                dstCanvas.drawBitmap(bmp, 0, 0, maskfx);
            } finally {
                bmp.unlockBitmap();
            }

            return maskedDstBmp;
        } finally {
            sClipMaskSemaphore.release();
        }
    }

    /**
     * Holds the parsed mask and the two lazily created paints between applyClipmask calls; once
     * maskSVG is set it is not read again.
     */
    static class ClipmaskBuffer {
        SVG maskSVG;
        IPaint clearPaint;
        IPaint paint;
    }


    /**
     * Adds a reference that the caller must release with delRef; returns null when there is no
     * masked placeholder.
     */
    synchronized MaskedBitmap refMaskedEmptyPlaceholder() {
        MaskedBitmap maskedPH = this.mMaskedEmptyPlaceholder;
        if (maskedPH != null) {
            maskedPH.addRef();
        }
        return this.mMaskedEmptyPlaceholder;
    }

    /**
     * Releases the reference on the old placeholder and takes one on the new one. A fresh
     * MaskedBitmap starts at zero, so this reference is its first; passing null just drops the
     * current one.
     */
    synchronized void setMaskedEmptyPlaceholder(MaskedBitmap maskedEmptyPlaceholder) {
        if (this.mMaskedEmptyPlaceholder != null) {
            this.mMaskedEmptyPlaceholder.delRef();
        }
        this.mMaskedEmptyPlaceholder = maskedEmptyPlaceholder;
        if (this.mMaskedEmptyPlaceholder != null) {
            this.mMaskedEmptyPlaceholder.addRef();
        }
    }
    MaskedBitmap mMaskedEmptyPlaceholder;

    /**
     * Reference-counted masked placeholder, with the rendered size it was made for and whether
     * width and height were swapped, which needsEmptyPrepare compares against.
     */
    static class MaskedBitmap {
        IBitmap maskedPlaceholderEmpty;
        float areaWidth, areaHeight;
        boolean swappedWH;
        int refcount;

        synchronized void addRef() {
            refcount++;
        }

        /**
         * Destroys the bitmap once the count reaches zero or below; it must not be drawn after
         * that.
         */
        synchronized void delRef() {
            refcount--;
            if (refcount <= 0) {
                maskedPlaceholderEmpty.destroy();
            }
        }
    }

    /**
     * Mutable holder for a pending effect index so enableEffectsPreview can update it in place;
     * its hash feeds getPrepareKey. Example: val 2 hashes to 74 and null to 37, so a pending clear
     * still changes the key.
     */
    private class RefInt {
        Integer val;

        public RefInt(Integer mApplyEffectUpTo) {
            this.val = mApplyEffectUpTo;
        }

        @Override
        public int hashCode() {
            if (val != null) {
                return 37 * val.hashCode();
            }
            return 37;
        }
    }

    /**
     * Read by applyEffectsIfAvailable on the next preparation; this setter doesn't itself start
     * one.
     */
    @Override
    public void setExpensiveEffectsEnabled(boolean enableEffects) {
        mExpensiveEffectsEnabled = enableEffects;
    }

    @Override
    public boolean getExpensiveEffectsEnabled() {
        return mExpensiveEffectsEnabled;
    }

    /**
     * Put on the document for a video QR code area whose linked video failed the access check; the
     * cause is the checker's error.
     */
    public static class VideoAccessException extends Exception {
        public VideoAccessException(Throwable t) {
            super(t);
        }
    }


}
