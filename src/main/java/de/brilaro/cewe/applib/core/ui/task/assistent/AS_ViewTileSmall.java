/*
 * Tile view that sizes itself exactly to the given measure specs and then positions its parts by
 * hand. The title sits centered near the bottom, the price near the top-right, and the image
 * either fills the tile as a background or fills the space between a top margin and the title.
 * onLayout depends on the title having been measured in onMeasure with the width minus four
 * paddings. The view also carries an arbitrary user object for callers.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.model.Tile;
import de.brilaro.cewe.applib.core.ui.views.ViewBasicTile;

public class AS_ViewTileSmall extends ViewBasicTile {
	private boolean mSingleLine = true;

	protected int mMarginImage = UIProperties.GetMargin();
	private int mMarginText = UIProperties.dipToPix(15);

	private Object mUserObject;

	public AS_ViewTileSmall(Context context) {
		this(context, new Tile());
	}

	public AS_ViewTileSmall(Context context, Tile model) {
		super(context, model);

		mTvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		mTvTitle.setTextColor(Color.WHITE);
	}

	public void setSingleLine(boolean singleLine) {
		this.mSingleLine = singleLine;
	}

	@Override
	public String getTitle() {
		return mTvTitle.getText().toString();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t,
			int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Centers the title horizontally: width 200 and title width 120 give x = 40.
		int x = getWidth() / 2 - mTvTitle.getMeasuredWidth() / 2;
		int y;

		if (mSingleLine) {
			y = getHeight() - mMarginText
					- mTvTitle.getMeasuredHeight();
		} else {
			// In multi-line mode a one-line title is raised by one extra title height so it stays
			// in the same band as a two-line title; with height 300, text margin 15 and title
			// height 40, single-line mode gives y = 245 and a one-line title here gives y = 205.
			if (mTvTitle.getLineCount() > 1) {
				y = getHeight() - mMarginText
						- mTvTitle.getMeasuredHeight();
			} else {
				y = getHeight() - mMarginText
						- (mTvTitle.getMeasuredHeight() * 2);
			}
		}
		mTvTitle.layout(x, y, x + mTvTitle.getMeasuredWidth(),
				y + mTvTitle.getMeasuredHeight());

		// Price is inset by two paddings from both the right and top edges.
		x = getMeasuredWidth() - mTvPrice.getMeasuredWidth()
				- mPadding - mPadding;
		y = mPadding + mPadding;
		mTvPrice.layout(x, y, x + mTvPrice.getMeasuredWidth(),
				y + mTvPrice.getMeasuredHeight());

		if (mUseBackground) {
			mImage.layout(0, 0, getWidth(), getHeight());
		} else {
			// image must be between top and mTvTitle.getTop();
			int top = 2 * mMarginImage;
			if (mTvPrice.getVisibility() == View.VISIBLE) {
				// Only on tiles taller than wide, and only with a visible price, does the image
				// start below the price's bottom plus twice the image margin.
				if (getHeight() > getWidth()) {
					// set image below the price
					top += mTvPrice.getBottom();
				}
			}
			mImage.layout(mMarginImage, top, getMeasuredWidth()
					- mMarginImage, mTvTitle.getTop());
		}

	}

	public Object getUserObject() {
		return mUserObject;
	}

	public void setUserObject(Object mUserObject) {
		this.mUserObject = mUserObject;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// AT_MOST lets the title wrap to less than the tile width, which onLayout uses for
		// centering.
		int titleHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		int titleWidthSpec = MeasureSpec
				.makeMeasureSpec(width - (mPadding * 4), MeasureSpec.AT_MOST);
		mTvTitle.measure(titleWidthSpec, titleHeightSpec);

	}

}
