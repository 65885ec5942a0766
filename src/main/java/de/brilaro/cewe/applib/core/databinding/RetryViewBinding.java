/*
 * Binds the retry layout's views into typed fields. inflate merges the layout's contents into a
 * caller-supplied parent, then bind looks up the three required children by id under that parent.
 * The binding's root is therefore the parent itself, not a new view, so getRoot returns whatever
 * container was passed in. bind throws as soon as one required child is missing, naming the absent
 * id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

/**
 * A Binding for the Layout.
 */
public final class RetryViewBinding implements ViewBinding {
    /**
     * Holds the view that bind searched from; after inflate, this is the parent container.
     */
    private final View rootView;

    @NonNull
    public final LinearLayout layout;

    @NonNull
    public final AppCompatImageView moreIcon;

    @NonNull
    public final AppCompatTextView moreText;

    private RetryViewBinding(
        View rootView,
        @NonNull LinearLayout layout,
        @NonNull AppCompatImageView moreIcon,
        @NonNull AppCompatTextView moreText
    ) {
        this.rootView = rootView;
        this.layout = layout;
        this.moreIcon = moreIcon;
        this.moreText = moreText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RetryViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches the layout's views directly to parent. That is why
        // parent must be non-null and why binding starts from parent.
        inflater.inflate(R.layout.retry_view, parent);
        return RetryViewBinding.bind(parent);
    }

    @NonNull
    public static RetryViewBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so breaking out leaves id naming the first
        // child that was not found.
        missingId: {
            id = R.id.layout;
            LinearLayout layout = (LinearLayout) rootView.findViewById(id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.moreIcon;
            AppCompatImageView moreIcon = (AppCompatImageView) rootView.findViewById(id);
            if (moreIcon == null) {
                break missingId;
            }

            id = R.id.moreText;
            AppCompatTextView moreText = (AppCompatTextView) rootView.findViewById(id);
            if (moreText == null) {
                break missingId;
            }

            return new RetryViewBinding(rootView, layout, moreIcon, moreText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
