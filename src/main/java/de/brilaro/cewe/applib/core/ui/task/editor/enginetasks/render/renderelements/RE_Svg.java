/*
 * Rasterises an SVG file from the project data source into the pinned bitmap or a high-res canvas.
 * render reads the file again on each call, clears its styles and applies the area's stylesheet if
 * one exists. It then maps the document size onto the element size after the object's inner matrix
 * and copies the result to the destination in SRC mode. getRenderKey and getPrepareKey hash the
 * file path, the inner matrix and the stylesheet, and getPrepareKey also hashes resScale, so
 * changes to any of these produce new cache keys. The class owns mInputBinding from construction
 * until doDestroy closes it.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;

import com.caverock.androidsvg.SVGExternalFileResolver;
import com.caverock.androidsvg.SVGParseException;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.RectF;

import de.brilaro.bellerophonjni.api.ImageOutputContext;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.ppm.PPMRSVG;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.model.RSVG;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.svg.OutputContext;
import de.brilaro.svg.SVGDocument;
import de.brilaro.svg_binding.SVGInputBinding;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidCanvas;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;

import std.Result;
import std.datasource.DS;
import std.datasource.abstractions.dao.Id;

public class RE_Svg extends AbsRenderElementPinned<RSVG> {

    /**
     * Resolver for external files which may be injected from outside.
     */
    public static SVGExternalFileResolver sInjectedResolver = null;
    private final ImageController mImageController;

    private final CWProject<?> mProject;
    /**
     * The document parsed by the latest render call. It is replaced on every call and only changed
     * inside the synchronized render.
     */
    private SVGDocument mSvg;
    private Picture mPicture;
    /**
     * Starts empty, is set by each render and is cleared to null by updateRenderObject;
     * shouldDoPrepareAsUpdate compares the current path against it.
     */
    private String mLastFilePath = "";
    private String mLastStyleSheet = "";
    /**
     * Created over the project's data-source pool and used both to apply stylesheets and to build
     * the OutputContext.
     */
    private SVGInputBinding mInputBinding;

    public RE_Svg(IGraphics graphics, ImageCache renderBufferCache, RSVG obj,
                  ImageController imageController, ImageCache prepareCache, CWProject<?> project) {
        super(graphics, renderBufferCache, obj, prepareCache, imageController.getDSPool());
        mImageController = imageController;
        mProject = project;
        mInputBinding = new SVGInputBinding(project.getDSPool());
    }

    private Canvas fixMeByRefactorAndroidSvgToWDGAPI(ICanvas src) {
        // Unwraps the platform canvas; this works only when src is an AndroidCanvas, otherwise the
        // cast throws ClassCastException.
        return ((AndroidCanvas) src).getDelegate();
    }

    /**
     * Returns text only for a PPMRSVG whose area has an AreaSVG abstraction with a non-null
     * stylesheet; in every other case it returns null, meaning no stylesheet.
     */
    String getStylesheet() {
        RSVG rsvg = getObject();
        if (rsvg instanceof PPMRSVG) {
            Area area = ((PPMRSVG) rsvg).getArea();
            if (area.hasAbstraction(AreaSVG.class)) {
                AreaSVG abs = area.getAbstraction(AreaSVG.class);
                if (abs.getStyleSheet() != null) {
                    return abs.getStyleSheet().toString();
                }
            }
        }
        return null;
    }

    /**
     * synchronized because renderPinned and renderHighResSpecific both reach this method, and it
     * replaces and closes the shared mSvg.
     */
    private synchronized Picture render(ICanvas dst, float resScale, Picture picture) throws IOException, SVGParseException {
        RSVG rsvg = getObject();
        // Without a file nothing is drawn and dst is left as it was.
        if (rsvg.getFile() == null) {
            return null;
        }

        final String filePath = rsvg.getFile().toString();
        final String stylesheet = getStylesheet();

        // The previous document is closed before each new read. The document is still read
        // again below on every call, so a changed stylesheet or matrix is always picked up.
        if (!filePath.equals(mLastFilePath)) {
            if (mSvg != null) {
                mSvg.close();
            }
            mSvg = null;
        }
        mLastFilePath = filePath;
        if (mSvg != null) {
            mSvg.close();
            mSvg = null;
        }

        // The path string is parsed back into an Id and read through the project's data-source
        // pool into a new SVGDocument.
        mSvg = DS.read(mProject.getDSPool(), Id.parse(filePath).get(), in -> {
            return Result.ok(new SVGDocument(in));
        }).get();


        mLastStyleSheet = null;
        // Styles are cleared before applying, so only the current stylesheet takes effect, or none
        // when it is null.
        mSvg.clearStyles();
        if (stylesheet != null) {
            mSvg.applyStylesheets(mInputBinding, stylesheet);
        } else {
            mSvg.applyStylesheets(null);
        }
        mLastStyleSheet = stylesheet;

        double[] size = mSvg.documentSize();
        // try-with-resources closes the output context after its bitmap has been copied to dst.
        try (ImageOutputContext ctx = new ImageOutputContext(getWidth(), getHeight(), resScale, ImageOutputContext.ColorFormat.RGBA)) {
            OutputContext outputContext = new OutputContext(ctx, mInputBinding);
            // The X and Y scales are independent, so the document is stretched to fill the
            // element. Example: a 200x100 element and a 50x50 document give scales of 4 and 2.
            float scaleWidth = getWidth() / (float) size[0];
            float scaleHeight = getHeight() / (float) size[1];
            Matrix m = new Matrix();
            float[] mValues = new float[9];
            rsvg.getInnerMatrix(mValues);
            m.setValues(mValues);
            // postScale comes after the inner matrix, so the inner matrix works in document units
            // and the scale then maps the result to element size.
            m.postScale(scaleWidth, scaleHeight);


            ctx.setMatrix(m);
            mSvg.render(outputContext);

            IPaint paint = AndroidGraphics.getInstance().createPaint();
            // SRC replaces the destination pixels, alpha included, instead of blending, so old
            // content does not show through transparent parts of the SVG.
            paint.setXfermode(AndroidGraphics.getInstance().createXfermode(IXfermode.Mode.SRC));
            dst.drawBitmap(AndroidBitmap.wrap(ctx.createBitmap()), 0, 0, paint);

        }

        return null;
    }


    private int getStylesheetHash() {
        String s = getStylesheet();
        if (s != null) {
            return s.hashCode();
        } else {
            // A fixed value mixed into both keys when there is no stylesheet.
            return 0x707311; // Just something randomly
        }
    }

    @Override
    protected int getRenderKey() {
        int key = super.getRenderKey();

        if (!isEmpty()) {
            // Each step multiplies by 37 before adding, so the order of the file, matrix and
            // stylesheet terms matters. floatToIntBits makes any change to a matrix entry's bit
            // pattern change the key.
            key = key * 37 + getObject().getFile().toString().hashCode();
            float[] innerMatrix = new float[9];
            getObject().getInnerMatrix(innerMatrix);
            for (int i = 0; i < innerMatrix.length; i++) {
                key = key * 37 + Float.floatToIntBits(innerMatrix[i]);
            }
            key = key * 37 + getStylesheetHash();
        }
        return key;
    }

    @Override
    protected Integer getPrepareKey(boolean animationRunning, float resScale) {
        // Unlike getRenderKey, resScale and the stylesheet hash are mixed in even when the element
        // is empty.
        int key = super.getPrepareKey(animationRunning, resScale) * 37;

        if (!isEmpty()) {
            key = key * 37 + getObject().getFile().toString().hashCode();
            float[] innerMatrix = new float[9];
            getObject().getInnerMatrix(innerMatrix);
            for (int i = 0; i < innerMatrix.length; i++) {
                key = key * 37 + Float.floatToIntBits(innerMatrix[i]);
            }
        }
        key = key * 37 + Float.floatToIntBits(resScale);
        key = key * 37 + getStylesheetHash();

        return key;
    }

    @Override
    protected void renderPinned(IBitmap pinnedBmp, float resScale) throws Exception {
        render(mGraphics.createCanvas(pinnedBmp), resScale, (Picture) null);

    }

    @Override
    protected boolean isBufferingNeeded() {
        return false;
    }

    @Override
    protected boolean shouldDoPrepareAsUpdate() {
        String newValue = getObject().getFile().toString();

        // Returns false after updateRenderObject, because the path stays null until the next
        // render.
        return mLastFilePath != null && mLastFilePath.equals(newValue);
    }

    @Override
    protected void renderHighResSpecific(ICanvas dst, ResScaleHighRes resScale) throws Exception {
        render(dst, resScale.get(), mPicture);

    }

    @Override
    protected boolean isHighResNeededSpecific(ResScaleHighRes resScale) {
        // Example: with a width of 500 and resScale 3, the rendered width is 1500; if the pinned
        // maximum is 1024, a high-res pass is needed.
        int width = (int) (getWidth() * resScale.get());
        int height = (int) (getHeight() * resScale.get());
        MaxResPinned maxResPinned = getMaxResPinned();
        if (Math.max(width, height) > maxResPinned.get()) {
            return true;
        }
        return false;
    }

    @Override
    public float getPreviewAspectRatio() {
        return getWidth() / getHeight();
    }

    @Override
    protected void renderClipped(ICanvas dst, float resScale, int alpha) throws Exception {
        // we scale the current buffer ourselves
        float clipWidth = getWidth() * resScale;
        float clipHeight = getHeight() * resScale;
        // Example: a 200x100 element at resScale 2 needs 400x200; an 800x400 pinned bitmap gives
        // scales of 0.5 and 0.5. Taking the minimum keeps the bitmap inside the clip when the two
        // ratios differ.
        float clipXScale = clipWidth / mPinnedBmp.getWidth();
        float clipYScale = clipHeight / mPinnedBmp.getHeight();
        float clipScale = Math.min(clipXScale, clipYScale);
        IPaint paint = dst.getGraphics().createPaint();
        dst.save();
        try {
            dst.scale(clipScale, clipScale);
            dst.drawBitmap(mPinnedBmp, 0, 0, paint);
        } finally {
            dst.restore();
        }
    }

    @Override
    protected void drawPlaceholderEmpty(ICanvas dst, float viewScale, float width, float height) {
        // Do not draw messy placeholders. These aren't necessary here
    }

    @Override
    public boolean isRenderBufferTransparent() {
        return true;
    }

    @Override
    protected void onSetSwapRenderElement(ISwapElement swapRenderElement) {
        super.onSetSwapRenderElement(swapRenderElement);


        if (((PPMRSVG) getObject()).getArea().getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO)) {
            // with a fixed aspect ratio, shrink the swap rect to the ratio of this element

            final RectF rect = new RectF(swapRenderElement.getSwapLeft(), swapRenderElement.getSwapTop(),
                    swapRenderElement.getSwapLeft() + swapRenderElement.getSwapWidth(), swapRenderElement.getSwapTop() + swapRenderElement.getSwapHeight());
            // The rect is fixed here, when the swap element is set. Later position or size changes
            // of the passed element are not reflected, but alpha, rotation, holder, placeholder
            // flag and inner matrix are still forwarded live.
            AreaHelper.shrinkToRatio(rect, getObject().getWidth() / getObject().getHeight());
            // now just replace my swap element with our own
            final ISwapElement prevObj = swapRenderElement;
            // Overrides the swap element that the super call has just stored.
            mSwapRenderElement = new ISwapElement() {
                @Override
                public float getSwapAlpha() {
                    return prevObj.getSwapAlpha();
                }

                @Override
                public float getSwapLeft() {
                    return rect.left;
                }

                @Override
                public float getSwapTop() {
                    return rect.top;
                }

                @Override
                public float getSwapWidth() {
                    return rect.width();
                }

                @Override
                public float getSwapHeight() {
                    return rect.height();
                }

                @Override
                public float getSwapRotation() {
                    return prevObj.getSwapRotation();
                }

                @Override
                public Object getSwapHolder() {
                    return prevObj.getSwapHolder();
                }

                @Override
                public boolean isSwapPlaceholderEnabled() {
                    return prevObj.isSwapPlaceholderEnabled();
                }

                @Override
                public float[] getInnerMatrix() {
                    return prevObj.getInnerMatrix();
                }
            };

        }
    }

    @Override
    public void updateRenderObject(RSVG obj) {
        super.updateRenderObject(obj);

        // force reload file path, so we always have to render in any case
        mLastFilePath = null;
        // Clearing the path also makes shouldDoPrepareAsUpdate return false until the next render.
        mLastStyleSheet = null;
    }

    @Override
    protected void doDestroy() {
        super.doDestroy();
        if (mInputBinding != null) {
            // Releases the binding this element has owned since its constructor.
            mInputBinding.close();
        }
    }
}
