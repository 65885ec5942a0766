/*
 * Renders a freehand drawing attached to a lead area (an image or HTML area), so that its strokes
 * follow the lead area's position, rotation and inner content matrix and are clipped to it.
 * doPrepare reads the drawing through the data source pool, and createResScaledCache paints it
 * into a reduced-resolution bitmap with margins, stored with its matrices in a reference-counted
 * DrawingCacheData. renderClipped and drawPlaceholderLoading draw that bitmap back through the
 * current drawing and lead-area matrices. For sharper output, the high-res path sizes a buffer to
 * the lead area plus HIGHRES_BORDER, paints the drawing into it, and renderClippedHighResBitmap
 * maps it back. Readers take a cache reference under the element's lock and release it when done,
 * while doPrepare swaps caches under that same lock.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import android.graphics.ColorMatrix;
import android.graphics.Matrix;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IRegion;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.ppm.PPMRDrawing;
import de.brilaro.cewe.ppm.PPMRObject;
import de.brilaro.cewe.render.model.RDrawing;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.math.UtilMath;
import de.brilaro.renreria.model.Drawing;
import de.brilaro.wdg.android.AndroidGraphics;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Many methods return early while mLeadArea is null, because every placement here is derived from
 * the lead area.
 */
public class RE_Drawing extends AbsRenderElement<RDrawing> {
	/**
	 * Extra margin, in lead-area units, on every side of the cached bitmap and of the high-res
	 * buffer. Strokes slightly outside the lead area survive there, and each drawing path
	 * translates by minus this value to put the content origin back at zero.
	 */
	private static final int                HIGHRES_BORDER     = 100;
	/**
	 * Three points, (0,0), (100,0) and (0,100), that are mapped through the lead-area matrix; any
	 * translation, scale or rotation moves them. For example, a pure translation by (10,5) yields
	 * (10,5), (110,5) and (10,105).
	 */
	private static       float[]            unitPixel          = new float[]{
			0, 0,
			100, 0,
			0, 100
	};
	/**
	 * Clip margins in clipRect order: left, top, right, bottom. getClippingBorders rotates this
	 * order by quarter turns; while all four are 2, the rotation has no visible effect.
	 */
	private static       int[]              ClippingBorders    = {2, 2, 2, 2};
	/**
	 * Parsed drawing, replaced by a new instance on each doPrepare; the high-res path draws
	 * nothing while it is null, and whether it is set also enters the prepare key.
	 */
	private              Drawing            mDrawing;
	// lead area unit points mapped at the last preparation
	private              float[]            mCurrentPoly       = new float[6];
	/**
	 * Current low-resolution cache. The element itself holds one reference to it; other code must
	 * go through referenceDrawingCache and release with delRef.
	 */
	DrawingCacheData mDrawingCache;
	/**
	 * Set by setCurrentRenderMode; renderClipped draws only when its onlyRenderOverlay argument
	 * equals this flag.
	 */
	private boolean         mRenderAsOverlay                     = false;
	/**
	 * Stroke width in screen pixels; drawPlaceholderLoading divides it by viewScale so the
	 * placeholder lines stay this thin at any zoom.
	 */
	private int             mPaintPlaceholderLoadingStrokeWidth  = 1;
	private PRE_Cewe        mRenderEngine;
	/**
	 * Area whose geometry places the drawing; updateRenderObject re-resolves it as the first
	 * entangled area of the new object.
	 */
	private Area            mLeadArea;
	/**
	 * Pool used both to read the drawing file and to decode the lead image's header.
	 */
	private final DataSourcePool  mVFSPool;

	/**
	 * The lead area passed here is only the starting value; updateRenderObject replaces it.
	 */
	public RE_Drawing(IGraphics graphics, ImageCache renderBufferCache,
	                  RDrawing area, DataSourcePool VFSPool, Area leadArea,
	                  ImageCache prepareCache, PRE_Cewe renderEngine) {
		super(graphics, renderBufferCache, area, VFSPool);
		mVFSPool=VFSPool;
		mLeadArea = leadArea;
		mRenderEngine = renderEngine;
	}

	/**
	 * Looks up the engine's render element by the lead area id. Returns null without a lead area
	 * or while the engine has no element for that id; callers cast the result to RE_Image, RE_Html
	 * or AbsRenderElement.
	 */
	IRenderElement getLeadElement() {
		if (mLeadArea == null) {
			return null;
		}
		return mRenderEngine
				.getRenderElement(mLeadArea.getId());
	}

	/**
	 * Drops the element's own cache reference; the cache bitmap is destroyed only once every other
	 * holder has also called delRef.
	 */
	@Override
	protected void doDestroy() {
		super.doDestroy();
		unrefDrawingCache();
	}

	/**
	 * Pre-concatenating makes a point go through the given matrix first and the lead area's outer
	 * matrix second.
	 */
	private Matrix getCombinedLeadAreaMatrix(
			Matrix originalLeadAreaMatrix
	) {
		Matrix leadMatrix = AreaHelper.getOuterMatrix(mLeadArea);
		leadMatrix.preConcat(originalLeadAreaMatrix);
		return leadMatrix;
	}

	/**
	 * Returns a fresh copy so callers cannot alter the static array. Worked case: rotation 90
	 * gives -90, normalised to 270, which falls in the last branch and returns {b1,b2,b3,b0};
	 * rotation -90 gives 90 and returns {b3,b0,b1,b2}; rotation 400 gives -40, normalised to 320,
	 * and keeps the original order.
	 */
	private static int[] getClippingBorders(Area lead) {
		// Java's % keeps the dividend's sign, so the value lies in (-360, 360), and the next step
		// lifts negatives into [0, 360).
		float rotation = -(lead.getRotation() % 360);
		if (rotation < 0) {
			rotation = 360 + rotation;
		}
		if (rotation < 45 || rotation >= 315) {
			return new int[]{
					ClippingBorders[0],
					ClippingBorders[1],
					ClippingBorders[2],
					ClippingBorders[3]
			};
		} else if (rotation < 135) {
			return new int[]{
					ClippingBorders[3],
					ClippingBorders[0],
					ClippingBorders[1],
					ClippingBorders[2]
			};
		} else if (rotation < 225) {
			return new int[]{
					ClippingBorders[2],
					ClippingBorders[3],
					ClippingBorders[0],
					ClippingBorders[1]
			};
		} else {
			return new int[]{
					ClippingBorders[1],
					ClippingBorders[2],
					ClippingBorders[3],
					ClippingBorders[0]
			};
		}
	}

	/**
	 * Requires an AreaImage abstraction on the lead area; Android's setValues reads only the first
	 * nine of the sixteen slots.
	 */
	private Matrix computeLeadAreaMatrix() {
		Matrix ret = new Matrix();
		float[] leadMatrix = new float[16];
		mLeadArea.getAbstraction(AreaImage.class).getImageMatrix(leadMatrix);
		ret.setValues(leadMatrix);
		return getCombinedLeadAreaMatrix(ret);
	}

	@Override
	public void updateRenderObject(RDrawing rDrawing) {
		// Holding the preparation lock keeps a concurrent prepare from seeing the new object with
		// the old lead area; the cast throws ClassCastException unless the object is a
		// PPMRDrawing.
		lockPreparation();
		try {
			super.updateRenderObject(rDrawing);
		PPMRObject o = (PPMRDrawing) rDrawing;
		mLeadArea = AreaHelper.CreateWithoutProject().getFirstEntangledArea(
				o.getArea());
		}finally {
			unlockPreparation();
		}
	}

	@Override
	protected void setCurrentRenderMode(
			IRenderElement.RenderMode rm
	) {
		// Any mode other than RENDER_AS_OVERLAY clears the flag.
		if (rm == IRenderElement.RenderMode.RENDER_AS_OVERLAY) {
			mRenderAsOverlay = true;
		} else {
			mRenderAsOverlay = false;
		}
	}

	/**
	 * Draws the cached drawing if it is up to date, otherwise a crossed rectangle of the
	 * lead area's size.
	 * <p>
	 * Does nothing without a lead area.
	 *
	 * @param canvas
	 * @param viewScale
	 */
	@Override
	protected boolean drawPlaceholderLoading(
			ICanvas canvas,
			float viewScale
	) {
		// Returns false in every path.
		if (mLeadArea == null) {
			return false;
		}
		if (mLeadArea != null) {
			// The lead element may not exist yet even though mLeadArea is set.
			if (getLeadElement() != null
					&& ((AbsRenderElement) getLeadElement()).mForceDrawEmptyPlaceholder) {
				return false;
			}
		}
		if (getObject() == null) {
			return false;
		}
		// Takes a reference so a concurrent doPrepare cannot destroy the bitmap while it is drawn
		// here.
		DrawingCacheData drawingCache = referenceDrawingCache();
		if (drawingCache != null) {
			boolean rendered = false;
			try {
				// The cache is reused only if it was built for the same drawing file and lead
				// image.
				if (drawingCache.updateKey.equals(
						generateLowResUpdateKey())) {
					// renderClipped scales by viewScale again, so this 1/viewScale cancels it and
					// the net scale stays 1.
					canvas.translate(-1, -1);
					canvas.scale(1f / viewScale, 1f / viewScale);
					// Passing mRenderAsOverlay as onlyRenderOverlay makes renderClipped's mode
					// check pass in either mode.
					renderClipped(canvas, viewScale, 255, false, mRenderAsOverlay);
					rendered = true;
				}
			} catch (Exception e) {
				// Errors are only printed, so the crossed rectangle below is still drawn as a
				// fallback.
				e.printStackTrace();
			} finally {
				drawingCache.delRef();
			}

			if (rendered) {
				return false;
			}
		}

		// Fallback: a rectangle with both diagonals in lead-area coordinates, reached through the
		// drawing matrix followed by the lead-area matrix.
		canvas.save();
		IPaint renderingPaint =
				createPaintPlaceholderLoading();
		renderingPaint.setStrokeWidth(mPaintPlaceholderLoadingStrokeWidth / viewScale);
		canvas.concat(getDrawingMatrix(false));
		canvas.concat(getLeadAreaMatrix(false));
		canvas.drawRect(0, 0, mLeadArea.getWidth(), mLeadArea.getHeight(),
				renderingPaint);
		canvas.drawLine(0, 0, mLeadArea.getWidth(), mLeadArea.getHeight(),
				renderingPaint);
		canvas.drawLine(0, mLeadArea.getHeight(), mLeadArea.getWidth(),
				0, renderingPaint);
		canvas.restore();
		return false;
	}

	@Override
	protected void renderAsOverlay(
			ICanvas canvas,
			float resScale
	) throws Exception {
		// Draws only in overlay mode; renderClipped forces alpha 120 there regardless of the value
		// passed.
		renderClipped(canvas, resScale, 120, false, true);
	}

	@Override
	public float getPreviewAspectRatio() {
		// Uses the lead element's ratio, and 1 when there is none.
		if (getLeadElement() != null) {
				return getLeadElement()
						.getPreviewAspectRatio();
		}
		return 1;
	}

	protected IMatrix getDrawingMatrix(
			boolean allowAnimation
	) {
		// Copies the nine Android values into an IMatrix of this element's graphics backend.
		float[] drawingMatrixF = new float[9];
		Matrix drawingMatrixAndroid = getAndroidDrawingMatrix(allowAnimation);

		drawingMatrixAndroid.getValues(drawingMatrixF);
		IMatrix drawingMatrix =
				mGraphics.createMatrix();
		drawingMatrix.setValues(drawingMatrixF);
		return drawingMatrix;
	}

	protected Matrix getAndroidDrawingMatrix(
			boolean allowAnimation
	) {
		Matrix drawingMatrix = new Matrix();
		if (mLeadArea == null) {
			return drawingMatrix;
		}
		// the outer matrix (position and rotation) of the lead area
		Matrix drawingMatrixAndroid = getOuterMatrix(mLeadArea, allowAnimation);
		// the inner matrix of the lead area's image or html content
		if (mLeadArea.hasAbstraction(AreaImage.class)) {
			RE_Image o = (RE_Image) getLeadElement();
			float[] leadImage = new float[9];
			// With animation disallowed, or without a render element, the stored model matrix is
			// used; otherwise the render element's current inner matrix, which may be
			// mid-animation.
			if(o == null || !allowAnimation) {
				mLeadArea.getAbstraction(AreaImage.class).getImageMatrix(leadImage);
			}else{
				o.getInnerImageMatrix(leadImage);
			}
			drawingMatrix.setValues(leadImage);

		} else if (mLeadArea.hasAbstraction(AreaHtml.class)) {
			float[] htmlMatrix = new float[9];
			RE_Html o = (RE_Html) getLeadElement();
			if(o==null || !allowAnimation) {
				mLeadArea.getAbstraction(AreaHtml.class).getInnerMatrix(htmlMatrix);
			}else{
				o.getInnerMatrix(htmlMatrix);
			}
			drawingMatrix.setValues(htmlMatrix);
		}

		// cancel the outer matrix of the drawing itself, then apply the outer and the inner
		// matrix of the lead area
		Matrix outerMatrix = getOuterMatrix(getObject());
		Matrix outerMatrixInvert = new Matrix();
		outerMatrix.invert(outerMatrixInvert);
		Matrix acc = new Matrix();
		acc.preConcat(outerMatrixInvert);
		acc.preConcat(drawingMatrixAndroid);
		acc.preConcat(drawingMatrix);
		return acc;
	}

	/**
	 * Translates to left/top and rotates about the point (dx, dy), so that point maps to (left+dx,
	 * top+dy) at any rotation. A null object yields identity.
	 */
	public Matrix getOuterMatrix(
			RObject obj
	) {
		if(obj == null){
			return new Matrix();
		}
		Matrix ret = new Matrix();
		ret.preTranslate(round(obj.getLeft()), round(obj.getTop()));
		// rotate around the element's own center
		float dx = round(obj.getWidth()) / 2;
		float dy = round(obj.getHeight()) / 2;
		ret.preTranslate(dx, dy);

		ret.preRotate(obj.getRotation());
		ret.preTranslate(-dx, -dy);
		return ret;
	}

	/**
	 * Same construction as for RObject, but with animation allowed the geometry comes from the
	 * lead's render element when the engine has one, so moves in progress are followed; otherwise
	 * the area model is used.
	 */
	public Matrix getOuterMatrix(
			Area obj, boolean allowAnimation
	) {
		if (obj == null) {
			return new Matrix();
		}
		AbsRenderElement<?> renderArea = null;
		if(allowAnimation) {
			renderArea = (AbsRenderElement<?>) mRenderEngine.getRenderElement(obj.getId());
		}
		Matrix ret = new Matrix();
		if(renderArea != null) {
			ret.preTranslate(round(renderArea.getLeft()), round(renderArea.getTop()));
			// rotate around the element's own center
			float dx = round(renderArea.getWidth()) / 2;
			float dy = round(renderArea.getHeight()) / 2;
			ret.preTranslate(dx, dy);

			ret.preRotate(renderArea.getRotation());
			ret.preTranslate(-dx, -dy);
		}else{
			ret.preTranslate(round(obj.getLeft()), round(obj.getTop()));
			// rotate around the element's own center
			float dx = round(obj.getWidth()) / 2;
			float dy = round(obj.getHeight()) / 2;
			ret.preTranslate(dx, dy);

			ret.preRotate(obj.getRotation());
			ret.preTranslate(-dx, -dy);
		}
		return ret;

	}

	/**
	 * Computes P·L⁻¹·… in the form D⁻¹·P⁻¹·L, where D is the drawing matrix. With a lead area and
	 * invertible matrices, since D = P⁻¹·L·I, the product reduces algebraically to I⁻¹.
	 * Concatenating the drawing matrix and then this one therefore maps like P⁻¹·L, from the lead
	 * area's frame into the drawing's frame.
	 */
	IMatrix getLeadAreaMatrix(boolean allowAnimation) {
		// inverse drawing matrix, then the inverse outer matrix of the drawing,
		// then the outer matrix of the lead area
		Matrix drawingMatrix = getAndroidDrawingMatrix(allowAnimation);
		Matrix props = getOuterMatrix(getObject());
		Matrix leadMatrix = getOuterMatrix(mLeadArea, allowAnimation);

		// Running product kept in double precision, starting at identity; each matrixMultD
		// multiplies it on the right.
		double[] mFD = new double[]{
				1, 0, 0,
				0, 1, 0,
				0, 0, 1
		};
		Matrix mInvert = new Matrix();
		// In-place inversion is possible because both matrices are freshly built by the calls
		// above.
		drawingMatrix.invert(drawingMatrix);
		props.invert(props);

		matrixMultD(mFD, drawingMatrix);
		matrixMultD(mFD, props);
		matrixMultD(mFD, leadMatrix);

		mInvert.preConcat(drawingMatrix);
		mInvert.preConcat(props);
		mInvert.preConcat(leadMatrix);

		float[] finalM = new float[9];
		mInvert.getValues(finalM);

		IMatrix transformation = mGraphics.createMatrix();
		// the values computed in double precision are used
		matrixDF(mFD, finalM);
		transformation.setValues(finalM);

		return transformation;
	}

	/**
	 * Synchronised on this, the same lock doPrepare holds while swapping caches, so a caller gets
	 * either the old or the new cache with a reference added. The caller must call delRef once;
	 * the result is null before the first preparation.
	 */
	synchronized DrawingCacheData referenceDrawingCache() {
		if (mDrawingCache != null) {
			mDrawingCache.addRef();
		}
		return mDrawingCache;
	}

	/**
	 * Releases the element's own reference and forgets the cache once its count reaches zero.
	 */
	synchronized void unrefDrawingCache(
	) {
		if (mDrawingCache != null) {
			int n = mDrawingCache.delRef();
			if (n <= 0) {
				mDrawingCache = null;
			}
		}
	}

	@Override
	protected void renderClipped(
			ICanvas canvas,
			float resScale,
			int defaultAlpha
	) throws Exception {
		// The normal, non-cached pass; it draws nothing while the element is in overlay mode.
		renderClipped(canvas, resScale, defaultAlpha, false, false);
	}

	@Override
	public void renderPreview(
			ICanvas canvas,
			float previewWidth,
			float previewHeight,
			boolean fitOutside
	) {
		// A preview needs both the lead element and a rendered cache bitmap.
		final AbsRenderElement<?> leadRe = (AbsRenderElement<?>) getLeadElement();
		if(leadRe == null) {
			return;
		}
		DrawingCacheData drawingCache = referenceDrawingCache();
		if(drawingCache == null || drawingCache.resScaledBitmap == null ){
			return;
		}

		float width = drawingCache.refWidth;
		float height = drawingCache.refHeight;
		IBitmap renderBuffer = null;
		try {
			// The buffer has the reference size: the lead image's rotated size, or the lead area
			// size without an image.
			renderBuffer = canvas.getGraphics().createBitmap((int) width, (int) height);
			ICanvas rC = renderBuffer.getGraphics().createCanvas(
					renderBuffer
			);

			IPaint p = canvas.getGraphics().createPaint();
			p.setAntiAlias(true);

			float scale = drawingCache.resScaledBitmapScale;

			// Undoes the cache scale and skips border and margins. With scale 0.5 and margin 0,
			// cache pixel 100 lands at buffer 0 and cache pixel 100+0.5w at buffer w, so lead
			// content fills the buffer at one unit per pixel.
			rC.scale(1f / scale, 1f / scale);
			rC.drawBitmap(
					drawingCache.resScaledBitmap,
					-HIGHRES_BORDER - drawingCache.overlayMarginX,
					-HIGHRES_BORDER - drawingCache.overlayMarginY,
					p
			);
		} finally {
			// The reference is released as soon as the content is copied; the buffer no longer
			// depends on the cache.
			drawingCache.delRef();
		}

		canvas.save();
		float scale;
		// The scale comes from UtilMath.fitOutside or fitInside, applied to the lead element's
		// size and the preview size, as the flag selects.
		if (fitOutside) {
			scale = UtilMath.fitOutside((int) leadRe.getWidth(), (int) leadRe.getHeight(),
					(int) previewWidth,
					(int) previewHeight
			);

		} else {
			scale = UtilMath.fitInside((int) leadRe.getWidth(), (int) leadRe.getHeight(),
					(int) previewWidth,
					(int) previewHeight
			);
		}
		canvas.scale(scale, scale);


		if (mLeadArea.hasAbstraction(AreaImage.class)) {
			canvas.translate(
					leadRe.getWidth() / 2 * scale - previewWidth / 2, leadRe.getHeight()
							/ 2 * scale - previewHeight / 2
			);
		}
		if (mLeadArea.hasAbstraction(AreaImage.class)) {
			AreaImage imgArea = mLeadArea.getAbstraction(AreaImage.class);

			// For an image lead, the buffer is in image coordinates, so the image matrix places it
			// inside the area; an empty image contributes no matrix.
			if (!imgArea.isEmpty()) {
				float[] mat = new float[9];
				imgArea.getImageMatrix(mat);
				IMatrix mImageMatrix = canvas.getGraphics().createMatrix();
				mImageMatrix.setValues(mat);
				canvas.concat(mImageMatrix);
			}
		}
		canvas.drawBitmap(renderBuffer, 0, 0, null);
		canvas.restore();
		// The temporary buffer is owned here and destroyed after drawing.
		renderBuffer.destroy();
	}

	/**
	 * Reference counted cache of the drawing rendered at reduced resolution, together with
	 * the matrices it was rendered with.
	 */
	static class DrawingCacheData {
		/**
		 * Without lead image info, the cache covers this multiple of the lead size per axis,
		 * leaving room for strokes outside the lead that overlay mode shows.
		 */
		static float overlaySizeRatio = 2;
		IMatrix leadAreaMatrix;
		IMatrix invLeadAreaMatrix;
		IMatrix drawingMatrix;
		IMatrix invDrawingMatrix;
		/**
		 * Owned by this cache; destroy frees it when the reference count drops to zero.
		 */
		IBitmap resScaledBitmap;
		/**
		 * Inverse of the lead's inner matrix at cache time; unitMappingDifferenceMatrix combines
		 * it with the current inner matrix.
		 */
		IMatrix leadInnerMatrix;
		/**
		 * Padding, in cache pixels, between HIGHRES_BORDER and the content origin on each side;
		 * zero when lead image info exists.
		 */
		float  overlayMarginX     = 0;
		float  overlayMarginY     = 0;
		/**
		 * Lead image rotated size, or lead area size, in lead units; renderPreview sizes its
		 * buffer from these.
		 */
		int    refWidth           = 0;
		int    refHeight          = 0;
		/**
		 * Cache pixels per lead unit; readers scale by its reciprocal.
		 */
		float  resScaledBitmapScale;
		/**
		 * Value from generateLowResUpdateKey at prepare time; drawPlaceholderLoading compares
		 * against it.
		 */
		String updateKey;
		// in case the lead image is set, the margins are 0
		Area leadArea;
		/**
		 * -1 means no lead image info was decoded.
		 */
		int  leadImageWidth  = -1;
		int  leadImageHeight = -1;
		/**
		 * Starts at 0; doPrepare's referenceDrawingCache brings a new cache to 1 for the element's
		 * own reference.
		 */
		int  refCount        = 0;

		void destroy(
		) {
			if (resScaledBitmap != null) {
				resScaledBitmap.destroy();
			}
			resScaledBitmap = null;
			resScaledBitmapScale = -1;
			invDrawingMatrix = null;
			drawingMatrix = null;
			invLeadAreaMatrix = null;
			leadAreaMatrix = null;
			updateKey = null;
		}

		/**
		 * Synchronised on the cache object, independent of the element's lock.
		 */
		synchronized void addRef(
		) {
			refCount++;
		}

		/**
		 * Returns the remaining count; destroy runs as soon as it reaches zero or below.
		 */
		synchronized int delRef(
		) {
			refCount--;
			if (refCount <= 0) {
				destroy();
			}
			return refCount;
		}
	}

	protected IMatrix unitMappingDifferenceMatrix(
			IMatrix old, IMatrix current
	) {
		// Starts as a copy of old with current post-concatenated. A bitmap painted under the
		// cached inner matrix is thus moved to where the current inner matrix places the content.
		IMatrix diff = old
				.getGraphics().createMatrix();
		diff.set(old);
		diff.postConcat(current);
		return diff;
	}

	protected void renderClipped(
			ICanvas canvas,
			float resScale,
			int defaultAlpha,
			boolean useCache,
			boolean onlyRenderOverlay
	) throws Exception {
		// Normal and overlay passes share this method; for a given mode only the matching pass
		// draws.
		if (onlyRenderOverlay != mRenderAsOverlay) {
			return;
		}
		DrawingCacheData drawingCache = referenceDrawingCache();
		if (drawingCache == null || drawingCache.resScaledBitmap == null) {
			return;
		}
		// A lead that must show its empty placeholder hides the drawing too, so the reference is
		// released early.
		if (mLeadArea != null) {
			AbsRenderElement<?> re = ((AbsRenderElement<?>) getLeadElement());
			if (re != null) {
				if (re.mForceDrawEmptyPlaceholder) {
					drawingCache.delRef();
					return;
				}
			}
		}

		try {
			canvas.save();
			canvas.scale(resScale, resScale);
			IPaint p = canvas.getGraphics().createPaint();
			p.setAntiAlias(true);

			IMatrix drawingMatrix;
			// useCache selects the matrices captured at prepare time; otherwise current ones with
			// animation allowed.
			if (useCache) {
				drawingMatrix = drawingCache.drawingMatrix;
			} else {
				drawingMatrix = getDrawingMatrix(!useCache);
			}
			drawingMatrix.invert(
					mGraphics.createMatrix());
			IMatrix leadAreaMatrix;
			if (useCache) {
				leadAreaMatrix = drawingCache.leadAreaMatrix;
			} else {
				leadAreaMatrix = getLeadAreaMatrix(!useCache);
			}

			canvas.concat(drawingMatrix);
			// With useCache, the clip follows the live lead position while the content uses cached
			// matrices; they are swapped after clipping below.
			IMatrix currentLeadAreaMatrix = getLeadAreaMatrix(!useCache);

			if (useCache) {
				canvas.concat(currentLeadAreaMatrix);
			} else {
				canvas.concat(leadAreaMatrix);
			}
			// clip to the lead area plus a small border
			int[] clippingBorders = getClippingBorders(mLeadArea);

			float leadWidth = 0;
			float leadHeight = 0;
			float origLeadWidth = 0;

			// the lead area is either an image or an html area
			IRenderElement re = getLeadElement();
			// Width comes from the lead element. origLeadWidth stays 0 without an element, which
			// triggers the fallback to the area model.
			if (re != null) {
				if (mLeadArea.hasAbstraction(AreaImage.class) && getLeadElement() != null) {
					RE_Image imgElement = ((RE_Image) re);
					leadWidth = imgElement.getWidth();
					leadHeight = imgElement.getHeight();

					if (!imgElement.isEmpty()) {
						Dimension size = imgElement.getOrigImageDimensions();
						if (size != null) {
							origLeadWidth = size.getWidth();
						} else {
							origLeadWidth = drawingCache.leadImageWidth >= 0
									?
									drawingCache.leadImageWidth : leadWidth;
						}

					} else {
						origLeadWidth = leadWidth;
					}

				} else if (mLeadArea.hasAbstraction(AreaHtml.class)) {
					RE_Html htmlElement = ((RE_Html) re);
					leadWidth = htmlElement.getWidth();
					leadHeight = htmlElement.getHeight();
					origLeadWidth = leadWidth;
				} else {
					// Thrown when the lead carries neither an image nor an HTML abstraction.
					throw new NotYetImplementedException("You added some new kind of entangled " +
							"areas and didn't update this code :(");
				}
			}
			if (origLeadWidth == 0) {
				leadWidth = mLeadArea.getWidth();
				leadHeight = mLeadArea.getHeight();
			}

			// The normal pass keeps the inside of the lead rectangle; the overlay pass with
			// DIFFERENCE keeps only the outside.
			if (!onlyRenderOverlay) {
				canvas.clipRect(
						-clippingBorders[0],
						-clippingBorders[1],
						leadWidth + clippingBorders[2],
						leadHeight + clippingBorders[3]
				);
			} else {
				canvas.clipRect(
						-clippingBorders[0],
						-clippingBorders[1],
						leadWidth + clippingBorders[2],
						leadHeight + clippingBorders[3],
						IRegion.Op.DIFFERENCE
				);
			}


			if (useCache) {
				// replace the current lead area matrix by the cached one
				currentLeadAreaMatrix.invert(currentLeadAreaMatrix);
				canvas.concat(currentLeadAreaMatrix);
				canvas.concat(leadAreaMatrix);
			}
			// position of the content inside the lead area
			if (mLeadArea.hasAbstraction(AreaImage.class)) {
				AreaImage leadAreaImage =
						mLeadArea.getAbstraction(AreaImage.class);
				RE_Image reLeadImage =
						(RE_Image) mRenderEngine.getRenderElement(
								mLeadArea.getId());

				float[] mat = new float[9];
				if(reLeadImage==null){
					leadAreaImage.getImageMatrix(mat);
				}else{
					reLeadImage.getInnerImageMatrix(mat);
				}
				IMatrix mImageMatrix = mGraphics.createMatrix();
				mImageMatrix.setValues(mat);
				IMatrix mdInverse = mImageMatrix;

				if (!leadAreaImage.isEmpty()) {
					canvas.concat(mImageMatrix);
				} else {
					if (drawingCache.leadInnerMatrix != null) {
						IMatrix matrix = unitMappingDifferenceMatrix(
								drawingCache.leadInnerMatrix, mdInverse);
						canvas.concat(matrix);
					}
				}
			} else if (mLeadArea.hasAbstraction(AreaHtml.class)) {
				AreaHtml leadAreaHtml =
						mLeadArea.getAbstraction(AreaHtml.class);
				RE_Html reLeadHtml =
						(RE_Html) mRenderEngine.getRenderElement(
								mLeadArea.getId());

				float[] mat = new float[9];
				if(reLeadHtml==null) {
					leadAreaHtml.getInnerMatrix(mat);
				}else{
					reLeadHtml.getInnerMatrix(mat);
				}

				IMatrix mdInverse =
						mGraphics.createMatrix();
				mdInverse.setValues(mat);

				if (drawingCache.leadInnerMatrix != null) {
					IMatrix matrix = unitMappingDifferenceMatrix(
							drawingCache.leadInnerMatrix, mdInverse);
					canvas.concat(matrix);
				}
			}
			// Undoes the cache scale; for example, a resScaledBitmapScale of 0.5 gives a scale of
			// 2.
			float scale = 1.f / drawingCache.resScaledBitmapScale;
			canvas.scale(scale, scale);
			// The defaultAlpha argument is replaced here: 120 for overlays, otherwise the
			// element's alpha; the paint is touched only below 255.
			if (onlyRenderOverlay || mRenderAsOverlay) {
				defaultAlpha = 120;
			} else {
				defaultAlpha = getAlpha();
			}
			if (defaultAlpha < 255) {
				p.setAlpha(defaultAlpha);
			}
			// Content origin sits at (overlayMarginX+HIGHRES_BORDER,
			// overlayMarginY+HIGHRES_BORDER) in cache pixels.
			canvas.translate(-drawingCache.overlayMarginX - HIGHRES_BORDER,
					-drawingCache.overlayMarginY - HIGHRES_BORDER
			);
			canvas.drawBitmap(drawingCache.resScaledBitmap, 0, 0, p);
			// The outside was drawn translucent above; the same transform is rebuilt with an
			// inside clip and the element's alpha, so strokes inside the lead look as in a normal
			// render.
			if (onlyRenderOverlay) {
				// draw the part inside the lead area again with the element's alpha
				IPaint p2 = canvas.getGraphics().createPaint();
				p2.setAntiAlias(true);
				canvas.restore();
				canvas.save();
				canvas.scale(resScale, resScale);

				canvas.concat(drawingMatrix);
				IMatrix leadAreaMatrix1 = getLeadAreaMatrix(!useCache);
				if (useCache) {
					canvas.concat(leadAreaMatrix1);
				} else {
					canvas.concat(leadAreaMatrix);
				}

				canvas.clipRect(
						-clippingBorders[0],
						-clippingBorders[1],
						leadWidth + clippingBorders[2],
						leadHeight + clippingBorders[3]
				);

				if (useCache) {
					leadAreaMatrix1.invert(leadAreaMatrix1);
					canvas.concat(leadAreaMatrix1);
					canvas.concat(leadAreaMatrix);
				}
				if (mLeadArea.hasAbstraction(AreaImage.class)) {
					AreaImage leadAreaImage =
							mLeadArea.getAbstraction(AreaImage.class);
					RE_Image reLeadImage =
							(RE_Image) mRenderEngine.getRenderElement(
									mLeadArea.getId());

					float[] mat = new float[9];
					if(reLeadImage==null){
						leadAreaImage.getImageMatrix(mat);
					}else{
						reLeadImage.getInnerImageMatrix(mat);
					}
					IMatrix mImageMatrix = mGraphics.createMatrix();
					mImageMatrix.setValues(mat);
					IMatrix mdInverse = mImageMatrix;

					if (!leadAreaImage.isEmpty()) {
						canvas.concat(mImageMatrix);
					} else {
						if (drawingCache.leadInnerMatrix != null) {
							IMatrix matrix = unitMappingDifferenceMatrix(
									drawingCache.leadInnerMatrix, mdInverse);
							canvas.concat(matrix);
						}
					}
				} else if (mLeadArea.hasAbstraction(AreaHtml.class)) {
					AreaHtml leadAreaHtml =
							mLeadArea.getAbstraction(AreaHtml.class);
					RE_Html reLeadHtml =
							(RE_Html) mRenderEngine.getRenderElement(
									mLeadArea.getId());

					float[] mat = new float[9];
					if(reLeadHtml==null) {
						leadAreaHtml.getInnerMatrix(mat);
					}else{
						reLeadHtml.getInnerMatrix(mat);
					}

					IMatrix mdInverse =
							mGraphics.createMatrix();
					mdInverse.setValues(mat);

					if (drawingCache.leadInnerMatrix != null) {
						IMatrix matrix = unitMappingDifferenceMatrix(
								drawingCache.leadInnerMatrix, mdInverse);
						canvas.concat(matrix);
					}
				}
				float scale1 =  drawingCache.resScaledBitmapScale;
				canvas.scale(1 / scale1, 1 / scale1);
				p2.setAlpha(getAlpha());
				canvas.translate(-drawingCache.overlayMarginX - HIGHRES_BORDER,
						-drawingCache.overlayMarginY - HIGHRES_BORDER
				);
				canvas.drawBitmap(drawingCache.resScaledBitmap, 0, 0, p2);

			}
		} finally {
			// Pairs with the latest save and always releases the reference taken above.
			canvas.restore();
			drawingCache.delRef();
		}

	}

	@Override
	protected Integer getPrepareKey(
			boolean animationIsRunning, float resScale
	) {
		// The hash differs when the file, the lead area id or the loaded state changes. For image
		// leads it also covers the image id, or the size and image matrix when the image is empty;
		// for HTML leads, the size and inner matrix. Arithmetic wraps on int overflow.
		Id file = getObject().getFile();
		int hash = (1369 + (file != null ? file.toString() : "none").hashCode()) * 112;
		hash += mLeadArea != null ? mLeadArea.getId().hashCode() : 287454020;

		if (mDrawing != null) {
			hash = hash * 37 + 1;
		}

		if (mLeadArea != null) {
			if (mLeadArea.hasAbstraction(AreaImage.class)) {
				AreaImage imgArea = mLeadArea.getAbstraction(AreaImage.class);

				if (imgArea.isEmpty()) {
					hash = hash * 101 + ((int) mLeadArea.getWidth()) * 19 +
							((int) mLeadArea.getHeight()) * 17;
					float[] mat = new float[9];

					imgArea.getImageMatrix(mat);
					for (int i = 0; i < 9; ++i) {
						// floatToIntBits takes exact bit patterns, so even tiny matrix changes
						// alter the hash.
						hash = hash * 11 + Float.floatToIntBits(mat[i]) * 3;
					}
				} else {
					hash = hash * 137 + 117 + imgArea.getImage().toString().hashCode() * 17;
				}
			} else if (mLeadArea.hasAbstraction(AreaHtml.class)) {
				AreaHtml rooti = mLeadArea.getAbstraction(AreaHtml.class);
				hash = hash * 101 + ((int) mLeadArea.getWidth()) * 19 + ((int) mLeadArea
						.getHeight()) * 17;
				float[] mat = new float[9];

				rooti.getInnerMatrix(mat);
				for (int i = 0; i < 9; ++i) {
					hash = hash * 11 + Float.floatToIntBits(mat[i]) * 3;
				}
			}
		}
		return hash;
	}

	@Override
	protected int getRenderKey() {
		// Adds the live placement on top of the prepare key. Example step: hash 128 becomes
		// 128*101>>7 = 101, and a mapped coordinate of 10 adds 10*13+7 = 137, giving 238.
		int hash = getPrepareKey(isAnimationRunning(), .0f);
		IMatrix leadAreaMatrix = getLeadAreaMatrix(true);
		float[] transformedPoly = new float[6];
		leadAreaMatrix.mapPoints(transformedPoly, unitPixel);
		for (int i = 0; i < transformedPoly.length; ++i) {
			hash = (hash * 101 >> 7) + (((int) transformedPoly[i]) * 13 + 7);
		}
		if (mLeadArea != null) {
			// Compound assignment computes the sum in float and narrows it back to int.
			hash += mLeadArea.getWidth() * 11f;
			hash += mLeadArea.getHeight() * 17f;
			if (mLeadArea.hasAbstraction(AreaHtml.class)) {
				float[] mat = new float[9];
				getObject().getDrawingMatrix(mat);
				for (int i = 0; i < 9; ++i) {
					hash = hash * 11 + Float.floatToIntBits(mat[i]) * 3;
				}
			}
		}
		return hash;
	}

	@Override
	protected boolean shouldDoPrepareAsUpdate(
	) {
		return false;
	}

	private String generateLowResUpdateKey(
	) {
		// Requires a non-null file. Only the file and the lead image id enter the key; HTML and
		// image-less leads keep the base value 0x113355.
		int hash = getObject().getFile().toString().hashCode();
		int leadHash = 0x113355;
		if (mLeadArea != null) {
			if (mLeadArea.hasAbstraction(AreaImage.class)) {
				AreaImage imgArea = mLeadArea.getAbstraction(AreaImage.class);
				if (!imgArea.isEmpty()) {
					leadHash = 0x113355 ^ imgArea.getImage().toString().hashCode();
				}
			} else if (mLeadArea.hasAbstraction(AreaHtml.class)) {
				mLeadArea.getAbstraction(AreaHtml.class);
			}
		}
		return "" + (hash * 13 + leadHash * 11);
	}

	ImageInfo getLeadImageInfo(
	) {
		// Null when the lead is not an image area or its image is empty; mLeadArea must be set.
		if (!mLeadArea.hasAbstraction(AreaImage.class)) {
			return null;
		}
		AreaImage imgArea = mLeadArea.getAbstraction(AreaImage.class);
		if (imgArea.isEmpty()) {
			return null;
		}

		return UtilBitmap.decodeInfo(
				SkiaGraphics.getInstance(),
				mVFSPool, imgArea.getImage(), new BitmapLookAndFeel.LoadFlag[0]
		).get();
	}

	@Override
	public final void doPrepare(
			final ResScalePinned resScale, boolean animationIsRunning
	) throws Exception {
		// Without a lead area there is nothing to place the drawing on, and no cache is built.
		if (mLeadArea == null) {
			return;
		}
		// Computed before reading so the key matches the state the cache is built from.
		final String updateKey = generateLowResUpdateKey();
		final RDrawing o = getObject();
		mDrawing = new Drawing();

		// Locks on the file's Id object, which serialises with any other code locking the same
		// instance.
		synchronized (o.getFile()) {

			// Parse exceptions become a DSErr and are rethrown below as an Exception; the old
			// cache stays in place then.
			Result<std.None, DSErr> read = DS.read(mVFSPool, o.getFile(), stream -> {
				try {
					mDrawing.readFromStream(stream);
				} catch (Exception e) {
					return Result.err(DSErr.auto(e));
				}
				return Result.none();
			});

			if (!read.isOk()) {
				throw new Exception(read.getErr().asException());
			}
			DrawingCacheData newCache = createResScaledCache(resScale.get());
			newCache.updateKey = updateKey;
			// Drops the old own reference, then installs the new cache and references it, so its
			// count goes from 0 to 1. mCurrentPoly records the lead unit points as mapped at this
			// preparation.
			synchronized (this) {
				unrefDrawingCache();
				mDrawingCache = newCache;
				referenceDrawingCache();
				getLeadAreaMatrix(false).mapPoints(mCurrentPoly, unitPixel);
			}
		}
	}

	/**
	 * Renders the drawing into a bitmap whose size is limited by the maximum pinned
	 * resolution, relative to the lead image or the lead area.
	 *
	 * @param scale
	 */
	protected DrawingCacheData createResScaledCache(
			float scale
	) {
		// The scale argument is overwritten below by the fit to the maximum pinned size.
		DrawingCacheData tempCache;
		tempCache = new DrawingCacheData();

		ImageInfo leadImageInfo = getLeadImageInfo();
		float scaleFactorX;
		float scaleFactorY;
		int defaultMaxSize = getMaxResPinned().get();
		if (leadImageInfo != null) {
			tempCache.leadImageWidth = leadImageInfo.getRotatedSize().getWidth();
			tempCache.leadImageHeight = leadImageInfo.getRotatedSize().getHeight();
			// The larger side is fitted to the maximum. With a max of 2048 and a 4000x3000 image,
			// the factors are 0.512 and 0.683, so the scale is 0.512: content 2048x1536, no
			// margins, bitmap 2248x1736.
			scaleFactorX = (defaultMaxSize * 1f) / (tempCache.leadImageWidth);
			scaleFactorY = (defaultMaxSize * 1f) / (tempCache.leadImageHeight);
		} else {
			scaleFactorX = (defaultMaxSize * 1f) / mLeadArea.getWidth();
			scaleFactorY = (defaultMaxSize * 1f) / mLeadArea.getHeight();
		}
		scale = Math.min(scaleFactorX, scaleFactorY);
		tempCache.refWidth = leadImageInfo != null ? leadImageInfo.getRotatedSize().getWidth()
				: (int) mLeadArea.getWidth();
		tempCache.refHeight = leadImageInfo != null ? leadImageInfo.getRotatedSize().getHeight()
				: (int) mLeadArea.getHeight();
		int imageWidth = (int) (tempCache.refWidth * scale);
		int imageHeight = (int) (tempCache.refHeight * scale);
		// Without image info, each margin is half the content size, at least 128. A 400x300 area
		// at max 2048 gives scale 5.12, content 2048x1536, margins 1024 and 768, and a bitmap of
		// 4296x3272.
		float margX = leadImageInfo != null ? 0 : imageWidth * DrawingCacheData
				.overlaySizeRatio - imageWidth;
		float margY = leadImageInfo != null ? 0 : imageHeight * DrawingCacheData
				.overlaySizeRatio - imageHeight;
		if (leadImageInfo == null) {
			margX = margX / 2;
			margY = margY / 2;
			if (margX < 128) {
				margX = 128;
			}
			if (margY < 128) {
				margY = 128;
			}
		}
		getClippingBorders(mLeadArea);

		tempCache.resScaledBitmap = mGraphics
				.createBitmap(
						(int) (imageWidth + margX * 2) + HIGHRES_BORDER * 2,
						(int) (imageHeight + margY * 2) + HIGHRES_BORDER * 2
				);


		ICanvas canvasCache =
				tempCache.resScaledBitmap
						.getGraphics().createCanvas(
						tempCache.resScaledBitmap
				);
		{
			// Margin, then border, then scale: lead-unit origin lands at pixel
			// (margX+HIGHRES_BORDER, margY+HIGHRES_BORDER), where renderClipped's translate
			// expects it.
			IMatrix marginMatrix = canvasCache
					.getGraphics().createMatrix();
			marginMatrix.setTranslate(margX, margY);
			canvasCache.concat(marginMatrix);
		}
		canvasCache.translate(HIGHRES_BORDER, HIGHRES_BORDER);
		canvasCache.scale(scale, scale);

		// The inverse is stored even for empty images, but applied only for non-empty ones.
		if (mLeadArea.hasAbstraction(AreaImage.class)) {
			AreaImage imgArea = mLeadArea.getAbstraction(AreaImage.class);
			float[] mat = new float[9];
			imgArea.getImageMatrix(mat);
			getLeadElement();
			IMatrix innerInvert = mGraphics.createMatrix();
			innerInvert.setValues(mat);
			innerInvert.invert(innerInvert);
			if (!imgArea.isEmpty()) {
				canvasCache.concat(innerInvert);
			}
			tempCache.leadInnerMatrix = innerInvert;
		} else if (mLeadArea.hasAbstraction(AreaHtml.class)) {
			AreaHtml htmlArea = mLeadArea.getAbstraction(AreaHtml.class);
			float[] mat = new float[9];
			htmlArea.getInnerMatrix(mat);
			IMatrix innerInvert = mGraphics.createMatrix();
			innerInvert.setValues(mat);
			innerInvert.invert(innerInvert);
			tempCache.leadInnerMatrix = innerInvert;
		}
		// The inverse of the lead-area matrix is algebraically the inner matrix. For a non-empty
		// image it cancels innerInvert and the drawing lands in image coordinates; for empty
		// images and HTML leads it goes through the inner matrix.
		IMatrix leadAreaInvert = getLeadAreaMatrix(false);
		leadAreaInvert.invert(leadAreaInvert);
		canvasCache.concat(leadAreaInvert);
		mDrawing.draw(canvasCache);

		tempCache.overlayMarginX = margX;
		tempCache.overlayMarginY = margY;
		tempCache.resScaledBitmapScale = scale;
		// Captured with animation off, i.e. from the model state the bitmap was painted with.
		tempCache.leadAreaMatrix = getLeadAreaMatrix(false);
		tempCache.invLeadAreaMatrix = mGraphics.createMatrix();
		tempCache.leadAreaMatrix.invert(tempCache.invLeadAreaMatrix);

		tempCache.drawingMatrix = getDrawingMatrix(false);
		tempCache.invDrawingMatrix =
				mGraphics.createMatrix();
		tempCache.drawingMatrix.invert(tempCache.invDrawingMatrix);
		tempCache.leadArea = mLeadArea;
		return tempCache;
	}

	@Override
	protected boolean isHighResNeededSpecific(final ResScaleHighRes resScale) {
		// Any drawing with a lead area always asks for high resolution. Otherwise it does so only
		// once the drawing has been loaded and its size times the scale exceeds the pinned
		// maximum, e.g. 1500 at scale 2 against 2048.
		if (mLeadArea != null) {
			return true;
		}
		if (mDrawing == null) {
			return false;
		}
		return getMaxResPinned().get() < Math.max(
				resScale.get() * (getWidth()),
				getHeight()
						* resScale.get());
	}

	/**
	 * Allocates the high resolution buffer for the lead area's size plus a border on each side.
	 */
	@Override
	protected IBitmap createHighResBuffer(
			HighRes highRes,
			ResScaleHighRes resScale
	) {
		// Example: a 400x300 lead at scale 2 gives a (400+200)*2 by (300+200)*2 = 1200x1000
		// buffer. Without a lead element the area model supplies the size, so mLeadArea must be
		// set.
		int border = HIGHRES_BORDER;
		int leadWidth = 0;
		int leadHeight = 0;
		getClippingBorders(mLeadArea);
		IRenderElement re = getLeadElement();
		if (re != null) {
			if (re instanceof RE_Image) {
				RE_Image imgElement = ((RE_Image) re);
				leadWidth = (int) imgElement.getWidth();
				leadHeight = (int) imgElement.getHeight();
			} else if (re instanceof RE_Html) {
				RE_Html htmlElement = ((RE_Html) re);
				leadWidth = (int) htmlElement.getWidth();
				leadHeight = (int) htmlElement.getHeight();
			} else {
				// Thrown when the lead element is neither RE_Image nor RE_Html.
				throw new NotYetImplementedException("This code must be updated");
			}
		}
		if (leadWidth == 0) {
			leadWidth = (int) mLeadArea.getWidth();
			leadHeight = (int) mLeadArea.getHeight();
		}
		return highRes.createBuffer((int) ((leadWidth + 2 * border) * resScale.get()),
				(int) ((leadHeight + 2 * border) * resScale.get()), resScale
		);
	}

	@Override
	protected void renderHighResSpecific(
			ICanvas renderCanvas,
			final ResScaleHighRes resScale
	) throws Exception {
		if (mLeadArea == null) {
			return;
		}
		if (mDrawing == null) {
			return;
		}
		renderCanvas.save();
		renderCanvas.scale(resScale.get(),
				resScale.get()
		);
		getClippingBorders(mLeadArea);
		// Scaled border offset, then the inverse live lead-area matrix: lead-frame origin lands at
		// HIGHRES_BORDER, matching the buffer layout from createHighResBuffer.
		renderCanvas.translate(HIGHRES_BORDER, HIGHRES_BORDER);

		IMatrix invert = renderCanvas
				.getGraphics().createMatrix();
		invert.set(getLeadAreaMatrix(true));
		invert.invert(invert);


		renderCanvas.concat(invert);
		mDrawing.draw(renderCanvas);
		renderCanvas.restore();
	}

	/**
	 * Sets mL to mL × r, row-major with nine values per matrix. For example, identity times a
	 * translation by (5,7) yields {1,0,5, 0,1,7, 0,0,1}. The temporary array lets mL be read while
	 * the product is built.
	 */
	protected void matrixMultD(
			double[] mL, IMatrix r
	) {
		final double[] v = new double[9];
		final float[] vRR = new float[9];
		r.getValues(vRR);

		// row of mL times column of r
		v[0] = mL[0] * vRR[0] + mL[1] * vRR[3] + mL[2] * vRR[6];
		v[1] = mL[0] * vRR[1] + mL[1] * vRR[4] + mL[2] * vRR[7];
		v[2] = mL[0] * vRR[2] + mL[1] * vRR[5] + mL[2] * vRR[8];
		v[3] = mL[3] * vRR[0] + mL[4] * vRR[3] + mL[5] * vRR[6];
		v[4] = mL[3] * vRR[1] + mL[4] * vRR[4] + mL[5] * vRR[7];
		v[5] = mL[3] * vRR[2] + mL[4] * vRR[5] + mL[5] * vRR[8];
		v[6] = mL[6] * vRR[0] + mL[7] * vRR[3] + mL[8] * vRR[6];
		v[7] = mL[6] * vRR[1] + mL[7] * vRR[4] + mL[8] * vRR[7];
		v[8] = mL[6] * vRR[2] + mL[7] * vRR[5] + mL[8] * vRR[8];

		for (int i = 0; i < 9; ++i) {
			mL[i] = v[i];
		}
	}

	/**
	 * Same product for an Android Matrix, whose getValues uses the same row-major order.
	 */
	protected void matrixMultD(
			double[] mL, Matrix r
	) {
		final double[] v = new double[9];
		final float[] vRR = new float[9];
		r.getValues(vRR);

		// row of mL times column of r
		v[0] = mL[0] * vRR[0] + mL[1] * vRR[3] + mL[2] * vRR[6];
		v[1] = mL[0] * vRR[1] + mL[1] * vRR[4] + mL[2] * vRR[7];
		v[2] = mL[0] * vRR[2] + mL[1] * vRR[5] + mL[2] * vRR[8];
		v[3] = mL[3] * vRR[0] + mL[4] * vRR[3] + mL[5] * vRR[6];
		v[4] = mL[3] * vRR[1] + mL[4] * vRR[4] + mL[5] * vRR[7];
		v[5] = mL[3] * vRR[2] + mL[4] * vRR[5] + mL[5] * vRR[8];
		v[6] = mL[6] * vRR[0] + mL[7] * vRR[3] + mL[8] * vRR[6];
		v[7] = mL[6] * vRR[1] + mL[7] * vRR[4] + mL[8] * vRR[7];
		v[8] = mL[6] * vRR[2] + mL[7] * vRR[5] + mL[8] * vRR[8];

		for (int i = 0; i < 9; ++i) {
			mL[i] = v[i];
		}
	}


	/**
	 * Narrows the nine doubles in d into f.
	 */
	protected void matrixDF(
			double[] d, float[] f
	) {
		// just casting
		for (int i = 0; i < 9; ++i) {
			f[i] = (float) d[i];
		}
	}

	/**
	 * Despite the same parameter order as matrixDF, this copies the other way, from f into d.
	 */
	protected void matrixFD(
			double[] d, float[] f
	) {
		// just casting
		for (int i = 0; i < 9; ++i) {
			d[i] = f[i];
		}
	}

	@Override
	protected void renderClippedHighResBitmap(
			ICanvas canvas,
			float resScale,
			IBitmap bitmapHighRes,
			IPaint bitmapPaint
	) {
		if (mLeadArea == null) {
			return;
		}
		// The high-res bitmap is used only in the normal pass.
		if (mRenderAsOverlay) {
			return;
		}
		if (mLeadArea != null) {
			AbsRenderElement<?> re = ((AbsRenderElement<?>) getLeadElement());
			if (re != null) {
				if (re.mForceDrawEmptyPlaceholder) {
					return;
				}
			}
		}
		canvas.save();
		// Drawing matrix times live lead-area matrix, in double, maps the lead area's frame into
		// the drawing's frame.
		double[] mCanvasInvertD = new double[]{
				1, 0, 0,
				0, 1, 0,
				0, 0, 1
		};
		matrixMultD(mCanvasInvertD, getDrawingMatrix(true));
		matrixMultD(mCanvasInvertD, getLeadAreaMatrix(true));
		float[] mCanvasInvertF = new float[9];
		matrixDF(mCanvasInvertD, mCanvasInvertF);
		IMatrix transformation = canvas.getGraphics().createMatrix();
		transformation.setValues(mCanvasInvertF);
		canvas.concat(transformation);

		int[] lClippingBorders = getClippingBorders(mLeadArea);
		float lWidth = 0;
		float lHeight = 0;
		if (getLeadElement() != null) {
			if (mLeadArea.hasAbstraction(AreaImage.class)) {
				RE_Image leadElement = (RE_Image) mRenderEngine
						.getRenderElement(mLeadArea.getId());
				lWidth = leadElement.getWidth();
				lHeight = leadElement.getHeight();
			} else if (mLeadArea.hasAbstraction(AreaHtml.class)) {
				RE_Html leadElement = (RE_Html) mRenderEngine
						.getRenderElement(mLeadArea.getId());
				lWidth = leadElement.getWidth();
				lHeight = leadElement.getHeight();
			} else {
				throw new NotYetImplementedException("This code needs to be updated");
			}
		}
		// Falls back to the area model when no lead element supplied a positive width.
		if (lWidth <= 0)
		{
			lWidth = mLeadArea.getWidth();
			lHeight = mLeadArea.getHeight();
		}
		canvas.clipRect(-lClippingBorders[0], -lClippingBorders[1],
				round(lWidth) + lClippingBorders[2],
				round(lHeight) + lClippingBorders[3]
		);
		canvas.scale(1f / resScale, 1f / resScale);

		if (bitmapPaint == null) {
			bitmapPaint = canvas.getGraphics().createPaint();
		}
		// Scales only the alpha channel; alpha 128 multiplies it by about 0.502. The color filter
		// and filtering flag are set on the caller's paint when one is passed.
		int alpha = getAlpha();
		if (alpha < 255) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setScale(
					1, 1,
					1, alpha / 255f
			);
			bitmapPaint.setColorFilter(mGraphics.createColorMatrixColorFilter(
					matrix.getArray()));
		}
		bitmapPaint.setFilterBitmap(true);
		// the buffer contains the lead area plus a border on each side
		final float clippingRescale = 1f / ((bitmapHighRes.getWidth() / resScale - 2
				* HIGHRES_BORDER) / lWidth);
		canvas.scale(
				clippingRescale,
				clippingRescale
		);
		// In buffer pixels the border is HIGHRES_BORDER times resScale wide.
		canvas.translate(-HIGHRES_BORDER * resScale,
				-HIGHRES_BORDER * resScale
		);
		canvas.drawBitmap(bitmapHighRes, 0, 0, bitmapPaint
		);
		canvas.restore();
	}

	public Area getLeadArea(
	) {
		return mLeadArea;
	}

	@Override
	protected float getVisibleWidth(
	) {
		// Without a lead area a visible size of 1 by 1 is reported.
		return mLeadArea != null ? mLeadArea.getWidth() : 1;
	}

	@Override
	protected float getVisibleHeight(
	) {
		return mLeadArea != null ? mLeadArea.getHeight() : 1;
	}

	/**
	 * Drawings show no empty placeholder of their own.
	 */
	@Override
	protected void drawPlaceholderEmpty(
			ICanvas canvas, float scale, float overrideWidth, float overrideHeight
	) {
	}

	/**
	 * Drawings show no error placeholder of their own.
	 */
	@Override
	protected void drawPlaceholderError(
			ICanvas canvas, float scale
	) {
	}

	@Override
	protected void drawBorder(
			ICanvas canvas, float resScale
	) {
		// Draws the lead's border in its live outer frame: the inverse of the drawing's outer
		// matrix cancels the drawing's own placement before the lead's outer matrix is applied.
		IRenderElement op = getLeadElement();
		if (op != null && op instanceof AbsRenderElement<?>) {
			AbsRenderElement<?> re = ((AbsRenderElement<?>) op);
			IMatrix animMatrix =
					AndroidGraphics.getInstance().convertMatrix(getOuterMatrix(mLeadArea, true));
			Matrix parentMatrixInvert = getOuterMatrix(getObject());
			parentMatrixInvert.invert(parentMatrixInvert);
			canvas.save();
			try {
				canvas.concat(
						AndroidGraphics.getInstance().convertMatrix(parentMatrixInvert));
				canvas.concat(animMatrix);
				re.drawBorder(canvas, resScale);
			} finally {
				canvas.restore();
			}
		}
	}

	/**
	 * No clip is added for this element.
	 */
	@Override
	public void addClipRect(
			ICanvas canvas, IRegion.Op operator
	) {
	}

	@Override
	public boolean isRenderBufferTransparent(
	) {
		// Always reported as transparent.
		return true;
	}
}
