package de.brilaro.cewe.applib.core.utils.graphics;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Simple helper class which can compute the optimal {@link #getViewMatrix()} and so also the maximum {@link #getInnerBounds()}
 *
 */
public class ViewPort {

	private Matrix mViewMatrix = new Matrix();
	private RectF mViewBounds;
	private RectF mInnerBounds;

	public ViewPort(int width, int height) {
		this.mViewBounds = new RectF(0, 0, width, height);
		this.mInnerBounds = new RectF(mViewBounds);
	}

	/**
	 * Constructs the inner view based on the given model matrix and size of the model. The viewMatrix can be combined multiplied with the modelviewMatrix
	 */
	public void adjustInnerBounds(Matrix modelviewMatrix, RectF modelSize, Matrix.ScaleToFit scaleToFit) {
		// The four model corners are mapped and their bounding box is fitted into the view, so a
		// rotated model is fitted by the box around its rotated outline.
		float modelPoints[] = UtilRect.asPointsF(modelSize);
		modelviewMatrix.mapPoints(modelPoints);
		RectF bbox = UtilRect.boundingBoxOf(modelPoints);
		mViewMatrix.setRectToRect(bbox, mViewBounds, scaleToFit);
		// The inner bounds are mapped before the model matrix is concatenated, because bbox is
		// already in model-view space.
		mViewMatrix.mapRect(mInnerBounds, bbox);

		// now concat that view to the model to save matrix multiplications
		mViewMatrix.preConcat(modelviewMatrix);
	}

	public void adjustInnerBounds(Matrix modelviewMatrix, RectF modelSize) {
		adjustInnerBounds(modelviewMatrix, modelSize, Matrix.ScaleToFit.START);
	}

	public Matrix getViewMatrix() {
		return mViewMatrix;
	}

	public RectF getViewBounds() {
		return mViewBounds;
	}

	public RectF getInnerBounds() {
		return mInnerBounds;
	}

	/**
	 * Sizes are rounded to the nearest int.
	 */
	public int getWidth() {
		return Math.round(mViewBounds.width());
	}

	public int getHeight() {
		return Math.round(mViewBounds.height());
	}

	public int getInnerWidth() {
		return Math.round(mInnerBounds.width());
	}

	public int getInnerHeight() {
		return Math.round(mInnerBounds.height());
	}
}
