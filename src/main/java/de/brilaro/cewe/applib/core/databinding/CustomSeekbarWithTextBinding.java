/*
 * Inflates the custom_seekbar_with_text layout, or wraps a copy that is already inflated, and
 * exposes its ConstraintLayout root and three child views as final fields. Both inflate overloads
 * end in bind. bind looks up each child by ID in a fixed order, then either builds the holder or
 * throws an exception naming the first ID it could not find. A holder cannot be changed once it is
 * built.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBar;

public final class CustomSeekbarWithTextBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final CustomSeekBar customSeekbar;

    public final AppCompatImageView customSeekbarBackgroundImage;

    public final View customSeekbarZeroMark;

    private CustomSeekbarWithTextBinding(ConstraintLayout rootView, CustomSeekBar customSeekbar,
            AppCompatImageView customSeekbarBackgroundImage, View customSeekbarZeroMark) {
        this.rootView = rootView;
        this.customSeekbar = customSeekbar;
        this.customSeekbarBackgroundImage = customSeekbarBackgroundImage;
        this.customSeekbarZeroMark = customSeekbarZeroMark;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomSeekbarWithTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomSeekbarWithTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params that match its type;
        // attaching is done separately below. A caller that sets attachToParent to true must
        // therefore supply a non-null parent.
        View root = inflater.inflate(R.layout.custom_seekbar_with_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomSeekbarWithTextBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores the ID before its lookup, so a break leaves id at the first missing
        // view. If both the seekbar and the zero mark are absent, the message names
        // custom_seekbar.
        missingId: {
            id = R.id.custom_seekbar;
            CustomSeekBar customSeekbar = rootView.findViewById(id);
            if (customSeekbar == null) {
                break missingId;
            }

            id = R.id.custom_seekbar_background_image;
            AppCompatImageView customSeekbarBackgroundImage = rootView.findViewById(id);
            if (customSeekbarBackgroundImage == null) {
                break missingId;
            }

            id = R.id.custom_seekbar_zero_mark;
            View customSeekbarZeroMark = rootView.findViewById(id);
            if (customSeekbarZeroMark == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; any other root type fails here with a
            // ClassCastException, even after all three lookups succeeded.
            return new CustomSeekbarWithTextBinding((ConstraintLayout) rootView, customSeekbar,
                    customSeekbarBackgroundImage, customSeekbarZeroMark);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
