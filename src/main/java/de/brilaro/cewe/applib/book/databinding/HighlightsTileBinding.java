/*
 * Binds the highlights_tile layout, a ConstraintLayout root wrapping a single
 * ViewRefinementSelectionTile. Both inflate overloads end in bind, which resolves that one child.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.ViewRefinementSelectionTile;

public final class HighlightsTileBinding {
    private final ConstraintLayout rootView;

    public final ViewRefinementSelectionTile content;

    private HighlightsTileBinding(ConstraintLayout rootView, ViewRefinementSelectionTile content) {
        this.rootView = rootView;
        this.content = content;
    }

    /**
     * With only one child there is no id tracking: R.id.content is looked up, and a null result
     * throws NullPointerException naming that resource. The root must be a ConstraintLayout for
     * the final cast to succeed.
     */
    public static HighlightsTileBinding bind(View rootView) {
        ViewRefinementSelectionTile content = (ViewRefinementSelectionTile) rootView.findViewById(R.id.content);
        if (content == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView
                    .getResources().getResourceName(R.id.content)));
        }
        return new HighlightsTileBinding((ConstraintLayout) rootView, content);
    }

    public static HighlightsTileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HighlightsTileBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent provides layout parameters, but the root is attached only through addView,
        // which throws if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.highlights_tile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public View getRoot() {
        return getRootView();
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }
}
