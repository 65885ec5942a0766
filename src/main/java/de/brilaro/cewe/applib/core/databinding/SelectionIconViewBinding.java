/*
 * Binds the selection icon layout, a FrameLayout root with an on icon, an on text and an off icon.
 * The inflate overloads create the layout and pass it to bind. bind looks up all three views by id
 * in a fixed order and builds the binding only when each is found.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * A Binding for the Layout.
 */
public final class SelectionIconViewBinding implements ViewBinding {
    private final FrameLayout rootView;

    @NonNull
    public final ImageView selectionIconOn;

    @NonNull
    public final TextView selectionTextOn;

    @NonNull
    public final ImageView selectioniconOff;

    private SelectionIconViewBinding(
        FrameLayout rootView,
        @NonNull ImageView selectionIconOn,
        @NonNull TextView selectionTextOn,
        @NonNull ImageView selectioniconOff
    ) {
        this.rootView = rootView;
        this.selectionIconOn = selectionIconOn;
        this.selectionTextOn = selectionTextOn;
        this.selectioniconOff = selectioniconOff;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SelectionIconViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectionIconViewBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating against parent without attaching leaves the result free to be added, either by
        // the addView below or later by the caller.
        final View contentView = inflater.inflate(R.layout.selection_icon_view, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SelectionIconViewBinding.bind(contentView);
    }

    @NonNull
    public static SelectionIconViewBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order icon on, text on, icon off, and the first null ends the search.
        // For example, if both the text and the off icon are missing, the exception names only
        // selectionTextOn.
        missingId: {
            id = R.id.selectionIconOn;
            ImageView selectionIconOn = (ImageView) rootView.findViewById(id);
            if (selectionIconOn == null) {
                break missingId;
            }

            id = R.id.selectionTextOn;
            TextView selectionTextOn = (TextView) rootView.findViewById(id);
            if (selectionTextOn == null) {
                break missingId;
            }

            id = R.id.selectioniconOff;
            ImageView selectioniconOff = (ImageView) rootView.findViewById(id);
            if (selectioniconOff == null) {
                break missingId;
            }

            // Casting the root to FrameLayout throws ClassCastException if the layout's root is
            // another type, even when all three children were found.
            return new SelectionIconViewBinding(
                (FrameLayout) rootView,
                selectionIconOn,
                selectionTextOn,
                selectioniconOff
            );
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
