/*
 * View binding for a small layout with one image view, action_enter_code, under a LinearLayout
 * root. inflate builds the layout and passes it to bind, which looks up that single view. If the
 * view is missing, bind throws a NullPointerException naming its resource. With only one lookup,
 * no labeled block is needed to track which ID failed.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * The Managed Binding Object for res/layout/app_setup_choose_code_icon.xml
 */
public final class AppSetupChooseCodeIconBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView actionEnterCode;

    private AppSetupChooseCodeIconBinding(@NonNull final LinearLayout rootView,
            @NonNull final AppCompatImageView actionEnterCode) {
        this.rootView = rootView;
        this.actionEnterCode = actionEnterCode;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppSetupChooseCodeIconBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppSetupChooseCodeIconBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated without attaching. If attachToParent is true the root is added afterwards, so
        // parent must then be non-null.
        View root = inflater.inflate(R.layout.app_setup_choose_code_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppSetupChooseCodeIconBinding bind(@NonNull final View rootView) {
        int viewId;
        // viewId is kept in a variable only so the error path can turn it into a resource name.
        viewId = R.id.action_enter_code;
        AppCompatImageView actionEnterCode = rootView.findViewById(viewId);
        if (actionEnterCode == null) {

            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: " + missingId);

        }

        // The root is cast to LinearLayout, so a different root type fails with
        // ClassCastException.
        return new AppSetupChooseCodeIconBinding((LinearLayout) rootView, actionEnterCode);

    }
}
