/*
 * Binds the spinner text layout, whose root is a TextView also exposed as text1, so both fields
 * refer to one view.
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
public final class SpenSpinnertextBinding implements ViewBinding {
    private final TextView rootView;

    @NonNull
    public final TextView text1;

    private SpenSpinnertextBinding(TextView rootView, @NonNull TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SpenSpinnertextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpenSpinnertextBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflated detached. parent, when given, supplies layout params, and it must be non-null
        // if attachToParent is true.
        final View contentView = inflater.inflate(R.layout.spen_spinnertext, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SpenSpinnertextBinding.bind(contentView);
    }

    @NonNull
    public static SpenSpinnertextBinding bind(@NonNull View rootView) {
        // The root view itself is the text view.
        Objects.requireNonNull(rootView, "rootView");
        // Because text1 is the root, binding needs no id lookup; a non-TextView root throws
        // ClassCastException at this cast.
        TextView text;
        text = (TextView) rootView;
        TextView text1 = text;

        // Passes the same TextView twice, once as the root and once as text1.
        return new SpenSpinnertextBinding((TextView) rootView, text1);
    }
}
