/*
 * Wraps the activity_toolbar layout, whose root is a Toolbar and which looks up no child views, so
 * the binding holds only that root. Both inflate overloads end in bind, which rejects null and
 * casts the root.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.book.R;

public final class ActivityToolbarBinding {
    private final Toolbar rootView;

    private ActivityToolbarBinding(Toolbar rootView) {
        this.rootView = rootView;
    }

    /**
     * A null view throws NullPointerException with the message rootView, and a view that is not a
     * Toolbar fails the cast with ClassCastException.
     */
    public static ActivityToolbarBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            return new ActivityToolbarBinding((Toolbar)rootView);
        }
    }

    public static ActivityToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static ActivityToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Returns the same object as getRootView, only widened to View.
     */
    public View getRoot() {
        return getRootView();
    }

    public Toolbar getRootView() {
        return this.rootView;
    }
}
