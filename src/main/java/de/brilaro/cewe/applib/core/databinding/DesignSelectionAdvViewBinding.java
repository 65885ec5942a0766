/*
 * Builds a typed holder for the design_selection_adv_view layout: a ConstraintLayout root
 * containing a LinearLayout, a SelectionIconView, three AppCompatImageViews and a divider view.
 * Callers either inflate the layout here or bind a view tree that already exists; both routes end
 * in bind. bind requires all six children and reports the first absent one by resource name. The
 * fields are final and point at views inside the same tree that getRoot returns.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;

public final class DesignSelectionAdvViewBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final LinearLayout designFeatures;

    public final SelectionIconView designSelectionCheckbox;

    public final AppCompatImageView designSelectionImage;

    public final AppCompatImageView designSelectionNonliveWarning;

    public final AppCompatImageView designSelectionTestWarning;

    public final View horizontalDivider;

    private DesignSelectionAdvViewBinding(ConstraintLayout rootView, LinearLayout designFeatures,
            SelectionIconView designSelectionCheckbox, AppCompatImageView designSelectionImage,
            AppCompatImageView designSelectionNonliveWarning,
            AppCompatImageView designSelectionTestWarning, View horizontalDivider) {
        this.rootView = rootView;
        this.designFeatures = designFeatures;
        this.designSelectionCheckbox = designSelectionCheckbox;
        this.designSelectionImage = designSelectionImage;
        this.designSelectionNonliveWarning = designSelectionNonliveWarning;
        this.designSelectionTestWarning = designSelectionTestWarning;
        this.horizontalDivider = horizontalDivider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DesignSelectionAdvViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DesignSelectionAdvViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent while keeping attachToRoot false lets the root receive layout params
        // suited to that parent. addView then attaches the root with those params.
        View root = inflater.inflate(R.layout.design_selection_adv_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DesignSelectionAdvViewBinding bind(@NonNull View rootView) {
        int id;
        // The six lookups run in declaration order and stop at the first null, so later views are
        // never searched once one is missing. For example, with design_selection_image and
        // horizontalDivider both absent, only design_selection_image is reported.
        missingId: {
            id = R.id.design_features;
            LinearLayout designFeatures = rootView.findViewById(id);
            if (designFeatures == null) {
                break missingId;
            }

            id = R.id.design_selection_checkbox;
            SelectionIconView designSelectionCheckbox = rootView.findViewById(id);
            if (designSelectionCheckbox == null) {
                break missingId;
            }

            id = R.id.design_selection_image;
            AppCompatImageView designSelectionImage = rootView.findViewById(id);
            if (designSelectionImage == null) {
                break missingId;
            }

            id = R.id.design_selection_nonlive_warning;
            AppCompatImageView designSelectionNonliveWarning = rootView.findViewById(id);
            if (designSelectionNonliveWarning == null) {
                break missingId;
            }

            id = R.id.design_selection_test_warning;
            AppCompatImageView designSelectionTestWarning = rootView.findViewById(id);
            if (designSelectionTestWarning == null) {
                break missingId;
            }

            id = R.id.horizontalDivider;
            View horizontalDivider = rootView.findViewById(id);
            if (horizontalDivider == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view, so all six public fields are
            // non-null. The root must also be a ConstraintLayout for the cast to succeed.
            return new DesignSelectionAdvViewBinding((ConstraintLayout) rootView, designFeatures,
                    designSelectionCheckbox, designSelectionImage, designSelectionNonliveWarning,
                    designSelectionTestWarning, horizontalDivider);
        }
        // id holds the last ID assigned before the break, which is exactly the one whose lookup
        // failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
