/*
 * Wraps the raised_button layout, whose root is itself the Button, so the binding keeps only that
 * root. The inflate overloads create the view and pass it to bind, which just checks it for null
 * and casts it.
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

public final class RaisedButtonBinding {
    @NonNull
    private final Button rootView;

    private RaisedButtonBinding(@NonNull Button rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public Button getRoot() {
        return rootView;
    }

    @NonNull
    public static RaisedButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RaisedButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.raised_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No child lookups: the whole binding is the root view.
     */
    @NonNull
    public static RaisedButtonBinding bind(@NonNull View rootView) {
        // Throws NullPointerException with the message "rootView" when given null.
        Objects.requireNonNull(rootView, "rootView");


        // Throws ClassCastException if the root is not a Button or a subclass of it.
        return new RaisedButtonBinding((Button) rootView);
    }
}
