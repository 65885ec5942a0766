/*
 * Extends an image view with a horizontal row of small feature icons placed over the bottom-left
 * corner of the shown bitmap. The constructor asks the feature description provider which icons
 * exist and builds each of them hidden. The public setters then show an icon only if its feature
 * was found. The row is made invisible when an async image load is accepted and visible again in
 * onSetImage, so the icons stay hidden until the new image is set. onMeasure sizes the icons from
 * the view width, and onLayout anchors the row to the bitmap's target rectangle.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class ViewImageWithDesignInfo extends ViewImage2 {

	/**
	 * Set only in the constructor, when the provider describes the feature. setMulticolor and
	 * setVariableNumbers check these flags, so an icon whose image was never set is not shown.
	 */
	private boolean         featureMulticolorIsPresent     = false;
	private boolean         featureVariableNumbersIsPresent = false;
	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context passed in.
	 */
	private LinearLayout    iconsLayout = new LinearLayout(getContext());
	private ViewImage2      iconMulticolor;
	private ViewImage2      iconVariableNumbers;
	/**
	 * The test icon and the whitelisted label exist only when the provider describes TEST_STATUS.
	 * Otherwise they stay null and their setters do nothing.
	 */
	private ImageView       iconTest;
	private TextView        iconWhitelisted;

	public ViewImageWithDesignInfo(Context context, IFeatureDescriptionProvider provider) {
		super(context);
		iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The same default padding is used on the right of the row and on the left of each icon,
		// which spaces the icons apart.
		int pad = (int) getContext().getResources().getDimension(R.dimen.defaultPadding);
		iconsLayout.setPadding(0, 0, pad, 0);
		addView(iconsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		/* init multicolor display if existing */
		iconMulticolor = new ViewImage2(getContext());
		iconMulticolor.setPadding(pad, 0, 0, 0);
		IFeatureDescriptionProvider.FeatureDescription feature = provider.getFeatureDescription(FeaturesOnlineAssets.MULTICOLOR);
		if (feature != null) {
			iconMulticolor.setImage(feature.iconRes);
			featureMulticolorIsPresent = true;
		}
		iconMulticolor.setVisibility(GONE);
		iconsLayout.addView(iconMulticolor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		/* init variable numbers display if existing */
		iconVariableNumbers = new ViewImage2(getContext());
		iconVariableNumbers.setPadding(pad, 0, 0, 0);
		feature = provider.getFeatureDescription(FeaturesOnlineAssets.INITIAL_TEXT);
		if (feature != null) {
			iconVariableNumbers.setImage(feature.iconRes);
			featureVariableNumbersIsPresent = true;
		}
		iconVariableNumbers.setVisibility(GONE);
		iconsLayout.addView(iconVariableNumbers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		/* init test icon */
		feature = provider.getFeatureDescription(FeaturesOnlineAssets.TEST_STATUS);
		if (feature != null) {

			// Inflated with attachToRoot false, so it is not added to this view; it is added to
			// the icon row on the next line instead.
			iconTest = (ImageView) LayoutInflater.from(getContext()).inflate(de.brilaro.cewe.applib.book.R.layout.online_assets_test_icon, this, false);
			iconsLayout.addView(iconTest, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iconTest.setVisibility(GONE);
			iconTest.setPadding(pad, 0, 0, 0);

			iconWhitelisted = new AppCompatTextView(getContext());
			iconWhitelisted.setText("Whitelisted");
			iconWhitelisted.setTextColor(Color.RED);
			iconsLayout.addView(iconWhitelisted, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iconWhitelisted.setVisibility(GONE);
			iconWhitelisted.setPadding(pad, 0, 0, 0);
		}

		// With clipping off, children can draw beyond their own bounds and into the padding.
		setClipChildren(false);
		setClipToPadding(false);
	}

	@Override
	protected void onSetImage(ViewImage2 viewImage, Bitmap bitmapCurrent) {
		// The row is shown before super sets the bitmap. requestLayout then repositions the row
		// against the new bitmap's target rect.
		iconsLayout.setVisibility(VISIBLE);
		super.onSetImage(viewImage, bitmapCurrent);
		requestLayout();
	}

	@Override
	public boolean setImageAsync(DataSourcePool pool, Id id) {
		// The row is hidden only when the superclass accepts the async request. On false its
		// visibility is left unchanged.
		if (super.setImageAsync(pool, id)) {
			iconsLayout.setVisibility(INVISIBLE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean setImageAsync(DataSourcePool pool, DTO dto) {
		if (super.setImageAsync(pool, dto)) {
			iconsLayout.setVisibility(INVISIBLE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onMeasure(int mw, int mh) {
		int w;

		// Uses the width from the previous measure pass, because super.onMeasure runs at the end.
		// For example, a view last measured 600 px wide gives 100 px square icons; on the first
		// pass this is 0.
		w= getMeasuredWidth()/6;
		boolean oneVisible = false;

		// The test icon is null here when TEST_STATUS is absent. The whitelisted label is not
		// sized in this loop and keeps its wrap-content size.
		for(View v : new View[] {iconMulticolor, iconTest, iconVariableNumbers}) {
			if (v != null) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				v.getLayoutParams().width = w;
				lp.height = w;
				if (v.getVisibility() == VISIBLE)
					oneVisible = true;
			}
		}
		// adjust padding
		if (!oneVisible) {
			iconsLayout.setPadding(0,0,0,0);
		} else {
			iconsLayout.setPadding(0, 0, (int) getContext().getResources().getDimension(R.dimen.defaultPadding), 0);
		}
		// The row may be as wide as this view, but its height is fixed to the icon size.
		iconsLayout.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(mw), MeasureSpec.AT_MOST)
				, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
		super.onMeasure(mw, mh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The row's bottom-left corner goes on the bottom-left of the bitmap target rect, not of
		// the view.
		Rect r = getBitmapTargetRect();
		left = r.left;
		bottom = r.bottom;
		iconsLayout.layout(left, bottom - iconsLayout.getMeasuredHeight(), left + iconsLayout.getMeasuredWidth(), bottom);
	}

	public void setMulticolor(boolean multicolor) {
		if (multicolor && featureMulticolorIsPresent) {
			iconMulticolor.setVisibility(VISIBLE);
		} else {
			iconMulticolor.setVisibility(GONE);
		}
	}

	public void setVariableNumbers(boolean isset) {
		if (isset && featureVariableNumbersIsPresent) {
			iconVariableNumbers.setVisibility(VISIBLE);
		} else {
			iconVariableNumbers.setVisibility(GONE);
		}
	}

	public void setIsTest(boolean isTest) {
		if (iconTest != null) {
			if (isTest) {
				iconTest.setVisibility(VISIBLE);
			} else {
				iconTest.setVisibility(GONE);
			}
		}
	}

	public void setIsWhitelisted(boolean isWhitelisted) {
		if (iconWhitelisted != null) {
			if (isWhitelisted) {
				iconWhitelisted.setVisibility(VISIBLE);
			} else {
				iconWhitelisted.setVisibility(GONE);
			}
		}
	}
}
