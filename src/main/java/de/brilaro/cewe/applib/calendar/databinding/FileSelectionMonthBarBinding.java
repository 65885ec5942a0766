package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.calendar.R;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is file_selection_month_bar
 */
public final class FileSelectionMonthBarBinding {
	/**
	 * The root is a FrameLayout whose only required child is the month recycler.
	 */
	private final FrameLayout rootView;

	public final RecyclerView fileSelectionMonthRecycler;

	private FileSelectionMonthBarBinding(FrameLayout rootView, RecyclerView fileSelectionMonthRecycler) {
		this.rootView = rootView;
		this.fileSelectionMonthRecycler = fileSelectionMonthRecycler;
	}

	public FrameLayout getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	public static FileSelectionMonthBarBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static FileSelectionMonthBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		// The parent is used only for layout params; attaching happens below, so attachToParent
		// true with a null parent throws.
		View view = inflater.inflate(R.layout.file_selection_month_bar, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	/**
	 * rootView must not be null; a null root throws on the first findViewById call.
	 */
	public static FileSelectionMonthBarBinding bind(View rootView) {

		int id;
		missingId:
		{
			// Only this one ID is required; if it is missing, the error names
			// file_selection_month_recycler.
			id = R.id.file_selection_month_recycler;
			RecyclerView fileSelectionMonthRecycler = rootView.findViewById(id);
			if (fileSelectionMonthRecycler == null) {
				break missingId;
			}

			// The root type is checked only after the recycler is found; a root that is not a
			// FrameLayout throws ClassCastException here.
			return new FileSelectionMonthBarBinding((FrameLayout) rootView, fileSelectionMonthRecycler);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
