/*
 * Adapts android.graphics.Matrix to the IMatrix interface by forwarding each transform, mapping
 * and concatenation call to a wrapped delegate. The library's own RectF values are copied into
 * reusable Android RectF scratch fields, mapped there, and copied back, so one instance must not
 * be used from several threads at once. Methods that take another IMatrix cast it to AndroidMatrix
 * and work on its delegate, so passing any other IMatrix implementation fails with a
 * ClassCastException.
 */
package de.brilaro.wdg.android;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;

public class AndroidMatrix implements IMatrix{
	private Matrix mMatrix;
	/**
	 * Scratch rectangles shared by the mapRect overloads so that no Android RectF is allocated per
	 * call; their contents are meaningful only during a single call.
	 */
	private RectF mTmpA = new RectF();
	private RectF mTmpB = new RectF();

	/**
	 * Wraps the given Matrix as is, so changes made through this object are visible to anyone else
	 * holding the same Matrix.
	 */
	public AndroidMatrix(Matrix matrix){
		mMatrix = matrix;
	}

	/**
	 * values is read as the nine entries of a 3x3 matrix in row-major order, as Matrix.setValues
	 * expects.
	 */
	public AndroidMatrix(float[] values){
		mMatrix = new Matrix();
		mMatrix.setValues(values);
	}

	/**
	 * Starts from a new Matrix, which Android initialises to the identity.
	 */
	public AndroidMatrix(){
		this(new Matrix());
	}

	@Override
	public IGraphics getGraphics(){
		return AndroidGraphics.getInstance();
	}

	/**
	 * Nothing is released here; the delegate is left to garbage collection, and isDestroyed always
	 * reports false.
	 */
	@Override
	public void destroy(){

	}

	@Override
	public boolean isDestroyed(){
		return false;
	}

	@Override
	public boolean setPolyToPoly(final float[] src, final int srcIndex, final float[] dst, final int dstIndex, final int pointCount){
		return mMatrix.setPolyToPoly(src, srcIndex, dst, dstIndex, pointCount);
	}

	@Override
	public boolean mapRect(final com.brilaro.wdg.RectF rect){
		// Copies the bounds in, maps them in place and writes the mapped bounds back into rect;
		// the result is Matrix.mapRect's flag, true when the mapped shape is still an axis-aligned
		// rectangle.
		mTmpA.set(rect.left,rect.top,rect.right,rect.bottom);
		boolean b=mMatrix.mapRect(mTmpA);
		rect.set(mTmpA.left,mTmpA.top,mTmpA.right,mTmpA.bottom);
		return b;
	}

	@Override
	public boolean mapRect(final com.brilaro.wdg.RectF dst, final com.brilaro.wdg.RectF src){
		mTmpA.set(dst.left,dst.top,dst.right,dst.bottom);
		mTmpB.set(src.left,src.top,src.right,src.bottom);
		// Calls the Android-typed overload further down, which writes the mapped src bounds into
		// mTmpA; only dst is written back afterwards, so src is left unchanged.
		boolean b=mapRect(mTmpA,mTmpB);
		dst.set(mTmpA.left,mTmpA.top,mTmpA.right,mTmpA.bottom);
		return b;
	}

	@Override
	public void mapVectors(final float[] vecs){
		mMatrix.mapVectors(vecs);
	}

	@Override
	public void mapVectors(final float[] dst, final float[] src){
		mMatrix.mapVectors(dst, src);
	}

	@Override
	public float mapRadius(final float radius){
		return mMatrix.mapRadius(radius);
	}

	@Override
	public void mapPoints(final float[] pts){
		mMatrix.mapPoints(pts);
	}

	@Override
	public void mapPoints(final float[] dst, final float[] src){
		mMatrix.mapPoints(dst, src);
	}

	@Override
	public void set(final IMatrix matrix){
		// Copies the other matrix's values into this delegate; both objects keep their own
		// separate Matrix.
		final AndroidMatrix am = (AndroidMatrix)matrix;
		mMatrix.set(am.getDelegate());
	}

	/**
	 * Writes the inverse into the given Matrix and returns false when this matrix cannot be
	 * inverted.
	 */
	public boolean invert(final Matrix inverse){
		return mMatrix.invert(inverse);
	}

	@Override
	public boolean invert(final IMatrix inverse){
		final AndroidMatrix am = (AndroidMatrix)inverse;
		return invert(am.mMatrix);
	}

	/**
	 * post* calls apply the operation after the current transform and pre* calls apply it before;
	 * for example, after setScale(2,2), postTranslate(10,0) maps the point (1,0) to (12,0), while
	 * preTranslate(10,0) maps it to (22,0).
	 */
	@Override
	public void postRotate(final float degrees, final float px, final float py){
		mMatrix.postRotate(degrees, px, py);
	}

	@Override
	public void postScale(final float sx, final float sy){
		mMatrix.postScale(sx, sy);
	}

	@Override
	public void postScale(final float sx, final float sy, final float px, final float py){
		mMatrix.postScale(sx, sy, px, py);
	}

	@Override
	public void postTranslate(final float dx, final float dy){
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public void preTranslate(final float dx, final float dy){
		mMatrix.preTranslate(dx, dy);
	}

	@Override
	public void preRotate(final float degrees){
		mMatrix.preRotate(degrees);
	}

	@Override
	public void preRotate(final float degrees, final float px, final float py){
		mMatrix.preRotate(degrees, px, py);
	}

	@Override
	public void preScale(final float sx, final float sy){
		mMatrix.preScale(sx, sy);
	}

	@Override
	public void setRotate(final float degrees, final float px, final float py){
		mMatrix.setRotate(degrees, px, py);
	}

	@Override
	public void setTranslate(final float dx, final float dy){
		mMatrix.setTranslate(dx, dy);
	}

	@Override
	public void setScale(final float sx, final float sy){
		mMatrix.setScale(sx, sy);
	}

	@Override
	public void setScale(final float sx, final float sy, final float px, final float py){
		mMatrix.setScale(sx, sy, px, py);
	}

	@Override
	public void setValues(final float[] values){
		mMatrix.setValues(values);
	}

	@Override
	public void reset(){
		mMatrix.reset();
	}

	@Override
	public void preConcat(final IMatrix other){
		// preConcat sets this = this × other and postConcat sets this = other × this, following
		// Android's order.
		final AndroidMatrix am = (AndroidMatrix)other;
		mMatrix.preConcat(am.getDelegate());
	}

	@Override
	public void postConcat(final IMatrix other){
		final AndroidMatrix am = (AndroidMatrix)other;
		mMatrix.postConcat(am.getDelegate());
	}

	public void set(final Matrix src){
		mMatrix.set(src);
	}

	@Override
	public void getValues(final float[] values){
		mMatrix.getValues(values);
	}

	@Override
	public boolean rectStaysRect(){
		return mMatrix.rectStaysRect();
	}

	@Override
	public boolean isIdentity(){
		return mMatrix.isIdentity();
	}

	/**
	 * Android-typed overload: the mapped src bounds go straight into dst, with no scratch copies
	 * involved.
	 */
	public boolean mapRect(final RectF dst, final RectF src){
		return mMatrix.mapRect(dst, src);
	}

	@Override
	public String toString(){
		return mMatrix.toString();
	}

	/**
	 * Returns the live delegate rather than a copy, so callers who mutate it change this matrix.
	 */
	public Matrix getDelegate(){
		return mMatrix;
	}
}
