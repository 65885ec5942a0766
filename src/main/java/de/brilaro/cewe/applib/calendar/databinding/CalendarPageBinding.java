/*
 * Wraps an inflated calendar page layout with a ConstraintLayout root and exposes its artwork
 * layer, masked layout, description text, preview image and shadow view as final fields. inflate
 * inflates the layout and passes the result to bind. bind searches for the five children in a
 * fixed order and throws at the first missing id, naming it, so a returned binding never holds a
 * null field.
 */
package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is calendar_page
 */
public final class CalendarPageBinding {
	private final ConstraintLayout rootView;

	public final AppCompatImageView artworkLayer;

	public final MaskedFrameLayout maskedLayout;

	public final AppCompatTextView pageDescription;

	public final AppCompatImageView pagePreview;

	/**
	 * Typed as plain View, so bind accepts a view of any type under the shadowRealm id.
	 */
	public final View shadowRealm;

	private CalendarPageBinding(ConstraintLayout rootView, AppCompatImageView artworkLayer,
			MaskedFrameLayout maskedLayout, AppCompatTextView pageDescription, AppCompatImageView pagePreview,
			View shadowRealm) {
		this.rootView = rootView;
		this.artworkLayer = artworkLayer;
		this.maskedLayout = maskedLayout;
		this.pageDescription = pageDescription;
		this.pagePreview = pagePreview;
		this.shadowRealm = shadowRealm;
	}

	public ConstraintLayout getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	public static CalendarPageBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * Always inflates with attachToRoot false and attaches only through addView when asked, so a
	 * null parent is allowed only when attachToParent is false.
	 */
	public static CalendarPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.calendar_page, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	public static CalendarPageBinding bind(View rootView) {

		int id;
		// For example, if artwork_layer and masked_layout are found but page_description is not,
		// id holds R.id.page_description when the block is left, the exception names it, and
		// page_preview and shadowRealm are never searched.
		missingId:
		{
			id = R.id.artwork_layer;
			AppCompatImageView artworkLayer = rootView.findViewById(id);
			if (artworkLayer == null) {
				break missingId;
			}

			id = R.id.masked_layout;
			MaskedFrameLayout maskedLayout = rootView.findViewById(id);
			if (maskedLayout == null) {
				break missingId;
			}

			id = R.id.page_description;
			AppCompatTextView pageDescription = rootView.findViewById(id);
			if (pageDescription == null) {
				break missingId;
			}

			id = R.id.page_preview;
			AppCompatImageView pagePreview = rootView.findViewById(id);
			if (pagePreview == null) {
				break missingId;
			}

			id = R.id.shadowRealm;
			View shadowRealm = rootView.findViewById(id);
			if (shadowRealm == null) {
				break missingId;
			}

			// Reached only when all five views were found; the root cast throws ClassCastException
			// if the root is not a ConstraintLayout.
			return new CalendarPageBinding((ConstraintLayout) rootView, artworkLayer, maskedLayout, pageDescription, pagePreview, shadowRealm);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
