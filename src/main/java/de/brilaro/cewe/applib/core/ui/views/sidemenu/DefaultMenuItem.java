/*
 * Side menu entry that draws an icon, a text and a click action into a ViewMenuItemIconText; the
 * resource ids are fixed at construction, while the click listener can be replaced later through
 * setClickListener.
 */
package de.brilaro.cewe.applib.core.ui.views.sidemenu;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import de.brilaro.android.views.ViewMenuItemIconText;
import de.brilaro.cewe.applib.core.R;

public class DefaultMenuItem extends SideMenuItem<ViewMenuItemIconText> {

	protected final int mTextRes;
	protected final int mIconRes;
	
	protected View.OnClickListener mListener;

	public DefaultMenuItem(
		final int iconResource ,
		final int textRes      ,
		final View.OnClickListener ocl) {
		mTextRes = textRes;
		mIconRes = iconResource;
		mListener = ocl;
	}

	@Override
	public Class<ViewMenuItemIconText> getViewClass() {
		return ViewMenuItemIconText.class;
	}

	public void setClickListener(final View.OnClickListener ocl){
		mListener = ocl;
	}

	@Override
	protected void bindViewInternal(@NonNull final ViewMenuItemIconText view) {
		view.setText(mTextRes);
		view.setTextColor(Color.DKGRAY);
		view.setLeftIcon(mIconRes);
		view.setIconColorRes(R.color.sidemenu_icon_color);
		// The lambda reads mListener at click time, so a listener set after binding still applies,
		// and a null listener makes the click do nothing.
		view.setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onClick(v);
			}
		});
	}
}
