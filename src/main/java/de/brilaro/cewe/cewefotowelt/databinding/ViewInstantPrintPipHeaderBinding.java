/*
 * Wraps view_instant_print_pip_header, which exposes no child views, so the binding holds only its
 * ConstraintLayout root. Besides its own inflate path, bind is called by
 * ViewInstantPrintPipBinding on the header view found inside the larger layout.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.cewefotowelt.R;

public final class ViewInstantPrintPipHeaderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ViewInstantPrintPipHeaderBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInstantPrintPipHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInstantPrintPipHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_instant_print_pip_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInstantPrintPipHeaderBinding bind(@NonNull View rootView) {
    // Null must be caught explicitly because the ConstraintLayout cast below accepts null; a root
    // of another type fails at that cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewInstantPrintPipHeaderBinding((ConstraintLayout) rootView);
  }
}
