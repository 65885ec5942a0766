package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.uni_image.UniImage;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is calendar_overview_adapter_cell_page
 */
public final class CalendarOverviewAdapterCellPageBinding {
	private final RelativeLayout rootView;

	public final UniImage image;

	public final TextView infoText;

	/**
	 * Both child views are required; bind never builds this object with a null image or infoText.
	 */
	private CalendarOverviewAdapterCellPageBinding(RelativeLayout rootView, UniImage image, TextView infoText) {
		this.rootView = rootView;
		this.image = image;
		this.infoText = infoText;
	}

	public RelativeLayout getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	public static CalendarOverviewAdapterCellPageBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static CalendarOverviewAdapterCellPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		View view = inflater.inflate(R.layout.calendar_overview_adapter_cell_page, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	/**
	 * Views are checked in the order image, then info_text, so only the first missing one is
	 * reported even if both are absent.
	 */
	public static CalendarOverviewAdapterCellPageBinding bind(View rootView) {

		int id;
		missingId:
		{
			id = R.id.image;
			UniImage image = rootView.findViewById(id);
			if (image == null) {
				break missingId;
			}

			id = R.id.info_text;
			TextView infoText = rootView.findViewById(id);
			if (infoText == null) {
				break missingId;
			}

			// The root must be a RelativeLayout; any other root type fails on this cast after both
			// lookups succeed.
			return new CalendarOverviewAdapterCellPageBinding((RelativeLayout) rootView, image, infoText);
		}
		// id still holds the ID that failed, so the message names that view.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

}
