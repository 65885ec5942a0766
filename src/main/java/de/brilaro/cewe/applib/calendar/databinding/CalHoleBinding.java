package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.calendar.R;

import java.util.Objects;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is cal_hole
 */
public final class CalHoleBinding {
	/**
	 * Only the root ConstraintLayout is bound; the layout gives no child views with IDs to look
	 * up.
	 */
	private final ConstraintLayout rootView;

	private CalHoleBinding(ConstraintLayout rootView) {
		this.rootView = rootView;
	}

	public ConstraintLayout getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	public static CalHoleBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static CalHoleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The parent is passed only for layout params; attaching happens below, and a null parent
		// with attachToParent true throws there.
		View view = inflater.inflate(R.layout.cal_hole, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	public static CalHoleBinding bind(View rootView) {
		Objects.requireNonNull(rootView, "rootView");
		// bind rejects null, and a root that is not a ConstraintLayout fails on this cast.
		return new CalHoleBinding((ConstraintLayout) rootView);
	}

}
