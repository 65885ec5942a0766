package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.calendar.R;

import java.util.Objects;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is calendar_overview_view
 */
public final class CalendarOverviewViewBinding {
	/**
	 * The root is the parent passed in, so it is kept as a plain View with no cast.
	 */
	private final View rootView;

	public final RecyclerView calendarOverviewRecyclerView;

	private CalendarOverviewViewBinding(View rootView, RecyclerView calendarOverviewRecyclerView) {
		this.rootView = rootView;
		this.calendarOverviewRecyclerView = calendarOverviewRecyclerView;
	}

	public View getRoot() {
		return rootView;
	}

	/**
	 * The layout is always inflated into the parent and attached to it, so parent cannot be null
	 * and there is no variant that leaves the view detached.
	 */
	public static CalendarOverviewViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
		Objects.requireNonNull(parent, "parent");
		inflater.inflate(R.layout.calendar_overview_view, parent);
		// Binding runs on the parent, so findViewById can also match a view with the same ID that
		// the parent already held.
		return bind(parent);
	}

	public static CalendarOverviewViewBinding bind(View rootView) {

		int id;
		missingId:
		{
			id = R.id.calendarOverviewRecyclerView;
			RecyclerView calendarOverviewRecyclerView = rootView.findViewById(id);
			if (calendarOverviewRecyclerView == null) {
				break missingId;
			}

			// The root is stored as given, with no type check.
			return new CalendarOverviewViewBinding(rootView, calendarOverviewRecyclerView);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
