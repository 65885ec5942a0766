/*
 * Wraps the selection bar action layout, whose root must be a ConstraintLayout, and exposes its
 * icon and title views. Both inflate overloads end in bind, which finds the children by id and
 * fails with the missing id's resource name if one is absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * A Binding for the Layout.
 */
public final class SelectionBarActionBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    private SelectionBarActionBinding(
        ConstraintLayout rootView,
        @NonNull ImageView icon,
        @NonNull TextView title
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SelectionBarActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectionBarActionBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing parent with attach false lets the inflater build layout params from parent
        // without adding the view. Attaching, if asked, happens on the next line.
        final View contentView = inflater.inflate(R.layout.selection_bar_action, parent, false);
        // With attachToParent true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SelectionBarActionBinding.bind(contentView);
    }

    @NonNull
    public static SelectionBarActionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.icon;
            ImageView icon = (ImageView) rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // The root cast fails with a ClassCastException if the bound view is not a
            // ConstraintLayout.
            return new SelectionBarActionBinding((ConstraintLayout) rootView, icon, title);
        }
        // Reached only through a break, with id still holding the id that findViewById did not
        // find.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
