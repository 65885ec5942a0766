/*
 * Binds the photobook_add_pages layout, a LinearLayoutCompat root holding two TextViews, addPages
 * and removePages. Each inflate overload inflates the layout, optionally attaches the root to a
 * parent and then calls bind, which resolves both TextViews or throws.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import de.brilaro.cewe.applib.book.R;

public final class PhotobookAddPagesBinding {
    private final LinearLayoutCompat rootView;

    public final TextView addPages;

    public final TextView removePages;

    private PhotobookAddPagesBinding(LinearLayoutCompat rootView, TextView addPages,
            TextView removePages) {
        this.rootView = rootView;
        this.addPages = addPages;
        this.removePages = removePages;
    }

    /**
     * addPages is looked up first. id is reset before each lookup, so if addPages is missing the
     * exception names it and removePages is never searched.
     */
    public static PhotobookAddPagesBinding bind(View rootView) {
        int id = R.id.addPages;
        TextView addPages = (TextView) rootView.findViewById(id);
        if (addPages != null) {
            id = R.id.removePages;
            TextView removePages = (TextView) rootView.findViewById(id);
            if (removePages != null) {
                // The root must be a LinearLayoutCompat or this cast throws ClassCastException.
                return new PhotobookAddPagesBinding((LinearLayoutCompat) rootView, addPages, removePages);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PhotobookAddPagesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PhotobookAddPagesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // If attachToParent is true and parent is null, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.photobook_add_pages, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public View getRoot() {
        return getRootView();
    }

    public LinearLayoutCompat getRootView() {
        return rootView;
    }
}
