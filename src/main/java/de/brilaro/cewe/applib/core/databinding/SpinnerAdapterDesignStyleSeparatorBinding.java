/*
 * Binds the spinner separator layout: a LinearLayout root with one child, separatorLine, kept as a
 * plain View. inflate creates the layout and optionally attaches it, and bind requires the
 * separator to exist under the root.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * A Binding for the Layout.
 */
public final class SpinnerAdapterDesignStyleSeparatorBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Typed as View, so callers get no widget-specific methods, and bind needs no cast for it.
     */
    @NonNull
    public final View separatorLine;

    private SpinnerAdapterDesignStyleSeparatorBinding(LinearLayout rootView, @NonNull View separatorLine) {
        this.rootView = rootView;
        this.separatorLine = separatorLine;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SpinnerAdapterDesignStyleSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerAdapterDesignStyleSeparatorBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Not attached at inflate time; addView below attaches it when asked, which requires a
        // non-null parent.
        final View contentView = inflater.inflate(R.layout.spinner_adapter_design_style_separator, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SpinnerAdapterDesignStyleSeparatorBinding.bind(contentView);
    }

    @NonNull
    public static SpinnerAdapterDesignStyleSeparatorBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out with id still set to the separator id.
        missingId: {
            id = R.id.separator_line;
            View separatorLine = rootView.findViewById(id);
            if (separatorLine == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, which throws ClassCastException for any other root
            // type.
            return new SpinnerAdapterDesignStyleSeparatorBinding((LinearLayout) rootView, separatorLine);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
