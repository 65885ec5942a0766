/*
 * Base for menu entries: bindView casts the given view to getViewClass(), then passes it to
 * bindViewInternal.
 */
package de.brilaro.cewe.applib.core.ui.views.sidemenu;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class SideMenuItem<T extends View> {
	public abstract Class<T> getViewClass();

	public final void bindView(View view) {
		bindViewInternal(getViewClass().cast(view));
	}

	protected abstract void bindViewInternal(@NonNull T view);
}
