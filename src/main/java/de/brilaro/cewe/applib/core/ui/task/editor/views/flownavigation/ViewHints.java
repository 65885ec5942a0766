/*
 * Draws a storyboard hint overlay: a black layer fading to alpha 150, a gray delete line and a
 * detach line, and centered instruction texts at heights derived from the view height. Four public
 * methods set a HintState, restart the alpha animations and invalidate. onDraw samples both
 * animations at the current time and keeps invalidating until both listener flags report the
 * animations finished. Nothing is drawn while the state is HIDDEN or while the provider's
 * shouldShowStoryboardHints returns false.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views.flownavigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public class ViewHints extends View {

	private Context mContext;

	/**
	 * Filled each frame from mAnimationFadeLines, and sets the alpha of the detach line and,
	 * outside DELETE_LINE_ONLY, of the other lines and texts.
	 */
	private Transformation mTransformationFadeLines;

	private Transformation mTransformationFadeBackgroundIn;

	private AlphaAnimation mAnimationFadeBackgroundIn;

	private AlphaAnimation mAnimationFadeLines;

	/**
	 * Cleared when the background fade starts and set when it ends. While this or the line flag is
	 * false, onDraw requests another frame.
	 */
	private boolean finishedAnimationFadeIn = true;

	private boolean finishedAnimationFadeLineOut = true;

	private Paint mPaint;

	private Rect bounds;

	private HintState internalState = HintState.HIDDEN;

	ViewFlowNavigation.ViewFlowNavigationProvider mProvider;

	public ViewHints(Context context, ViewFlowNavigation.ViewFlowNavigationProvider provider) {
		super(context);
		mContext = context;
		mProvider = provider;

		// Transformation alpha is the raw interpolated value and is cast straight to a Paint
		// alpha, so the background ends at 150 of 255.
		mAnimationFadeBackgroundIn = new AlphaAnimation(0.0f, 150.0f);
		mAnimationFadeBackgroundIn.setDuration(UIProperties.GetAnimationDuration());
		mAnimationFadeBackgroundIn.setInterpolator(new AccelerateInterpolator());
		setupAnimationListener();
		mTransformationFadeBackgroundIn = new Transformation();

		// Creates the line animation without starting it, so mAnimationFadeLines is never null
		// when it is used later.
		createLineFadeAnimation(255, 0, false);

		mTransformationFadeLines = new Transformation();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		bounds = new Rect();
	}

	protected void setupAnimationListener() {
		mAnimationFadeBackgroundIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				finishedAnimationFadeIn = false;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finishedAnimationFadeIn = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Cancels the previous line animation before replacing it, so a single animation feeds
	 * mTransformationFadeLines. Returns it so callers can start it.
	 */
	private Animation createLineFadeAnimation(int startValue, int endValue, boolean accelerate) {
		if (mAnimationFadeLines != null) {
			mAnimationFadeLines.cancel();
		}
		mAnimationFadeLines = new AlphaAnimation(startValue, endValue);
		mAnimationFadeLines.setDuration(UIProperties.GetAnimationDuration());
		if (accelerate) {
			mAnimationFadeLines.setInterpolator(new AccelerateInterpolator());
		} else {
			mAnimationFadeLines.setInterpolator(new DecelerateInterpolator());
		}
		mAnimationFadeLines.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				finishedAnimationFadeLineOut = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finishedAnimationFadeLineOut = true;
			}
		});

		return mAnimationFadeLines;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (internalState != HintState.HIDDEN) {
			if (mProvider.shouldShowStoryboardHints()) {
				// draw dark background and fade in
				mPaint.setColor(Color.BLACK);
				mAnimationFadeBackgroundIn.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
						mTransformationFadeBackgroundIn);
				// With the animation at 75% of its time, the accelerate curve gives about 84, so
				// the black layer is drawn at alpha 84.
				mPaint.setAlpha((int) mTransformationFadeBackgroundIn.getAlpha());
				canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);

				if (internalState != HintState.HIDDEN) {
					mPaint.setColor(Color.LTGRAY);
					// setColor resets alpha to opaque, so in DELETE_LINE_ONLY the delete line
					// stays fully visible. Otherwise it uses the line alpha sampled on the
					// previous frame, because the transformation is updated only after this line.
					if (internalState != HintState.DELETE_LINE_ONLY)
						mPaint.setAlpha((int) mTransformationFadeLines.getAlpha());
					mPaint.setStrokeWidth(UIProperties.dipToPix(3));
					canvas.drawLine(0, getDeleteThreshold(), getMeasuredWidth(), getDeleteThreshold(), mPaint);

					mAnimationFadeLines.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
							mTransformationFadeLines);
					mPaint.setAlpha((int) mTransformationFadeLines.getAlpha());
					// The detach line always follows the current line fade, including in
					// DELETE_LINE_ONLY.
					canvas.drawLine(0, getDetachThreshold(), getMeasuredWidth(), getDetachThreshold(), mPaint);

					mPaint.setTextSize(UIProperties.dipToPix(15));
					mPaint.setColor(Color.WHITE);
					if (internalState != HintState.DELETE_LINE_ONLY)
						mPaint.setAlpha((int) mTransformationFadeLines.getAlpha());
					int widthCenter = getMeasuredWidth() / 2;
					// With a height of 430, the delete line is at 200 and the detach line at about
					// 318.5. The delete text baseline is 160 and the sort text at about 259.
					int heightDeleteText = (int) (getDeleteThreshold() / 1.25);
					String pageDeleteText = mContext.getString(R.string.move_page_to_delete);
					drawText(canvas, pageDeleteText, widthCenter, heightDeleteText, this.bounds);

					String doublePageText;
					if (mProvider != null) {
						if (mProvider.isEmptyDoublePageAppendedAfterPageDelete()) {
							doublePageText = mContext.getString(R.string.add_double_page);
							// Uses bounds left by the delete text, so the double-page text sits
							// 1.5 of that text's heights lower.
							int doublePageOffset = (int) (heightDeleteText + bounds.height() * 1.5);
							mPaint.setColor(Color.LTGRAY);
							if (internalState != HintState.DELETE_LINE_ONLY)
								mPaint.setAlpha((int) mTransformationFadeLines.getAlpha());
							drawText(canvas, doublePageText, widthCenter, doublePageOffset, this.bounds);
						}
					}
					int heightMoveToSortText = (int) ((getDetachThreshold() + getDeleteThreshold()) / 2);
					mPaint.setColor(Color.WHITE);
					if (internalState != HintState.DELETE_LINE_ONLY)
						mPaint.setAlpha((int) mTransformationFadeLines.getAlpha());
					String movePageToSort = mContext.getString(R.string.move_page_to_sort);
					drawText(canvas, movePageToSort, widthCenter, heightMoveToSortText, this.bounds);
				}

				// Keeps the frame loop running through the listener flags. It stops once both
				// animations have ended.
				if (!finishedAnimationFadeIn || !finishedAnimationFadeLineOut) {
					invalidate();
				}
			}
		}
	}

	/**
	 * Centers horizontally on the measured text bounds. centerPosY is used directly as the
	 * baseline, not as a vertical center.
	 */
	private void drawText(Canvas canvas, String textToDraw, int centerPosX, int centerPosY, Rect outBounds) {
		mPaint.getTextBounds(textToDraw, 0, textToDraw.length(), outBounds);

		float offsetTextX = outBounds.left + (float) (outBounds.right - outBounds.left) / 2;

		float posX = (float) centerPosX - offsetTextX;
		canvas.drawText(textToDraw, posX, (float) centerPosY, mPaint);
	}


	protected float getDetachThreshold() {
		return getMeasuredHeight() / 1.35f;
	}

	protected float getDeleteThreshold() {
		return getMeasuredHeight() / 2.15f;
	}

	public void showHintWithAllHelpLines() {
		if (internalState != HintState.ALL_LINES_SHOWN) {
			// fade in dark background
			if (internalState == HintState.HIDDEN) {
				mAnimationFadeBackgroundIn.start();
				// From HIDDEN the background fades in while the lines stay fully opaque (255 to
				// 255). From another state only the lines fade in, and the background keeps its
				// finished alpha.
				createLineFadeAnimation(255, 255, true).start();
			} else {
				createLineFadeAnimation(0, 255, true).start();
			}

			// fade in the lines and show text
			internalState = HintState.ALL_LINES_SHOWN;
			setVisibility(View.VISIBLE);
			invalidate();
		}
	}

	public void showHintWithDeleteLineOnly() {
		if (internalState != HintState.DELETE_LINE_ONLY) {
			// fade out the lines and text
			internalState = HintState.DELETE_LINE_ONLY;
			// Only the detach line actually fades, because onDraw keeps the delete line and texts
			// opaque in this state.
			createLineFadeAnimation(255, 0, false).start();
			setVisibility(View.VISIBLE);
			invalidate();
		}
	}

	/**
	 * Stops both animations and hides the view. A later show call from HIDDEN restarts the
	 * background fade.
	 */
	public void hideHints() {
		internalState = HintState.HIDDEN;
		mAnimationFadeBackgroundIn.cancel();
		mAnimationFadeLines.cancel();
		setVisibility(View.GONE);
		invalidate();
	}

	public void showOnlyDarkBackground() {
		if (internalState != HintState.ONLY_DARK_BACKGROUND) {
			// fade in dark background
			if (internalState == HintState.HIDDEN) {
				// From HIDDEN the line animation runs 0 to 0, so the lines and text stay invisible
				// while the background fades in.
				createLineFadeAnimation(0, 0, false).start();
				mAnimationFadeBackgroundIn.start();
			} else {
				createLineFadeAnimation(255, 0, false).start();
			}
			internalState = HintState.ONLY_DARK_BACKGROUND;
			setVisibility(View.VISIBLE);
			invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// re-register animation listener (removed on detaching)
		setupAnimationListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// remove animation listener
		mAnimationFadeBackgroundIn.setAnimationListener(null);
	}

	/**
	 * Actual visual representation of hints state.
	 */
	private enum HintState {
		ALL_LINES_SHOWN, DELETE_LINE_ONLY, ONLY_DARK_BACKGROUND, HIDDEN
	}


	public interface ListenerViewHints {
		void showHintWithAllHelpLines();

		void showHintWithDeleteLineOnly();

		void showOnlyDarkBackground();

		void hideHints();
	}


}
