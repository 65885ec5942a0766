package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.editor.adapter.ViewDesignDocument;

import java.util.Objects;

/**
 * A view binding type which allows to easily bind all views to fields from the inflated layout file which has
 * a distinct binding class. Use inflate and bind to actually work with this type.
 * <p><br>
 * The inflated layout is adapter_design_documents_item
 */
public final class AdapterDesignDocumentsItemBinding {
	/**
	 * The root view must be a ViewDesignDocument; the layout has no child views with IDs, so the
	 * root is all this binding holds.
	 */
	private final ViewDesignDocument rootView;

	private AdapterDesignDocumentsItemBinding(ViewDesignDocument rootView) {
		this.rootView = rootView;
	}

	public ViewDesignDocument getRootView() {
		return rootView;
	}

	public View getRoot() {
		return getRootView();
	}

	public static AdapterDesignDocumentsItemBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * Inflating with attachToParent false still lets the parent supply layout params; the view is
	 * then added by hand, so parent must be non-null when attachToParent is true.
	 */
	public static AdapterDesignDocumentsItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.adapter_design_documents_item, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}

	public static AdapterDesignDocumentsItemBinding bind(View rootView) {
		Objects.requireNonNull(rootView, "rootView");
		// A root of another type fails here with a ClassCastException rather than a missing-view
		// error.
		return new AdapterDesignDocumentsItemBinding((ViewDesignDocument) rootView);
	}

}
