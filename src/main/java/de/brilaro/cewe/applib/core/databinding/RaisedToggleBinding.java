/*
 * Wraps the raised_toggle layout, whose root is a ToggleButton and is the only view the binding
 * stores. The inflate overloads create the view and pass it to bind, which checks it for null and
 * casts it.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

public final class RaisedToggleBinding {
    @NonNull
    private final ToggleButton rootView;

    private RaisedToggleBinding(@NonNull ToggleButton rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public ToggleButton getRoot() {
        return rootView;
    }

    @NonNull
    public static RaisedToggleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RaisedToggleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.raised_toggle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No children are looked up; the binding holds only the root.
     */
    @NonNull
    public static RaisedToggleBinding bind(@NonNull View rootView) {
        // Null input throws NullPointerException with the message "rootView".
        Objects.requireNonNull(rootView, "rootView");


        // Throws ClassCastException if the root is not a ToggleButton.
        return new RaisedToggleBinding((ToggleButton) rootView);
    }
}
