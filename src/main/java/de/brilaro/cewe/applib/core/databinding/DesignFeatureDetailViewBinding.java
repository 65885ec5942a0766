/*
 * Binds the design_feature_detail_view layout, whose LinearLayout root holds a description
 * TextView and an icon, into a holder that gives direct field access. The inflate overloads create
 * the view tree and hand it to bind. bind checks both children and, if one is missing, fails with
 * that ID's resource name.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class DesignFeatureDetailViewBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView designFeatureDescription;

    public final AppCompatImageView designFeatureIcon;

    private DesignFeatureDetailViewBinding(LinearLayout rootView,
            TextView designFeatureDescription, AppCompatImageView designFeatureIcon) {
        this.rootView = rootView;
        this.designFeatureDescription = designFeatureDescription;
        this.designFeatureIcon = designFeatureIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DesignFeatureDetailViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes from XML are not turned into layout
        // params, because the inflater has no container to create them from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DesignFeatureDetailViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.design_feature_detail_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DesignFeatureDetailViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.designFeatureDescription;
            TextView designFeatureDescription = rootView.findViewById(id);
            if (designFeatureDescription == null) {
                break missingId;
            }

            id = R.id.designFeatureIcon;
            AppCompatImageView designFeatureIcon = rootView.findViewById(id);
            if (designFeatureIcon == null) {
                break missingId;
            }

            return new DesignFeatureDetailViewBinding((LinearLayout) rootView,
                    designFeatureDescription, designFeatureIcon);
        }
        // Reached only through a break, with id still holding the lookup that returned null.
        // getResourceName turns that ID into the package:type/entry name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
