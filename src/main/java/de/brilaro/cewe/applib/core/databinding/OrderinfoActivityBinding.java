/*
 * Binds the orderinfo_activity layout, a LinearLayout root holding a Toolbar and a
 * ViewXtciOrderStatus content view, to typed final fields. The inflate methods create the tree and
 * delegate to bind. bind resolves both children by id and fails with a NullPointerException that
 * names the missing id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.order_status.ViewXtciOrderStatus;

public final class OrderinfoActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewXtciOrderStatus contentXtciOrderStatus;

  @NonNull
  public final Toolbar toolbar;

  private OrderinfoActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ViewXtciOrderStatus contentXtciOrderStatus, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentXtciOrderStatus = contentXtciOrderStatus;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderinfoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderinfoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that attaching happens in one place, the addView call
    // below. Either way the parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.orderinfo_activity, parent, false);
    // attachToParent must only be true when parent is non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderinfoActivityBinding bind(@NonNull View rootView) {
    // Required child views are looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // The order status view is checked before the toolbar. If both are missing, the message
      // names content_xtci_order_status.
      id = R.id.content_xtci_order_status;
      ViewXtciOrderStatus contentXtciOrderStatus = rootView.findViewById(id);
      if (contentXtciOrderStatus == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type fails with a
      // ClassCastException instead of the missing-id error.
      return new OrderinfoActivityBinding((LinearLayout) rootView, contentXtciOrderStatus, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
