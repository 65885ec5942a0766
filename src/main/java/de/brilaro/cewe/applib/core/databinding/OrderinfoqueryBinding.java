/*
 * Binds the orderinfoquery layout, whose ConstraintLayout root holds an EditText for an order id,
 * a Button and a TextView, to final fields. inflate builds the tree and delegates to bind. bind
 * resolves the children in a fixed order and throws a NullPointerException naming the first id it
 * cannot find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class OrderinfoqueryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The order id input field. The binding only holds the reference and reads nothing from it.
   */
  @NonNull
  public final EditText editOrderId;

  @NonNull
  public final Button select;

  @NonNull
  public final TextView textView5;

  private OrderinfoqueryBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editOrderId,
      @NonNull Button select, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.editOrderId = editOrderId;
    this.select = select;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderinfoqueryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderinfoqueryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the root's layout params here; adding it to the parent is
    // done separately below.
    View root = inflater.inflate(R.layout.orderinfoquery, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderinfoqueryBinding bind(@NonNull View rootView) {
    // Required child views are looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // Lookups run edit_order_id, then select, then textView5. If select and textView5 are both
      // absent, the message names select, and textView5 is never looked up.
      id = R.id.edit_order_id;
      EditText editOrderId = rootView.findViewById(id);
      if (editOrderId == null) {
        break missingId;
      }

      id = R.id.select;
      Button select = rootView.findViewById(id);
      if (select == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = rootView.findViewById(id);
      if (textView5 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type raises a ClassCastException here,
      // after all three children were found.
      return new OrderinfoqueryBinding((ConstraintLayout) rootView, editOrderId, select, textView5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
