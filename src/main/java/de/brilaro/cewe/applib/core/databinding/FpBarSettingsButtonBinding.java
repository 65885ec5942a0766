/*
 * Binds a layout whose root is itself the settings button ImageView, so there are no children to
 * look up. inflate builds the view and passes it to bind. bind casts the root and stores it twice,
 * as rootView and as fpBarSettingsButton.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

@SuppressWarnings("all")
public final class FpBarSettingsButtonBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    private final ImageView rootView;

    public final ImageView fpBarSettingsButton;

    private FpBarSettingsButtonBinding(
        @androidx.annotation.NonNull ImageView rootView,
        @androidx.annotation.NonNull ImageView fpBarSettingsButton
        ) {
        this.rootView = rootView;
        this.fpBarSettingsButton = fpBarSettingsButton;
    }

    @androidx.annotation.NonNull
    public ImageView getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull FpBarSettingsButtonBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, since attaching is done by addView
     * after a non-attaching inflate.
     */
    public static @androidx.annotation.NonNull FpBarSettingsButtonBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.fp_bar_settings_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull FpBarSettingsButtonBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // With no id lookups there is no missing-view case, so a null root is the only condition
        // reported this way.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not an ImageView throws ClassCastException here.
        ImageView fpBarSettingsButton = (ImageView) rootView;

        // Both constructor arguments are the same object, so getRoot_2 and fpBarSettingsButton
        // return one instance.
        return new FpBarSettingsButtonBinding(fpBarSettingsButton, fpBarSettingsButton);
    }
}
