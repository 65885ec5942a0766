/*
 * Adapts an Android Canvas to the ICanvas interface, converting IBitmap, IPaint, IMatrix and
 * rectangle types to their Android delegates. When the canvas is built on an AndroidBitmap, each
 * draw call runs between prologue and epilogue. These hold that bitmap's lock, plus any source
 * bitmap's, and reject destroyed bitmaps or a destroyed canvas. Clip and transform calls only
 * check that the canvas itself is not destroyed. Interface overloads convert their arguments and
 * forward to the Android-typed overloads, which lock again.
 */
package de.brilaro.wdg.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IPath;
import com.brilaro.wdg.IRegion.Op;
import com.brilaro.wdg.IXfermode.Mode;

public class AndroidCanvas implements ICanvas {
	private Canvas mCanvas;
	private boolean mDestroyed = false;

	/**
	 * These scratch rectangles are reused for every conversion instead of allocating new ones, so
	 * one instance must not draw from two threads at once. The two drawBitmap overloads use
	 * different pairs: mTmpC and mTmpA, or mTmpB and mTmpC.
	 */
	private RectF mTmpA = new RectF();
	private Rect mTmpB = new Rect();
	private Rect mTmpC = new Rect();
	/**
	 * Holds the target bitmap when the canvas draws into an AndroidBitmap. It is null for a canvas
	 * that wraps an existing Canvas, and then no locking happens.
	 */
	private AndroidBitmap mBuffer;

	public AndroidCanvas(Canvas c) {
		this.mCanvas = c;
	}

	public AndroidCanvas() {
		this(new Canvas());
	}

	public AndroidCanvas(AndroidBitmap bmp) {
		this(new Canvas(bmp.getDelegate()));
		mBuffer = bmp;
	}

	/**
	 * The lock is taken before checkDestroyed, so the check and the draw see the same state.
	 * Callers run epilogue in finally, which also releases the lock if a check here throws.
	 */
	void prologue() {
		if (mBuffer != null) {
			mBuffer.lockBitmap();
			mBuffer.checkDestroyed();
		}
		checkState();
	}

	/**
	 * The target is locked before the source, in that order on every call. A null source throws
	 * after the target is locked, and epilogue(null) in the caller's finally still unlocks the
	 * target.
	 */
	void prologue(IBitmap bmpA) {
		if (mBuffer != null) {
			mBuffer.lockBitmap();
		}
		if (bmpA == null) {
			throw new IllegalArgumentException("null bitmap");
		} else {
			bmpA.lockBitmap();
			if (mBuffer != null) {
				mBuffer.checkDestroyed();
			}
			bmpA.checkDestroyed();
		}

		checkState();
	}

	void epilogue() {
		if (mBuffer != null) {
			mBuffer.unlockBitmap();
		}
	}

	void epilogue(IBitmap bmpA) {
		if (mBuffer != null) {
			mBuffer.unlockBitmap();
		}
		if (bmpA != null) {
			bmpA.unlockBitmap();
		}
	}

	private void checkState() {
		if (mDestroyed) {
			throw new IllegalStateException("already destroyed");
		}
	}

	public Canvas getDelegate() {
		return mCanvas;
	}

	/**
	 * Applies the matrix without checkState, so it still works after destroy.
	 */
	public void concat(Matrix m) {
		mCanvas.concat(m);
	}

	public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
		try {
			prologue();
			mCanvas.drawBitmap(bitmap, matrix, paint);
		} finally {
			epilogue();
		}
	}

	/**
	 * Uses the text renderer from AndroidGraphics when one is set, and otherwise falls back to
	 * Canvas.drawText.
	 */
	public void drawText(CharSequence text, int start, int end, float x,
			float y, Paint paint) {
		try {
			prologue();
			AndroidTextRenderer textRenderer = AndroidGraphics.getInstance()
					.getTextRenderer();
			if (textRenderer == null) {
				mCanvas.drawText(text, start, end, x, y, paint);
			} else {
				textRenderer.drawText(mCanvas, text, start, end, x, y, paint);
			}
		} finally {
			epilogue();
		}
	}

	public void drawPaint(Paint paint) {
		try {
			prologue();
			mCanvas.drawPaint(paint);
		} finally {
			epilogue();
		}
	}

	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		try {
			prologue();
			mCanvas.drawBitmap(bitmap, left, top, paint);
		} finally {
			epilogue();
		}
	}

	public void drawLine(float startX, float startY, float stopX, float stopY,
			Paint paint) {
		try {
			prologue();
			mCanvas.drawLine(startX, startY, stopX, stopY, paint);
		} finally {
			epilogue();
		}
	}

	@Override
	public void clipRect(float left, float top, float right, float bottom) {
		checkState();
		mCanvas.clipRect(left, top, right, bottom);
	}

	public void drawRect(RectF rect, Paint paint) {
		try {
			prologue();
			mCanvas.drawRect(rect, paint);
		} finally {
			epilogue();
		}

	}

	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		try {
			prologue();
			mCanvas.drawBitmap(bitmap, src, dst, paint);
		} finally {
			epilogue();
		}
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		try {
			prologue();
			mCanvas.drawBitmap(bitmap, src, dst, paint);
		} finally {
			epilogue();
		}
	}

	public boolean clipRect(RectF rect) {
		checkState();
		return mCanvas.clipRect(rect);

	}

	public void drawRect(float left, float top, float right, float bottom,
			Paint paint) {
		try {
			prologue();
			mCanvas.drawRect(left, top, right, bottom, paint);
		} finally {
			epilogue();
		}
	}

	@Override
	public void drawColor(int color, Mode mode) {
		try {
			prologue();
			mCanvas.drawColor(color, AndroidXfermode.getPorterDuffMode(mode));
		} finally {
			epilogue();
		}

	}

	@Override
	public void restore() {
		checkState();
		mCanvas.restore();

	}

	@Override
	public int save() {
		checkState();
		return mCanvas.save();
	}

	@Override
	public void rotate(float degrees) {
		checkState();
		mCanvas.rotate(degrees);
	}

	@Override
	public void rotate(float degrees, float px, float py) {
		checkState();
		mCanvas.rotate(degrees, px, py);
	}

	@Override
	public void scale(float sx, float sy, float px, float py) {
		checkState();
		mCanvas.scale(sx, sy, px, py);
	}

	@Override
	public void scale(float sx, float sy) {
		checkState();
		mCanvas.scale(sx, sy);
	}

	@Override
	public void translate(float dx, float dy) {
		checkState();
		mCanvas.translate(dx, dy);
	}

	@Override
	public void drawColor(int color) {
		try {
			prologue();
			mCanvas.drawColor(color);
		} finally {
			epilogue();
		}
	}

	@Override
	public void drawText(String text, float x, float y, IPaint paint) {
		// A null paint is passed on as null.
		drawText(text, 0, (text == null) ? 0 : text.length(), x, y,
				(paint == null) ? null : ((AndroidPaint) paint).getDelegate());
	}

	@Override
	public void concat(IMatrix matrix) {

		// Throws ClassCastException unless the matrix is an AndroidMatrix; the same holds for
		// paints, paths and bitmaps in the other overloads.
		concat(((AndroidMatrix) matrix).getDelegate());
	}

	@Override
	public void drawBitmap(IBitmap bmp, com.brilaro.wdg.Rect src,
			com.brilaro.wdg.RectF dst, IPaint paint) {
		try {
			// The outer prologue locks the target and the source. The nested Android-typed
			// drawBitmap locks the target again, which relies on AndroidBitmap's reentrant lock.
			prologue(bmp);
			mTmpC.set(src.left, src.top, src.right, src.bottom);
			mTmpA.set(dst.left, dst.top, dst.right, dst.bottom);
			drawBitmap(((AndroidBitmap) bmp).getDelegate(), mTmpC, mTmpA,
					(paint == null) ? null
							: ((AndroidPaint) paint).getDelegate());
		} finally {
			epilogue(bmp);
		}
	}

	@Override
	public void drawBitmap(IBitmap bmp, com.brilaro.wdg.Rect src,
			com.brilaro.wdg.Rect dst, IPaint paint) {
		try {
			prologue(bmp);
			mTmpB.set(src.left, src.top, src.right, src.bottom);
			mTmpC.set(dst.left, dst.top, dst.right, dst.bottom);
			drawBitmap(((AndroidBitmap) bmp).getDelegate(), mTmpB, mTmpC,
					(paint == null) ? null
							: ((AndroidPaint) paint).getDelegate());
		} finally {
			epilogue(bmp);
		}
	}

	@Override
	public void drawBitmap(IBitmap bitmap, IMatrix matrix, IPaint paint) {
		try {
			prologue(bitmap);
			drawBitmap(((AndroidBitmap) bitmap).getDelegate(),
					((AndroidMatrix) matrix).getDelegate(),
					(paint == null) ? null
							: ((AndroidPaint) paint).getDelegate());
		} finally {
			epilogue(bitmap);
		}
	}

	@Override
	public void drawBitmap(IBitmap bitmap, float left, float top, IPaint paint) {
		try {
			prologue(bitmap);
			Bitmap delegate = ((AndroidBitmap) bitmap).getDelegate();
			Paint pp = (paint == null) ? null : ((AndroidPaint) paint)
					.getDelegate();

			drawBitmap(delegate, left, top, pp);

		} finally {
			epilogue(bitmap);
		}
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY,
			IPaint paint) {

		// Unlike the bitmap overloads, this unwraps the paint without a null check, so a null
		// IPaint throws NullPointerException here. The same holds for drawRect, drawArc and
		// drawPath.
		drawLine(startX, startY, stopX, stopY,
				((AndroidPaint) paint).getDelegate());

	}

	@Override
	public void drawRect(com.brilaro.wdg.RectF rect, IPaint paint) {
		// Converts into mTmpA before any state check, then the Android overload locks and draws.
		mTmpA.set(rect.left, rect.top, rect.right, rect.bottom);
		drawRect(mTmpA, ((AndroidPaint) paint).getDelegate());
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom,
			IPaint paint) {

		drawRect(left, top, right, bottom,
				((AndroidPaint) paint).getDelegate());

	}

	@Override
	public void clipRect(com.brilaro.wdg.RectF rect) {
		// Goes through clipRect(RectF), which checks state, and discards its boolean result.
		mTmpA.set(rect.left, rect.top, rect.right, rect.bottom);
		clipRect(mTmpA);

	}

	@Override
	public void drawArc(com.brilaro.wdg.RectF oval, float startAngle,
			float sweepAngle, boolean useCenter, IPaint paint) {
		try {
			prologue();
			mTmpA.set(oval.left, oval.top, oval.right, oval.bottom);
			mCanvas.drawArc(mTmpA, startAngle, sweepAngle, useCenter,
					((AndroidPaint) paint).getDelegate());
		} finally {
			epilogue();
		}
	}

	@Override
	public void drawPath(IPath path, IPaint paint) {
		try {
			prologue();
			mCanvas.drawPath(((AndroidPath) path).getDelegate(),
					((AndroidPaint) paint).getDelegate());
		} finally {
			epilogue();
		}

	}

	@Override
	public IGraphics getGraphics() {
		return AndroidGraphics.getInstance();
	}

	@Override
	public void destroy() {
		// Only marks the wrapper and drops the buffer reference. Neither the Canvas nor the target
		// bitmap is destroyed, and later state-checked calls throw IllegalStateException.
		mDestroyed = true;
		mBuffer = null;
	}

	@Override
	public boolean isDestroyed() {
		return mDestroyed;
	}

	@Override
	public void clipRect(float left, float top, float right, float bottom,
			Op op) {
		checkState();

		Region.Op aop = AndroidRegion.getRegionOp(op);

		getDelegate().clipRect(left, top, right, bottom, aop);
	}

	@Override
	public void clipRect(float left, float top, float right, float bottom, Op op,
			boolean doAntiAlias) {
		checkState();

		Region.Op aop = AndroidRegion.getRegionOp(op);
		// anti aliasing is not applied here
		getDelegate().clipRect(left, top, right, bottom, aop);
	}

	@Override
	public IMatrix getMatrix() {
		checkState();
		// Returns a snapshot: the nine matrix values are copied into a new IMatrix, so later
		// canvas transforms do not change it.
		IMatrix canvasMatrix = getGraphics().createMatrix();
		float values[] = new float[9];
		getDelegate().getMatrix().getValues(values);
		canvasMatrix.setValues(values);

		return canvasMatrix;
	}

	@Override
	public void setMatrix(IMatrix canvasMatrix) {
		checkState();
		float values[] = new float[9];
		// The nine values are copied into a fresh Matrix, which replaces the canvas's current
		// matrix.
		canvasMatrix.getValues(values);
		Matrix m = new Matrix();
		m.setValues(values);
		getDelegate().setMatrix(m);
	}

}
