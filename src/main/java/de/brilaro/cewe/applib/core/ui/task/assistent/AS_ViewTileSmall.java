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
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);

		// Centers the title horizontally; e.g. width 200 and title width 80 give left 60.
		int i = getWidth() / 2 - mTvTitle.getMeasuredWidth() / 2;
		int j;

		if (mSingleLine) {
			j = getHeight() - mMarginText
					- mTvTitle.getMeasuredHeight();
		} else {
			// A single-line title in multi-line mode is raised by one extra title height, keeping
			// its baseline level with two-line titles.
			if (mTvTitle.getLineCount() > 1) {
				j = getHeight() - mMarginText
						- mTvTitle.getMeasuredHeight();
			} else {
				j = getHeight() - mMarginText
						- (mTvTitle.getMeasuredHeight() * 2);
			}
		}
		mTvTitle.layout(i, j, i + mTvTitle.getMeasuredWidth(),
				j + mTvTitle.getMeasuredHeight());

		i = getMeasuredWidth() - mTvPrice.getMeasuredWidth()
				- mPadding - mPadding;
		j = mPadding + mPadding;
		mTvPrice.layout(i, j, i + mTvPrice.getMeasuredWidth(),
				j + mTvPrice.getMeasuredHeight());

		if (mUseBackground) {
			mImage.layout(0, 0, getWidth(), getHeight());
		} else {
			// image must be between top and mTvTitle.getTop();
			int top = 2 * mMarginImage;
			if (mTvPrice.getVisibility() == View.VISIBLE) {
				// Only portrait tiles push the image under the price; in landscape the image
				// starts at the top margin and may overlap it.
				if (getHeight() > getWidth()) {
					// set image below the price
					top += mTvPrice.getBottom();
				}
			}
			// The image's bottom is the title's top, so the title must be laid out first.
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
	protected void onMeasure(int paramInt1, int paramInt2) {
		int k = MeasureSpec.getSize(paramInt1);
		int l = MeasureSpec.getSize(paramInt2);
		// The tile itself always takes the full offered size, whatever the spec mode.
		super.onMeasure(MeasureSpec.makeMeasureSpec(k, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(l, MeasureSpec.EXACTLY));
		int j = MeasureSpec.makeMeasureSpec(l, MeasureSpec.AT_MOST);
		// The title may use at most the width minus four paddings; e.g. 200 wide with padding 10
		// leaves 160.
		int i = MeasureSpec
				.makeMeasureSpec(k - (mPadding * 4), MeasureSpec.AT_MOST);
		mTvTitle.measure(i, j);

	}

}
