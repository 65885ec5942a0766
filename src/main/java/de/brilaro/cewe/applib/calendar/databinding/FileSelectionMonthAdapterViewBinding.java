/*
 * Wraps one inflated month selection item layout with a ConstraintLayout root, exposing its
 * selection marker image and month name text as final fields. inflate creates the view and passes
 * it to bind, which finds both children by id and throws at the first missing one, so a returned
 * binding always holds both.
 */
package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.calendar.R;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is file_selection_month_adapter_view
 */
public final class FileSelectionMonthAdapterViewBinding {
	private final ConstraintLayout rootView;

	public final AppCompatImageView elementSelected;

	public final TextView monthName;

	private FileSelectionMonthAdapterViewBinding(ConstraintLayout rootView, AppCompatImageView elementSelected,
			TextView monthName) {
		this.rootView = rootView;
		this.elementSelected = elementSelected;
		this.monthName = monthName;
	}

	public ConstraintLayout getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	/**
	 * Uses a null parent and no attaching, so the item is returned detached.
	 */
	public static FileSelectionMonthAdapterViewBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static FileSelectionMonthAdapterViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		View view = inflater.inflate(R.layout.file_selection_month_adapter_view, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	public static FileSelectionMonthAdapterViewBinding bind(View rootView) {

		int id;
		// If elementSelected is absent, id is still R.id.elementSelected when the block is left,
		// so the message names it and monthName is never searched.
		missingId:
		{
			id = R.id.elementSelected;
			AppCompatImageView elementSelected = rootView.findViewById(id);
			if (elementSelected == null) {
				break missingId;
			}

			id = R.id.monthName;
			TextView monthName = rootView.findViewById(id);
			if (monthName == null) {
				break missingId;
			}

			// The root cast throws ClassCastException if the root is not a ConstraintLayout.
			return new FileSelectionMonthAdapterViewBinding((ConstraintLayout) rootView, elementSelected, monthName);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
