package de.brilaro.cewe.applib.print.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IMatrix;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.BitmapFactoryCompat;
import de.brilaro.cewe.applib.core.utils.MatrixKt;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.applib.core.utils.graphics.UtilRect;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrint;
import de.brilaro.cewe.prints.util.UtilPrintProduction;
import de.brilaro.cewe.prints.util.UtilWdgMath;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.math.Vec2f;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidMatrix;

import java.io.IOException;

import std.datasource.DataSourcePool;

/**
 * Renders a print with which interaction is possible.
 *
 */
public class PrintEditorDrawable extends AbsPrintDrawable {




	/**
	 * Tile bitmap drawn with a repeating shader over the parts of the print that fall outside the
	 * cut; replaceable through setCutOutMask.
	 */
	private       Bitmap mCutOutMask;

	/**
	 * The max cut out beyond the print cut as decimal percentage value.
	 * If this value is e.g. 0.1, then the allowed max cut out is at 110%.
	 */
	private float mMaxCutOutMarginPercent;

	/**
	 * Sizes are written under the drawable's lock in createRenderBitmap and stay null until the
	 * first render bitmap has been created.
	 */
	private Vec2f mPrintCutSize;
	private Vec2f mPrintFullSize;
	private Vec2f mViewPortCutSize;



	/**
	 * maxCutOutMarginPercent is a fraction, e.g. 0.1 lets the print be moved up to 10% beyond the
	 * cut.
	 */
	public PrintEditorDrawable(Context context, float maxCutOutMarginPercent) {

		super(context);
		mMaxCutOutMarginPercent = maxCutOutMarginPercent;
		mCutOutMask = createSlantMaskWithBackground(mContext, R.drawable.bg_80);
	}

	public void setCutOutMask(Bitmap cutOutMask) {
		mCutOutMask = cutOutMask;
	}

	/**
	 * Draws three parallel diagonal lines with the given paint into a small square tile, so that
	 * repeating tiles join into continuous slanted stripes. The paint's flags and stroke width are
	 * overwritten.
	 */
	public static Bitmap createSlantMask(Paint paint) {
		final int size = UIProperties.dipToPix(6); // constant look
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(UIProperties.dipToSubPix(7 / 8f));
		// i takes -size, 0 and size; each line runs from (i - size, 2*size) to (i + 2*size,
		// -size), so its ends lie outside the tile and neighbouring tiles meet without gaps.
		for (int i = -size; i <= size; i += size) {
			canvas.drawLine(i - size, 2 * size, i + 2 * size, -size, paint);
		}
		return bitmap;
	}


	public static Bitmap createSlantMaskWithBackground(Context context, int background) {
		Paint paint = new Paint();
		Bitmap b = BitmapFactoryCompat.decodeResourceReuseExisting(context, background);
		BitmapShader bs = new BitmapShader(b,
				BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
		paint.setShader(bs);
		Bitmap slantBitmap = createSlantMask(paint);
		// The decoded background is only needed while the stripes are drawn, so a mutable bitmap
		// is recycled right away; an immutable one is left alone.
		if(b.isMutable()){
			b.recycle();
		}
		return slantBitmap;
	}

	public static Bitmap createSlantMaskWithColor(int backgroundColor) {
		Paint paint = new Paint();
		paint.setColor(backgroundColor);
		return createSlantMask(paint);
	}

	/**
	 * Translates so that a box of viewPortSize is centered in viewPort, e.g. bounds 0..400 and
	 * width 300 give an x offset of 50.
	 */
	private static Matrix getViewPortMatrix(Rect viewPort, Vec2f viewPortSize) {

		Matrix matrix = new Matrix();
		matrix.preTranslate(viewPort.exactCenterX() - viewPortSize.getX() / 2, viewPort.exactCenterY() - viewPortSize.getY() / 2);
		return matrix;
	}


	/**
	 * The print is movable max to the edge of the print cut out.
	 *
	 * @param deltaX the x movement
	 * @param deltaY the y movement
	 */
	public synchronized void movePrint(float deltaX, float deltaY) {
		if (isError()) {
			return;
		}
		// Zero movement returns early to avoid needless matrix work and an invalidate.
		if (!isValidRenderState() || (deltaX == 0 && deltaY == 0)) {
			return;
		}

		Print print = getPrint();
		IMatrix oldMatrix = UtilPrint.getPrintMatrix(mGraphics, print);

		// Converts view-port pixels into print-cut units; the same factor is used for both axes so
		// the aspect ratio is kept.
		float dx = deltaX * UtilWdgMath.scaleFitInside(mViewPortCutSize, mPrintCutSize);
		float dy = deltaY * UtilWdgMath.scaleFitInside(mViewPortCutSize, mPrintCutSize);

		/* Not all matrices have an inverse matrix! We have to use the backdoor of UtilWdgMath#matrixFitOutsideCenter */
		AndroidMatrix centerCutMatrix = new AndroidMatrix();
		UtilWdgMath.matrixFitOutsideCenter(centerCutMatrix, mPrintFullSize, mPrintCutSize);
		IMatrix oldCutMatrix = mGraphics.createMatrix();
		// The inverse is taken from the center-fit matrix before it is changed, because that
		// matrix always scales and translates and so can be inverted.
		centerCutMatrix.invert(oldCutMatrix);
		// new matrix is old print matrix + inverse of (cut + center transformation)
		centerCutMatrix.preConcat(oldMatrix);
		if (!centerCutMatrix.rectStaysRect()) {
			// TODO: enhance this to enable print rotation
			throw new NotYetImplementedException("rotation not yet supported");
		}

		// preTranslate applies the move in cut space, before the old print transform.
		centerCutMatrix.preTranslate(dx, dy);

		Matrix matrix = centerCutMatrix.getDelegate();
		// Clamps the translation so the full print still covers the cut area.
		MatrixKt.fitMatrix(matrix, mPrintCutSize.getX(), mPrintCutSize.getY(), mPrintFullSize.getX(), mPrintFullSize.getY());
		// re-apply full print transformation
		centerCutMatrix.postConcat(oldCutMatrix);


		// Stored in full-print space so readers of the print matrix see the same space as before
		// the move.
		UtilPrint.setPrintMatrix(print, centerCutMatrix);

		invalidateSelf();
	}

	@Override
	protected IBitmap createRenderBitmap(DataSourcePool dsp, Print print, Vec2f renderingAreaSize) throws InterruptedException, IOException {
		// Read outside the lock because it may do I/O; only the derived sizes below are shared
		// with movePrint and drawing.
		Vec2f fullPrintSize = UtilPrintProduction.getPrintResourceSize(mGraphics, dsp, print);

		synchronized (this) {
			mPrintCutSize = UtilPrint.getPrintSizeByConstructionManual(mCwResources, print, fullPrintSize);
			mPrintFullSize = UtilWdgMath.dimFitOutside(fullPrintSize, mPrintCutSize);

			// measure size, this is the full print size before cut
			Vec2f fitSize = UtilWdgMath.dimFitInside(mPrintFullSize, renderingAreaSize);
			// make a cut of that fitSize
			mViewPortCutSize = UtilWdgMath.dimFitInside(mPrintCutSize, fitSize);
			float otherScale = UtilWdgMath.scaleFitInside(mViewPortCutSize, renderingAreaSize);

			// if a cut of the fullprint is scaled larger than our viewport by more than the max cut out margin, cut a sub-part
			// from the print-cut-size and use that as new viewport to allow movement by that margin in all directions
			if (otherScale > 1f + mMaxCutOutMarginPercent) {
				// Example: with a margin of 0.1 the cut fills 90% of the rendering area, leaving
				// 10% for movement.
				mViewPortCutSize = UtilWdgMath.dimFitInside(mPrintCutSize, renderingAreaSize).mul(1f - mMaxCutOutMarginPercent);
			}
		}

		// check for interrupt before creating a/the big bitmap
		Interrupt.check();

		// Renders at fit-outside scale so the bitmap covers the whole area and no pixels are lost
		// while moving.
		float scale = UtilWdgMath.scaleFitOutside(fullPrintSize, renderingAreaSize);
		return UtilPrintProduction.getPrintResourceBitmap(AndroidGraphics.getInstance(), dsp, print, fullPrintSize, scale);
	}

	@Override
	protected void drawRenderBitmap(Canvas canvas, Print print, Bitmap rendering) {

		// In the error state the sizes may be missing, so the bitmap is drawn simply, fitted into
		// the bounds.
		if (isError()) {
			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			p.setAlpha(getAlpha());
			RectF target = getViewPortRect(getBounds(), rendering);
			canvas.drawBitmap(rendering, null, target, p);
			return;
		}

		Rect imageBounds = getBounds();

		Matrix viewPortMatrix = getViewPortMatrix(imageBounds, mViewPortCutSize);

		UtilDrawable.drawInMatrix(canvas, viewPortMatrix, () -> {
			Vec2f scaledPrintSize = new Vec2f(rendering.getWidth(), rendering.getHeight());
			IMatrix imageMatrix = UtilPrintProduction.getPrintProductionMatrix(mGraphics, mCwResources, print, scaledPrintSize, mViewPortCutSize);
			Matrix matrix = mGraphics.convertMatrix(imageMatrix);
			RectF src = new RectF(0, 0, rendering.getWidth(), rendering.getHeight());
			RectF target = new RectF(0, 0, mViewPortCutSize.getX(), mViewPortCutSize.getY());

			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			// First pass draws the whole print at about 31% of the current alpha (80 of 255) to
			// show the parts outside the cut.
			p.setAlpha(Math.round(getAlpha() * 80f / 255f));
			canvas.drawBitmap(rendering, matrix, p);


			final Shader cutOutShader = new BitmapShader(mCutOutMask, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			Paint cutOutP = new Paint();
			cutOutP.setAlpha(getAlpha());
			cutOutP.setShader(cutOutShader);
			RectF mappedPrint = new RectF();
			matrix.mapRect(mappedPrint, src);

			// Hatches the parts of the mapped print that lie outside the cut target, on top of the
			// dim pass.
			for (RectF rr : UtilRect.getDiffSliceRectsHorizontal(mappedPrint, target)) {
				canvas.drawRect(rr, cutOutP);
			}

			// Second pass redraws only the cut area at full alpha. It reuses p, so it must come
			// after the dim draw.
			UtilDrawable.drawInClipRect(canvas, target, () -> {
				p.setAlpha(getAlpha());
				canvas.drawBitmap(rendering, matrix, p);
			});

		});
	}

}
