/*
 * Wraps the view_case_category_header layout, whose root is itself a custom header view, so the
 * binding exposes that root and no children. inflate creates the layout and hands the root to bind
 * for checking and casting.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases.ViewCaseCategoryHeader;

public final class ViewCaseCategoryHeaderBinding {
  @NonNull
  private final ViewCaseCategoryHeader rootView;

  private ViewCaseCategoryHeaderBinding(@NonNull ViewCaseCategoryHeader rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ViewCaseCategoryHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCaseCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCaseCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_case_category_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCaseCategoryHeaderBinding bind(@NonNull View rootView) {
    // A null root is rejected by name here because the cast below would let null through; a root
    // of another class fails at that cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewCaseCategoryHeaderBinding((ViewCaseCategoryHeader) rootView);
  }
}
