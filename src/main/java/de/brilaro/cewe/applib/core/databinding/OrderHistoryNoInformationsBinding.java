/*
 * Binds the order_history_no_informations layout: a ConstraintLayout root with a single required
 * positionName text view. inflate creates the tree and calls bind. bind looks the view up and
 * throws a NullPointerException naming its id when it is missing.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class OrderHistoryNoInformationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  
  @NonNull
  public final TextView positionName;
  
  private OrderHistoryNoInformationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView positionName) {
    this.rootView = rootView;
    this.positionName = positionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderHistoryNoInformationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderHistoryNoInformationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_history_no_informations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderHistoryNoInformationsBinding bind(@NonNull View rootView) {
    // With only one view to find, the check throws directly instead of breaking out of a labelled
    // block. The outcome for a missing view is the same.
    int id = R.id.positionName;
    TextView positionName = rootView.findViewById(id);
    if (positionName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast only after the lookup, so a missing view is reported before a wrong root
    // type.
    return new OrderHistoryNoInformationsBinding((ConstraintLayout) rootView, positionName);
  }
}
