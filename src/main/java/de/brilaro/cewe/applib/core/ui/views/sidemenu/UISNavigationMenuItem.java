/*
 * Menu item with an optional action before navigation and an enabled state kept across rebinding:
 * setEnabled stores the flag and updates the last bound view, and bindViewInternal reapplies it
 * when binding.
 */
package de.brilaro.cewe.applib.core.ui.views.sidemenu;

import android.view.View;

import androidx.annotation.NonNull;

import de.brilaro.android.views.ViewMenuItemIconText;

import java.util.concurrent.atomic.AtomicBoolean;

public class UISNavigationMenuItem extends DefaultMenuItem{

	/**
	 * Holds only the most recently bound view; setEnabled before any bind only records the flag.
	 */
	protected ViewMenuItemIconText mView;
	private final AtomicBoolean mIsActive = new AtomicBoolean(true);
	private View.OnClickListener mOnNavigation = null;

	public UISNavigationMenuItem(
		int iconResource,
		int textRes,
		final View.OnClickListener ocl
		) {
		super(iconResource, textRes, ocl);
	}

	@Override
	public void bindViewInternal(final @NonNull ViewMenuItemIconText view) {
		super.bindViewInternal(view);
		mView = view;
		view.setEnabled(mIsActive.get());
		// Replaces the listener set by super.bindViewInternal; the action before navigation runs
		// first, then the item's own listener.
		view.setOnClickListener(v -> {
			if (mOnNavigation != null) {
				mOnNavigation.onClick(v);
			}
			mListener.onClick(v);
		});
	}

	public void setActionBeforeNavigation(View.OnClickListener task) {
		mOnNavigation = task;
	}

	public void setEnabled(final boolean isActive) {
		mIsActive.set(isActive);
		if (mView != null) {
			mView.setEnabled(isActive);
		}
	}

	public boolean isEnabled() {
		return mIsActive.get();
	}
}
