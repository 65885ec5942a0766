/*
 * Wraps one inflated color scheme selection layout, whose root is a LinearLayout, and exposes six
 * of its child views as final fields. Callers either use inflate, which inflates the layout and
 * passes the new view to bind, or call bind on a view they already hold. bind looks up each child
 * by id in a fixed order and stops at the first one it cannot find, throwing an exception that
 * names it, so every field of a returned instance is non-null.
 */
package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.colorscheme.ColorSchemePreviewView;
import de.brilaro.cewe.applib.core.ui.views.LoadingView;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is calendar_color_scheme_selection_fragment
 */
public final class CalendarColorSchemeSelectionFragmentBinding {
	/**
	 * Same object that getRoot returns; the cast in bind requires it to be a LinearLayout.
	 */
	private final LinearLayout rootView;

	public final FrameLayout colorBar;

	public final TextView colorInfo;

	public final ColorSchemePreviewView colorPreview;

	public final RecyclerView colorRecycler;

	public final ConstraintLayout content;

	public final LoadingView loadingView;

	private CalendarColorSchemeSelectionFragmentBinding(LinearLayout rootView, FrameLayout colorBar,
			TextView colorInfo, ColorSchemePreviewView colorPreview, RecyclerView colorRecycler,
			ConstraintLayout content, LoadingView loadingView) {
		this.rootView = rootView;
		this.colorBar = colorBar;
		this.colorInfo = colorInfo;
		this.colorPreview = colorPreview;
		this.colorRecycler = colorRecycler;
		this.content = content;
		this.loadingView = loadingView;
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	/**
	 * Passes a null parent and false, so the view comes back detached and its root layout
	 * parameters are not generated from any parent.
	 */
	public static CalendarColorSchemeSelectionFragmentBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * The layout is always inflated with attachToRoot false, so the parent only supplies layout
	 * parameters; attaching is a separate addView call, which means parent must be non-null
	 * whenever attachToParent is true.
	 */
	public static CalendarColorSchemeSelectionFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		View view = inflater.inflate(R.layout.calendar_color_scheme_selection_fragment, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	public static CalendarColorSchemeSelectionFragmentBinding bind(View rootView) {

		// Holds the id of the lookup in progress so the code after the labeled block can name
		// whichever view was missing.
		int id;
		// A failed lookup breaks out of this block instead of returning; for example, if color_bar
		// is found but color_info is not, id still holds R.id.color_info and the exception names
		// that resource, while the later lookups are skipped.
		missingId:
		{
			id = R.id.color_bar;
			FrameLayout colorBar = rootView.findViewById(id);
			if (colorBar == null) {
				break missingId;
			}

			id = R.id.color_info;
			TextView colorInfo = rootView.findViewById(id);
			if (colorInfo == null) {
				break missingId;
			}

			id = R.id.color_preview;
			// The typed assignment casts the found view, so a view under this id that is not a
			// ColorSchemePreviewView raises ClassCastException rather than counting as missing.
			ColorSchemePreviewView colorPreview = rootView.findViewById(id);
			if (colorPreview == null) {
				break missingId;
			}

			id = R.id.color_recycler;
			RecyclerView colorRecycler = rootView.findViewById(id);
			if (colorRecycler == null) {
				break missingId;
			}

			id = R.id.content;
			ConstraintLayout content = rootView.findViewById(id);
			if (content == null) {
				break missingId;
			}

			id = R.id.loadingView;
			LoadingView loadingView = rootView.findViewById(id);
			if (loadingView == null) {
				break missingId;
			}

			// Reached only after all six lookups succeed; the root cast throws ClassCastException
			// if the root is not a LinearLayout.
			return new CalendarColorSchemeSelectionFragmentBinding((LinearLayout) rootView, colorBar, colorInfo, colorPreview, colorRecycler, content, loadingView);
		}
		// getResourceName turns the numeric id into its full resource name for the message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
