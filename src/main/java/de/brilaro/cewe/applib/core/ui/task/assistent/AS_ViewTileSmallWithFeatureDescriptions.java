/*
 * Extends the small tile with up to two feature icons, multicolor and variable numbers, in the
 * bottom-right corner. The constructor asks the provider for a description of each feature. An
 * icon is added as a child only when its description exists, and it starts hidden. setMulticolor
 * and setVariableNumbers show an icon only if it was both requested and found. Icons are measured
 * as squares one sixth of the tile width; the variable-numbers icon sits at the right, and the
 * multicolor icon moves to its left when both are visible. Background drawing and masking are
 * turned off.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

public class AS_ViewTileSmallWithFeatureDescriptions extends AS_ViewTileSmall {
	private boolean featureMulticolorIsPresent = false;
	private boolean featureVariableNumbersIsPresent = false;
	private ViewImage2 iconMulticolor;
	private ViewImage2 iconVariableNumbers;

	public AS_ViewTileSmallWithFeatureDescriptions(final Context context, IFeatureDescriptionProvider featureDescriptionProvider) {
		super(context);
		// Overrides the base margin after the superclass constructor; it also sets the icons'
		// right inset, which is half this value.
		mMarginImage = UIProperties.dipToPix(20);
		// Both icon views are always created even when not added, so measuring, layout and
		// setSelected never reach a null icon after construction.
		iconMulticolor = new ViewImage2(getContext());
		IFeatureDescriptionProvider.FeatureDescription featureDescription_multicolor = null ;
		// A null provider leaves both features absent, so neither icon can be shown.
		if (featureDescriptionProvider != null) {
			 featureDescription_multicolor = featureDescriptionProvider.getFeatureDescription(FeaturesOnlineAssets.MULTICOLOR);
		}

		if (featureDescription_multicolor != null)
		{
			iconMulticolor.setImage(featureDescription_multicolor.iconRes);
			featureMulticolorIsPresent = true;
			iconMulticolor.setVisibility(View.GONE);
			addView(iconMulticolor);
		}

		iconVariableNumbers = new ViewImage2(getContext());
		IFeatureDescriptionProvider.FeatureDescription featureDescription_variableText = null ;
		if (featureDescriptionProvider != null) {
			featureDescription_variableText = featureDescriptionProvider.getFeatureDescription(FeaturesOnlineAssets.INITIAL_TEXT);
		}
		if (featureDescription_variableText != null)
		{
			iconVariableNumbers.setImage(featureDescription_variableText.iconRes);
			featureVariableNumbersIsPresent = true;
			iconVariableNumbers.setVisibility(View.GONE);
			addView(iconVariableNumbers);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// icons take a sixth of the total width
		final int size = getMeasuredWidth() / 6;
		iconMulticolor.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		iconVariableNumbers.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
	}

	@Override
	protected boolean drawBackground() {
		return false;
	}

	@Override
	protected boolean useMask() {
		return false;
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		// Both icons share one size, so the multicolor height sets the vertical span, with bottom
		// at the tile's bottom; width 240 and margin 20 put this icon at left 190 and right 230.
		iconVariableNumbers.layout(getMeasuredWidth() - iconVariableNumbers.getMeasuredWidth() - mMarginImage / 2,
				getMeasuredHeight() - (int) (iconMulticolor.getMeasuredHeight() * 1f),
				getMeasuredWidth() - mMarginImage / 2,
				getMeasuredHeight() - (int) (iconMulticolor.getMeasuredHeight() * 0f)
		);
		// With the variable icon visible, the multicolor icon sits directly left of it: in the
		// example above, left 150 and right 190.
		if (iconVariableNumbers.getVisibility() == View.VISIBLE) {
			iconMulticolor.layout(getMeasuredWidth() - iconMulticolor.getMeasuredWidth()
							- iconVariableNumbers.getMeasuredWidth() - mMarginImage / 2,
					getMeasuredHeight() - (int) (iconMulticolor.getMeasuredHeight() * 1f),
					getMeasuredWidth() - iconVariableNumbers.getMeasuredWidth() - mMarginImage / 2,
					getMeasuredHeight() - (int) (iconMulticolor.getMeasuredHeight() * 0f)
			);
		} else  {
			iconMulticolor.layout(getMeasuredWidth() - iconMulticolor.getMeasuredWidth() - mMarginImage / 2,
					getMeasuredHeight() - (int) (iconMulticolor.getMeasuredHeight() * 1f),
					getMeasuredWidth() - mMarginImage / 2,
					getMeasuredHeight() - (int) (iconMulticolor.getMeasuredHeight() * 0f)
			);
		}
	}

	@Override
	public void setSelected(final boolean selected) {
		super.setSelected(selected);
		// These fields are still null if setSelected runs during the superclass constructor;
		// afterwards the icons are reset to unselected so they do not follow the tile's selection
		// state.
		if(iconMulticolor != null) {
			iconMulticolor.setSelected(false);
		}
		if(iconVariableNumbers != null) {
			iconVariableNumbers.setSelected(false);
		}
	}

	public void setMulticolor(final boolean multicolorVisible) {

		// An icon whose description was missing was never added, so it stays hidden whatever the
		// caller requests.
		if (multicolorVisible && featureMulticolorIsPresent) {
			iconMulticolor.setVisibility(View.VISIBLE);
		} else {
			iconMulticolor.setVisibility(View.GONE);
		}
	}

	public void setVariableNumbers(final boolean variableNumbersVisible) {

		// Same rule as setMulticolor: the icon shows only when requested and its feature
		// description was found at construction.
		if (variableNumbersVisible && featureVariableNumbersIsPresent) {
			iconVariableNumbers.setVisibility(View.VISIBLE);
		} else {
			iconVariableNumbers.setVisibility(View.GONE);
		}
	}

}
