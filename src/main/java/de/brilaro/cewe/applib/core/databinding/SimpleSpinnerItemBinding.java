/*
 * Binds a spinner item layout whose root is a single TextView, exposed both as the root and as
 * text1.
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
public final class SimpleSpinnerItemBinding implements ViewBinding {
    private final TextView rootView;

    @NonNull
    public final TextView text1;

    private SimpleSpinnerItemBinding(TextView rootView, @NonNull TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SimpleSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleSpinnerItemBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflated without attaching. When attachToParent is true, parent must be non-null for the
        // addView below.
        final View contentView = inflater.inflate(R.layout.simple_spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SimpleSpinnerItemBinding.bind(contentView);
    }

    @NonNull
    public static SimpleSpinnerItemBinding bind(@NonNull View rootView) {
        // The root view itself is the text view.
        Objects.requireNonNull(rootView, "rootView");
        // No lookup is made, so no missing-id exception is possible. The only failures are a null
        // root, rejected above, or a root that is not a TextView, which throws ClassCastException
        // on this cast.
        TextView text;
        text = (TextView) rootView;
        TextView text1 = text;

        // text1 and rootView end up as the same object.
        return new SimpleSpinnerItemBinding((TextView) rootView, text1);
    }
}
