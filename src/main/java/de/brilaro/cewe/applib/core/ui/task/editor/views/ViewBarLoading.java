/*
 * Progress bar that draws a tiled shadow, a filled body up to the current progress, and a dot at
 * that point. setProgress stores the fraction and invalidates. Once the fraction reaches 1.0, an
 * alpha animation starts, and onDraw samples it on each frame, fading the body and dot out and
 * invalidating again until the animation ends.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import de.brilaro.android.core.ui.Tileable;
import de.brilaro.cewe.applib.core.R;

/**
 * View which is an animated progressbar.
 * 
 */
public class ViewBarLoading extends View
{
	
	/** Bitmaps for the shadow background, the bar body and the bar dot. */
	private Bitmap mBackground, mLoadingBarBody, mLoadingBarDot;
	/** Paint used. */
	private Paint mPaint;
	/** Current animation. */
	private AlphaAnimation mAnim;
	/** Current transformation. */
	private Transformation mTransformation;
	/** Progress point from 0.0f to 1.0f of the progressbar. */
	private float mPosition;
	
	/**
	 * Constructor.
	 * 
	 * @param pContext
	 */
	public ViewBarLoading(Context pContext)
	{
		super(pContext);
		
		setWillNotDraw(false);
		mBackground = BitmapFactory
				.decodeResource(this.getResources(),
						R.drawable.uis_editor_dndbar_shadow);
		
		mLoadingBarBody = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.uis_editor_loadingbar_body);
		mLoadingBarDot = BitmapFactory
				.decodeResource(this.getResources(),
						R.drawable.uis_editor_loadingbar_dot);
		mPaint = new Paint();
		
		// Fades from 255 to 0 over one second; onDraw casts the sampled alpha straight to a paint
		// alpha.
		mAnim = new AlphaAnimation(255, 0);
		mAnim.setDuration(1000);
		mAnim.setInterpolator(new DecelerateInterpolator());
		mTransformation = new Transformation();
	}
	
	/**
	 * Set current progress, ranging from 0.0f to 1.0f.
	 * 
	 * @param pPos
	 *            Position from 0.0f to 1.0f.
	 */
	public void setProgress(float pPos)
	{
		// Moving backwards, for example when a new load starts at 0, cancels a running fade.
		if (pPos < mPosition)
		{
			mAnim.cancel();
		}
		mPosition = pPos;
		// Any value of 1.0 or more restarts the fade from its beginning on each call.
		if (pPos >= 1.0f)
		{
			mAnim.reset();
			mAnim.start();
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas pCanvas)
	{
		int w = getWidth();
		if (mPosition >= 1.0f)
		{
			mAnim.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
					mTransformation);
			
			mPaint.setAlpha((int) mTransformation.getAlpha());
			
			// Each frame schedules the next one until the fade finishes.
			if (!mAnim.hasEnded())
			{
				invalidate();
			}
		}
		else
		{
			mPaint.setAlpha(255);
		}
		
		// The background is drawn with no paint, so it stays opaque while the bar fades.
		Tileable.tileHorSloppyStretchVer(mBackground, pCanvas, 0, 0,
				getWidth(), mBackground.getHeight(), null);
		
		// Centres the dot on the progress point. For example, with width 400, progress 0.5 and a
		// 20px dot, pos = 200 - 10 = 190, and the body then fills 0 to 190.
		int pos = (int) (w * mPosition - mLoadingBarDot.getWidth() / 2);
		pCanvas.drawBitmap(mLoadingBarDot, pos, 0, mPaint);
		Tileable.tileHorExactlyStretchVer(mLoadingBarBody, pCanvas, 0, 0, pos,
				mLoadingBarBody.getHeight(), mPaint);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The width comes from the spec size whatever its mode, and the height is always the dot
		// bitmap's height.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				mLoadingBarDot.getHeight());
	}
}
