/*
 * Adds a name label at the bottom-right corner of the design-info image view and fades the whole
 * view in. The view starts fully transparent and animates to opaque over three animation durations
 * whenever onStateSet is called. setName shows the label only for a non-null, non-empty name.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;

public class ViewImageWithDesignInfoAndName extends ViewImageWithDesignInfo {

	private TextView mNameField;

	public ViewImageWithDesignInfoAndName(Context context, IFeatureDescriptionProvider provider) {
		super(context, provider);
		mNameField = new TextView(context);
		mNameField.setTextColor(getContext().getResources().getColor(R.color.fg_80));
		mNameField.setGravity(android.view.Gravity.CENTER);
		mNameField.setVisibility(View.GONE);
		addView(mNameField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setAlpha(0);
	}

	@Override
	protected void onStateSet(ViewImage2.State set) {
		animate().alpha(1).setDuration(3 * UIProperties.GetAnimationDuration()).start();
	}

	@Override
	protected void onMeasure(int mw, int mh) {
		super.onMeasure(mw, mh);
		// The label height is twice the font's top-to-bottom line height, cast to int before
		// doubling. For example, top -20 and bottom 5.6 give (int) 25.6 = 25, then 50 px.
		int h = (int) (mNameField.getPaint().getFontMetrics().bottom - mNameField.getPaint().getFontMetrics().top) * 2;
		mNameField.measure(mw, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Placed flush to this view's bottom-right corner using its measured size, independent of
		// the bitmap rect that positions the icons.
		mNameField.layout(getMeasuredWidth() - mNameField.getMeasuredWidth(), getMeasuredHeight() - mNameField.getMeasuredHeight()
				, getMeasuredWidth(), getMeasuredHeight() );
	}

	public void setName(String name) {
		if (name == null || name.isEmpty())
			mNameField.setVisibility(GONE);
		else
			mNameField.setVisibility(VISIBLE);
		// Text is set even when the label is hidden, so a null name clears the previous text.
		mNameField.setText(name);
	}
}
