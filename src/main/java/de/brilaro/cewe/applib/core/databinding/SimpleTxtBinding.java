/*
 * Wraps a layout whose root is a TextView and exposes only that root. inflate creates it and
 * optionally adds it to parent, and bind casts it.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

/**
 * A Binding for the Layout.
 */
public final class SimpleTxtBinding implements ViewBinding {
    private final TextView rootView;

    private SimpleTxtBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SimpleTxtBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleTxtBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating with attach false uses parent only for layout params, so the single-argument
        // overload, which passes no parent, yields a view without them.
        final View contentView = inflater.inflate(R.layout.simple_txt, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SimpleTxtBinding.bind(contentView);
    }

    @NonNull
    public static SimpleTxtBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // Throws ClassCastException when the root is not a TextView; there are no children to look
        // up.
        return new SimpleTxtBinding((TextView) rootView);
    }
}
