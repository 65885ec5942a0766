/*
 * Binds the order_success_new_addition layout: a LinearLayout root with one required link text
 * view. inflate creates the tree and calls bind, which looks up the text view and throws a
 * NullPointerException naming its id if the layout lacks it.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class OrderSuccessNewAdditionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  
  @NonNull
  public final AppCompatTextView orderSuccessAdditionLinktext;
  
  private OrderSuccessNewAdditionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView orderSuccessAdditionLinktext) {
    this.rootView = rootView;
    this.orderSuccessAdditionLinktext = orderSuccessAdditionLinktext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderSuccessNewAdditionBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderSuccessNewAdditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_success_new_addition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderSuccessNewAdditionBinding bind(@NonNull View rootView) {
    // A single lookup, so the check throws at once rather than breaking out of a labelled block.
    int id = R.id.order_success_addition_linktext;
    AppCompatTextView orderSuccessAdditionLinktext = rootView.findViewById(id);
    if (orderSuccessAdditionLinktext == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast to LinearLayout only after the text view is found, so a root of another
    // type throws ClassCastException at this point.
    return new OrderSuccessNewAdditionBinding((LinearLayout) rootView, orderSuccessAdditionLinktext);
  }
}
