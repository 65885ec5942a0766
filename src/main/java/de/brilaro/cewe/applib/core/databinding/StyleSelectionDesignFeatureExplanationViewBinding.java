/*
 * Wraps the style_selection_design_feature_explanation_view layout, a LinearLayout root that is
 * also exposed as designFeatures. Both inflate overloads reach bind, which null-checks the root
 * and casts it once for each field, so getRoot and designFeatures return the same object.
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

public final class StyleSelectionDesignFeatureExplanationViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout designFeatures;

  private StyleSelectionDesignFeatureExplanationViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout designFeatures) {
    this.rootView = rootView;
    this.designFeatures = designFeatures;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionDesignFeatureExplanationViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionDesignFeatureExplanationViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, but attaching is left to the next step. attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.style_selection_design_feature_explanation_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionDesignFeatureExplanationViewBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check is what stops a holder with null fields
    // from being built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout designFeatures = (LinearLayout) rootView;

    return new StyleSelectionDesignFeatureExplanationViewBinding((LinearLayout) rootView, designFeatures);
  }
}
