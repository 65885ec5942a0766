/*
 * Wraps an inflated calendar overview controller layout whose root is a FrameLayout, exposing the
 * bottom bar, the overview view, the content container and the loading view as final fields, plus
 * the root again under a second field. inflate inflates the layout and hands the view to bind.
 * bind resolves each child by id in order and throws at the first missing one, naming it, so every
 * field of a returned instance is non-null.
 */
package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.overview.CalendarOverviewView;
import de.brilaro.cewe.applib.core.ui.views.LoadingView;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is calendar_overview_controller_view
 */
public final class CalendarOverviewControllerViewBinding {
	private final FrameLayout rootView;

	public final ViewButtonNavigationBottomBar bottomBar;

	/**
	 * Not looked up by id: bind fills it with the root itself, so it is the same object as
	 * rootView.
	 */
	public final FrameLayout calendarOverviewControllerView;

	public final CalendarOverviewView calendarOverviewView;

	public final RelativeLayout content;

	public final LoadingView loadingView;

	private CalendarOverviewControllerViewBinding(FrameLayout rootView,
			ViewButtonNavigationBottomBar bottomBar,
			FrameLayout calendarOverviewControllerView, CalendarOverviewView calendarOverviewView,
			RelativeLayout content, LoadingView loadingView) {
		this.rootView = rootView;
		this.bottomBar = bottomBar;
		this.calendarOverviewControllerView = calendarOverviewControllerView;
		this.calendarOverviewView = calendarOverviewView;
		this.content = content;
		this.loadingView = loadingView;
	}

	public FrameLayout getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	public static CalendarOverviewControllerViewBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * Inflates without attaching and calls addView only when attachToParent is set, so parent may
	 * be null only when attachToParent is false.
	 */
	public static CalendarOverviewControllerViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		View view = inflater.inflate(R.layout.calendar_overview_controller_view, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	public static CalendarOverviewControllerViewBinding bind(View rootView) {

		int id;
		// A missing view breaks out of this block with id still set to that view's id; for
		// example, a layout without content gives a message naming R.id.content, and loadingView
		// is never searched.
		missingId:
		{
			id = R.id.bottom_bar;
			// findViewById searches the root and its descendants; a view under this id that is not
			// a ViewButtonNavigationBottomBar raises ClassCastException on assignment instead of
			// counting as missing.
			ViewButtonNavigationBottomBar bottomBar = rootView.findViewById(id);
			if (bottomBar == null) {
				break missingId;
			}

			// The root cast sits between lookups, so a root that is not a FrameLayout throws
			// ClassCastException here before calendarOverviewView, content or loadingView are
			// searched.
			FrameLayout calendarOverviewControllerView = (FrameLayout) rootView;

			id = R.id.calendarOverviewView;
			CalendarOverviewView calendarOverviewView = rootView.findViewById(id);
			if (calendarOverviewView == null) {
				break missingId;
			}

			id = R.id.content;
			RelativeLayout content = rootView.findViewById(id);
			if (content == null) {
				break missingId;
			}

			id = R.id.loadingView;
			LoadingView loadingView = rootView.findViewById(id);
			if (loadingView == null) {
				break missingId;
			}

			return new CalendarOverviewControllerViewBinding((FrameLayout) rootView, bottomBar, calendarOverviewControllerView, calendarOverviewView, content, loadingView);
		}
		// Turns the last assigned id into its resource name so the exception says which view is
		// absent.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
