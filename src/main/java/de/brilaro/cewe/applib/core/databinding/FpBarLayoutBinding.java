/*
 * Binds the picker bar, a RelativeLayout root holding a back-button image and two FrameLayouts,
 * one for the picker bar and one for the settings area. inflate builds the view tree and passes it
 * to bind. bind looks up the three children in order and throws at the first one missing, naming
 * its id; only when all three exist does it construct the instance.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressWarnings("all")
public final class FpBarLayoutBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    /**
     * The view passed to bind, cast to RelativeLayout.
     */
    private final RelativeLayout rootView;

    public final ImageView fpBarBackButton;

    /**
     * The two FrameLayout fields are only references; this class adds nothing to them, so whatever
     * fills them does so through these fields.
     */
    public final FrameLayout fpBarPickerBar;

    public final FrameLayout fpBarSettingsFrame;

    private FpBarLayoutBinding(
        @androidx.annotation.NonNull RelativeLayout rootView,
        @androidx.annotation.NonNull ImageView fpBarBackButton,
        @androidx.annotation.NonNull FrameLayout fpBarPickerBar,
        @androidx.annotation.NonNull FrameLayout fpBarSettingsFrame
        ) {
        this.rootView = rootView;
        this.fpBarBackButton = fpBarBackButton;
        this.fpBarPickerBar = fpBarPickerBar;
        this.fpBarSettingsFrame = fpBarSettingsFrame;
    }

    @androidx.annotation.NonNull
    public RelativeLayout getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull FpBarLayoutBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attach false and then calling addView gives the same result as attaching
     * directly, but parent must be non-null when attachToParent is true.
     */
    public static @androidx.annotation.NonNull FpBarLayoutBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.fp_bar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull FpBarLayoutBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Leaving the block reports the id of the first missing view.
        int id;
        missingId: {
            // Order is back button, picker bar, settings frame; with the back button and settings
            // frame both missing, only fp_bar_back_button is reported.
            id = de.brilaro.cewe.applib.core.R.id.fp_bar_back_button;
            ImageView fpBarBackButton = rootView.findViewById(id);
            if (fpBarBackButton == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.fp_bar_picker_bar;
            FrameLayout fpBarPickerBar = rootView.findViewById(id);
            if (fpBarPickerBar == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.fp_bar_settings_frame;
            FrameLayout fpBarSettingsFrame = rootView.findViewById(id);
            if (fpBarSettingsFrame == null) {
                break missingId;
            }

            // The root is cast only after all lookups pass; a root of another type throws
            // ClassCastException here.
            return new FpBarLayoutBinding((RelativeLayout) rootView, fpBarBackButton, fpBarPickerBar,
                    fpBarSettingsFrame);
        }
        // getResourceName maps the int id to its name for the error text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
