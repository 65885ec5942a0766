/*
 * Binds the selection bar layout, a ConstraintLayout root holding one LinearLayout container for
 * actions. inflate builds the layout, optionally adds it to parent, and hands it to bind, which
 * requires the container to be present.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * A Binding for the Layout.
 */
public final class SelectionBarBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout selectionActionContainer;

    private SelectionBarBinding(
        ConstraintLayout rootView,
        @NonNull LinearLayout selectionActionContainer
    ) {
        this.rootView = rootView;
        this.selectionActionContainer = selectionActionContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SelectionBarBinding inflate(@NonNull LayoutInflater inflater) {
        // The single-argument form inflates with no parent, so the result is detached and built
        // without parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectionBarBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        final View contentView = inflater.inflate(R.layout.selection_bar, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SelectionBarBinding.bind(contentView);
    }

    @NonNull
    public static SelectionBarBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives the failure path a single exit: the lookup breaks out on null,
        // and the code after the block throws.
        missingId: {
            id = R.id.selectionActionContainer;
            LinearLayout selectionActionContainer = (LinearLayout) rootView.findViewById(id);
            if (selectionActionContainer == null) {
                break missingId;
            }

            // The root is cast rather than searched, so a root of any other type fails here even
            // when the container exists.
            return new SelectionBarBinding((ConstraintLayout) rootView, selectionActionContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
