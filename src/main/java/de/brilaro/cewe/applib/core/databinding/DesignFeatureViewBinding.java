/*
 * Wraps the design_feature_view layout, a MaskedFrameLayout root with one icon child, in a holder
 * that cannot be changed. The inflate overloads produce the view tree and pass it to bind. bind
 * requires the icon to exist and the root to be a MaskedFrameLayout.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;

public final class DesignFeatureViewBinding implements ViewBinding {
    private final MaskedFrameLayout rootView;

    public final AppCompatImageView designFeatureIcon;

    private DesignFeatureViewBinding(MaskedFrameLayout rootView,
            AppCompatImageView designFeatureIcon) {
        this.rootView = rootView;
        this.designFeatureIcon = designFeatureIcon;
    }

    @Override
    @NonNull
    public MaskedFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DesignFeatureViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DesignFeatureViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the returned view is the layout root itself rather than
        // the parent. Attaching happens afterwards through addView when it is requested.
        View root = inflater.inflate(R.layout.design_feature_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DesignFeatureViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.designFeatureIcon;
            AppCompatImageView designFeatureIcon = rootView.findViewById(id);
            if (designFeatureIcon == null) {
                break missingId;
            }

            // The cast succeeds only when the layout root is a MaskedFrameLayout. Otherwise a
            // ClassCastException escapes instead of the NullPointerException used for missing
            // views.
            return new DesignFeatureViewBinding((MaskedFrameLayout) rootView, designFeatureIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
