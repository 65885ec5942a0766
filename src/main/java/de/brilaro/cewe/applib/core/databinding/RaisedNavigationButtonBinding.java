/*
 * Wraps the raised_navigation_button layout, whose root is the Button itself, so the binding has
 * no child fields. The inflate overloads create the view and pass it to bind, which rejects null
 * and casts the root to Button.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

public final class RaisedNavigationButtonBinding {
    @NonNull
    private final Button rootView;

    private RaisedNavigationButtonBinding(@NonNull Button rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public Button getRoot() {
        return rootView;
    }

    @NonNull
    public static RaisedNavigationButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RaisedNavigationButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.raised_navigation_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Performs no child lookups; the root view is the only thing kept.
     */
    @NonNull
    public static RaisedNavigationButtonBinding bind(@NonNull View rootView) {
        // A null rootView throws NullPointerException with the message "rootView".
        Objects.requireNonNull(rootView, "rootView");


        // Fails with ClassCastException when the root is not a Button.
        return new RaisedNavigationButtonBinding((Button) rootView);
    }
}
