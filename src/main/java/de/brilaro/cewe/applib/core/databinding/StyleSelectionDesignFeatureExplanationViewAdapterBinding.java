/*
 * Wraps the style_selection_design_feature_explanation_view_adapter layout, whose root is itself a
 * StyleSelectionDesignFeatureExplanationView and which exposes no child fields. inflate produces
 * the root, and bind only checks it for null and casts it, so getRoot is the only way to reach the
 * view.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionDesignFeatureExplanationView;

public final class StyleSelectionDesignFeatureExplanationViewAdapterBinding implements ViewBinding {
  @NonNull
  private final StyleSelectionDesignFeatureExplanationView rootView;

  private StyleSelectionDesignFeatureExplanationViewAdapterBinding(
      @NonNull StyleSelectionDesignFeatureExplanationView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public StyleSelectionDesignFeatureExplanationView getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionDesignFeatureExplanationViewAdapterBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionDesignFeatureExplanationViewAdapterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent provides layout params only. Attaching, if requested, happens below and requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.style_selection_design_feature_explanation_view_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionDesignFeatureExplanationViewAdapterBinding bind(
      @NonNull View rootView) {
    // This check is needed because casting null does not fail in Java. Without it, a holder with a
    // null root would be built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new StyleSelectionDesignFeatureExplanationViewAdapterBinding((StyleSelectionDesignFeatureExplanationView) rootView);
  }
}
