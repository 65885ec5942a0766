/*
 * Typed view-binding wrapper for fragment_style_selection, exposing its loading view and style
 * selection controller inside a ConstraintLayout root. inflate creates the view tree without
 * attaching it, optionally adds it to the parent, then calls bind. bind checks the children in a
 * fixed order and throws for the first one it cannot find.
 */
package de.brilaro.applib_giftshop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.applib_giftshop.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionControllerView;
import de.brilaro.cewe.applib.core.ui.views.LoadingView;

/**
 * It implements a wrapper class to enable a direct view access.
 */
public final class FragmentStyleSelectionBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LoadingView loadingViewLayout;

    @NonNull
    public final StyleSelectionControllerView styleSelectionController;

    private FragmentStyleSelectionBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull LoadingView loadingViewLayout,
                                          @NonNull StyleSelectionControllerView styleSelectionController) {
        this.rootView = rootView;
        this.loadingViewLayout = loadingViewLayout;
        this.styleSelectionController = styleSelectionController;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStyleSelectionBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the view while still using the parent's
        // layout params. attachToParent true then adds it explicitly, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_style_selection, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStyleSelectionBinding bind(@NonNull View rootView) {
        // Updated before each lookup so the exception below can name whichever required view was
        // absent.
        int id;
        // Breaking out of this labeled block is the only way to reach the missing-view exception;
        // a complete layout returns from inside it.
        missingId:
        {
            id = R.id.loadingViewLayout;
            LoadingView loadingViewLayout = (LoadingView) rootView.findViewById(id);
            // Checked first, so if both views are absent the error names loadingViewLayout.
            if (loadingViewLayout == null) {
                break missingId;
            }

            id = R.id.styleSelectionController;
            StyleSelectionControllerView styleSelectionController = (StyleSelectionControllerView) rootView.findViewById(id);
            if (styleSelectionController == null) {
                break missingId;
            }

            // Casts the root to ConstraintLayout, so a layout with a different top element fails
            // here rather than at the ID checks.
            return new FragmentStyleSelectionBinding((ConstraintLayout) rootView, loadingViewLayout, styleSelectionController);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Reported as a NullPointerException whose message holds the resource name of the missing
        // ID.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
