/*
 * Binds one payment_selection_row, a LinearLayout with an AppCompatImageView icon and a TextView
 * name, to final fields. inflate creates the row and calls bind. bind resolves both children and
 * throws a NullPointerException naming whichever id is missing first.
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

public final class PaymentSelectionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView paymentIcon;

  @NonNull
  public final TextView paymentName;

  private PaymentSelectionRowBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView paymentIcon, @NonNull TextView paymentName) {
    this.rootView = rootView;
    this.paymentIcon = paymentIcon;
    this.paymentName = paymentName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentSelectionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentSelectionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is passed with attachToParent false, the row gets layout params from that
    // parent but stays detached for the caller to add.
    View root = inflater.inflate(R.layout.payment_selection_row, parent, false);
    // A null parent with attachToParent true causes a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentSelectionRowBinding bind(@NonNull View rootView) {
    // Required child views are looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // The icon is looked up first; if both children are missing, the message names paymentIcon.
      id = R.id.paymentIcon;
      AppCompatImageView paymentIcon = rootView.findViewById(id);
      if (paymentIcon == null) {
        break missingId;
      }

      id = R.id.paymentName;
      TextView paymentName = rootView.findViewById(id);
      if (paymentName == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the row's root is not a LinearLayout.
      return new PaymentSelectionRowBinding((LinearLayout) rootView, paymentIcon, paymentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
