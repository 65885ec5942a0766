package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout view that depending on the current screen rotation centers a content view and add guide views to both sides,
 * that guarantees, that the layout freely position its content and has guaranteed percentage sizes.
 */
public class ViewPercentContentHor extends LinearLayout {

	private ContentParams mContentParams;

	private View mGuideLeft;
	private View mContent;
	private View mGuideRight;

	/**
	 * Construct a new ViewPercentContent with given content parameters. This view will internally have a horizontal
	 * LinearLayout as its root view. The content in its center will get its width weight depending on the rotation
	 * (as given by ContentParams). The gravity will also change depending the rotation.
	 *
	 * @param context       context
	 * @param content       content to put in the center
	 * @param contentParams content view size depending on rotation
	 */
	public ViewPercentContentHor(Context context, View content, ContentParams contentParams) {
		super(context);
		mContentParams = contentParams;
		// Guide, content, guide in a horizontal row; the weights split the width so the content
		// gets its percentage.
		setOrientation(HORIZONTAL);
		setGravity(getContentGravity());

		mGuideLeft = new View(context);
		mContent = content;
		mGuideRight = new View(context);

		addView(mGuideLeft, generateGuideLayoutParams());
		addView(mContent, generateContentLayoutParams());
		addView(mGuideRight, generateGuideLayoutParams());
	}

	private void updateLayout() {
		mGuideLeft.setLayoutParams(generateGuideLayoutParams());
		mContent.setLayoutParams(generateContentLayoutParams());
		mGuideRight.setLayoutParams(generateGuideLayoutParams());
		setGravity(getContentGravity());
	}

	private LinearLayout.LayoutParams generateGuideLayoutParams() {
		// The width of 2 is nominal; the weights distribute the remaining space, so the real
		// widths follow from them.
		return new LinearLayout.LayoutParams(
				2, LinearLayout.LayoutParams.WRAP_CONTENT, getGuideWeight());
	}

	private LinearLayout.LayoutParams generateContentLayoutParams() {
		return new LinearLayout.LayoutParams(
				2, LinearLayout.LayoutParams.WRAP_CONTENT, getContentWeight());
	}

	private float getGuideWeight() {
		// The guides share what the content leaves, e.g. content 0.8 gives each guide 0.1. A
		// content weight above 1 makes this negative.
		return (1 - getContentWeight()) / 2;
	}

	private float getContentWeight() {
		// Any orientation other than landscape, including undefined, uses the portrait values.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mContentParams.widthPercentLandscape;
		} else {
			return mContentParams.widthPercentPortrait;
		}
	}

	private int getContentGravity() {
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mContentParams.gravityLandscape;
		} else {
			return mContentParams.gravityPortrait;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Weights and gravity depend on orientation, so fresh layout params are applied whenever
		// the configuration changes.
		updateLayout();
	}

	/**
	 * Width percentages are fractions of 1, not 0 to 100.
	 */
	public static class ContentParams {
		public float widthPercentLandscape = 0.8f;
		public float widthPercentPortrait = 1;
		public int gravityLandscape = Gravity.CENTER_VERTICAL;
		public int gravityPortrait = Gravity.TOP;
	}
}
