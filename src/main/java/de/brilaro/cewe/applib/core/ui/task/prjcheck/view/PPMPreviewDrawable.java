/*
 * Builds a touchable page preview for the project check from bitmaps that a PPMRenderer supplies,
 * nesting them into layer drawables under a white ripple that is limited to the issue mask. The
 * constructor passes the render parameters first, because the marked overlay and the mask are
 * rendered right away from them. renderBaseLowRes or renderBaseHighRes fills the base layer later.
 * animateMark and animateUnmark cross-fade the background between the plain page and the page with
 * the marked overlay, and setHotspot fades out the white issue fill.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.TransitionDrawable;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;

import java.util.List;

public class PPMPreviewDrawable extends LayerDrawable{
	// member
	protected PPMRenderer mRenderer;
	/**
	 * Opacity of the white fill over the issue rects in the marked overlay; setMarkedAlpha
	 * compares against it so that it can skip re-rendering.
	 */
	protected int mMarkedAlpha = 50;
	// drawables...
	protected Drawable mMainLayer;
	protected LayerDrawable mBackgroundLayer;
	protected LayerDrawable mBaseLayer;
	protected LayerDrawable mMarkedBaseLayer;
	protected LayerDrawable mMarkedLayer;
	protected Resources mResources; 
	
	public PPMPreviewDrawable(Resources res, final PPMRenderer renderer, 
									PageModel pageModel, List<Issue> issues, int width, int height) {
		// LayerDrawable needs its layers up front, so a placeholder color layer is passed here and
		// is replaced by the ripple at the end of the constructor.
		super(new Drawable[] { new ColorDrawable() });

		mResources = res;
		mRenderer = renderer;
		renderer.setRenderParams(pageModel, issues, width, height);

		// init drawables
		mBaseLayer = new LayerDrawable(new Drawable[] { new ColorDrawable() });

		// Rendered at the default alpha 50 before any base bitmap exists; in mMarkedBaseLayer this
		// overlay lies above the base layer.
		final Bitmap markedBitmap = mRenderer.renderIssuesMarked(mMarkedAlpha);
		mMarkedLayer = new LayerDrawable(new Drawable[] { new BitmapDrawable(mResources, markedBitmap) });

		mMarkedBaseLayer = new LayerDrawable(new Drawable[] { 
							       mBaseLayer, mMarkedLayer });
		mBackgroundLayer = new LayerDrawable(new Drawable[] { 
								   mMarkedBaseLayer 
								   });
		final Bitmap mask = mRenderer.renderIssuesMask();

		// The mask bitmap is opaque only over the issue rects, so the white ripple shows only over
		// issue areas.
		mMainLayer = new RippleDrawable(ColorStateList.valueOf(Color.WHITE),
			mBackgroundLayer,
			new BitmapDrawable(mResources, mask));

		this.setDrawableByLayerId(getId(0), mMainLayer);
		
	}
	
	@Override
	public void setHotspot(float x, float y) {
		super.setHotspot(x, y);
		// A touch drops the white issue fill. Only the first call re-renders, because later calls
		// find the alpha already at 0.
		this.setMarkedAlpha(0);
	}
	
	protected void setMarkedAlpha(int markedAlpha) {
		if (mMarkedAlpha != markedAlpha) {
			mMarkedAlpha = markedAlpha;
			final Bitmap marked = mRenderer.renderIssuesMarked(markedAlpha);
			main.run(() -> UtilDrawable.updateWrappedDrawable(mMarkedLayer, new BitmapDrawable(mResources, marked), true));
		}
	}

	public void renderBaseLowRes() throws InterruptedException {
		mRenderer.setHighResEnabled(false);
		renderBase();
	}

	public void renderBaseHighRes()  throws InterruptedException {
		mRenderer.setHighResEnabled(true);
		renderBase();
	}
	
	protected void renderBase()  throws InterruptedException {
		final Bitmap bmp = mRenderer.renderGroup();
		// The group is rendered on the calling thread, and only the drawable swap is handed to
		// main.run.
		main.run(() -> UtilDrawable.updateWrappedDrawable(mBaseLayer, new BitmapDrawable(mResources, bmp), true));
	}

	public void animateMark(final int duration) {
		main.run(() -> {
			// The transition goes from the plain page to the page with the marked overlay;
			// animateUnmark runs the same pair in reverse.
			TransitionDrawable transition = UtilDrawable.createTransitionDrawable(mBaseLayer, mMarkedBaseLayer, duration);
			UtilDrawable.updateWrappedDrawable(mBackgroundLayer, transition, false);
		});
	}

	public void animateUnmark(final int duration) {
		main.run(() -> {
			TransitionDrawable transition = UtilDrawable.createTransitionDrawable(mMarkedBaseLayer, mBaseLayer, duration);
			UtilDrawable.updateWrappedDrawable(mBackgroundLayer, transition, false);		
		});
	}
}
