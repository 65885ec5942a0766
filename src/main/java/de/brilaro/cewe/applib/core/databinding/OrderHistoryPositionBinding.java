/*
 * Binds one order_history_position row: a ConstraintLayout root holding a positionName and a
 * positionValue text view, both required. Rows come from inflate, which hands the new root to
 * bind, or from bind on an existing tree. A missing view ends in a NullPointerException naming it.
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

public final class OrderHistoryPositionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  
  @NonNull
  public final TextView positionName;
  
  @NonNull
  public final TextView positionValue;
  
  private OrderHistoryPositionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView positionName, @NonNull TextView positionValue) {
    this.rootView = rootView;
    this.positionName = positionName;
    this.positionValue = positionValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderHistoryPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderHistoryPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the row's own root is returned for bind. The parent, if given,
    // only shapes the row's layout params, and addView attaches the row when asked.
    View root = inflater.inflate(R.layout.order_history_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderHistoryPositionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // positionName is checked first, so a row lacking both views reports positionName.
    missingId: {
      id = R.id.positionName;
      TextView positionName = rootView.findViewById(id);
      if (positionName == null) {
        break missingId;
      }

      id = R.id.positionValue;
      TextView positionValue = rootView.findViewById(id);
      if (positionValue == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last, so a root of another type throws ClassCastException
      // only after both text views were found.
      return new OrderHistoryPositionBinding((ConstraintLayout) rootView, positionName, positionValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
