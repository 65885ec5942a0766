package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is color_scheme_adapter_view
 */
public final class ColorSchemeAdapterViewBinding {
	/**
	 * The root is a MaskedFrameLayout, so a layout with a different root type will fail the cast
	 * in bind.
	 */
	private final MaskedFrameLayout rootView;

	/**
	 * color is typed as a plain View, so any widget with that ID is accepted.
	 */
	public final View color;

	public final AppCompatImageView colorSelected;

	private ColorSchemeAdapterViewBinding(MaskedFrameLayout rootView, View color, AppCompatImageView colorSelected) {
		this.rootView = rootView;
		this.color = color;
		this.colorSelected = colorSelected;
	}

	public MaskedFrameLayout getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	public static ColorSchemeAdapterViewBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static ColorSchemeAdapterViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		View view = inflater.inflate(R.layout.color_scheme_adapter_view, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	/**
	 * color is checked before colorSelected, and the first one missing ends the lookup.
	 */
	public static ColorSchemeAdapterViewBinding bind(View rootView) {

		int id;
		missingId:
		{
			id = R.id.color;
			View color = rootView.findViewById(id);
			if (color == null) {
				break missingId;
			}

			id = R.id.colorSelected;
			AppCompatImageView colorSelected = rootView.findViewById(id);
			if (colorSelected == null) {
				break missingId;
			}

			// The cast runs only after both children are found, so a root of the wrong type with
			// missing children is reported as a missing view.
			return new ColorSchemeAdapterViewBinding((MaskedFrameLayout) rootView, color, colorSelected);
		}
		// getResourceName throws if id is not known to these resources.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
