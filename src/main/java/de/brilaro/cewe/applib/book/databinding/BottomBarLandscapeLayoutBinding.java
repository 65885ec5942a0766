/*
 * Binds the bottom_bar_landscape_layout layout, a LinearLayout root holding an info TextView and a
 * next AppCompatImageView. Both inflate overloads inflate the layout, optionally attach it to a
 * parent and then pass the root to bind, which resolves the two children or throws.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.cewe.applib.book.R;

public final class BottomBarLandscapeLayoutBinding {
    private final LinearLayout rootView;

    public final TextView info;

    public final AppCompatImageView next;

    private BottomBarLandscapeLayoutBinding(LinearLayout rootView, TextView info,
            AppCompatImageView next) {
        this.rootView = rootView;
        this.info = info;
        this.next = next;
    }

    /**
     * Looks up info first and next second. id tracks the current lookup, so if info is missing the
     * message names info and next is never searched.
     */
    public static BottomBarLandscapeLayoutBinding bind(View rootView) {
        int id = R.id.info;
        TextView info = (TextView) rootView.findViewById(id);
        if (info != null) {
            id = R.id.next;
            AppCompatImageView next = (AppCompatImageView) rootView.findViewById(id);
            if (next != null) {
                // The cast requires the root to be a LinearLayout; otherwise ClassCastException is
                // thrown.
                return new BottomBarLandscapeLayoutBinding((LinearLayout) rootView, info, next);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static BottomBarLandscapeLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BottomBarLandscapeLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // If attachToParent is true and parent is null, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.bottom_bar_landscape_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public View getRoot() {
        return getRootView();
    }

    public LinearLayout getRootView() {
        return rootView;
    }
}
