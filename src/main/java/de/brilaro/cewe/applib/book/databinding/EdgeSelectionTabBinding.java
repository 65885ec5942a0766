/*
 * Binds the edge_selection_tab layout, a PercentFrameLayout root with an ImageView and a TextView.
 * inflate inflates the layout and optionally attaches it; bind then resolves both children and
 * builds the binding, throwing if either is missing.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentFrameLayout;

import de.brilaro.cewe.applib.book.R;

public final class EdgeSelectionTabBinding {
    private final PercentFrameLayout rootView;

    public final ImageView image;

    public final TextView text;

    private EdgeSelectionTabBinding(PercentFrameLayout rootView, ImageView image, TextView text) {
        this.rootView = rootView;
        this.image = image;
        this.text = text;
    }

    /**
     * image is looked up before text. id keeps the ID of the lookup in progress, so if image is
     * missing the message names image and text is not searched.
     */
    public static EdgeSelectionTabBinding bind(View rootView) {
        int id = R.id.image;
        ImageView image = (ImageView) rootView.findViewById(id);
        if (image != null) {
            id = R.id.text;
            TextView text = (TextView) rootView.findViewById(id);
            if (text != null) {
                // The root must be a PercentFrameLayout or this cast throws ClassCastException.
                return new EdgeSelectionTabBinding((PercentFrameLayout) rootView, image, text);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static EdgeSelectionTabBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EdgeSelectionTabBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // If attachToParent is true and parent is null, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.edge_selection_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public View getRoot() {
        return getRootView();
    }

    public PercentFrameLayout getRootView() {
        return rootView;
    }
}
