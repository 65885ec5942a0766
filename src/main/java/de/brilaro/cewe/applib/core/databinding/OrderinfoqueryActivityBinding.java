/*
 * Wraps the orderinfoquery_activity layout. Its LinearLayout root is also exposed as
 * orderinfoqueryActivityLayout, alongside a ViewOrderInfoQuery and a Toolbar. The inflate methods
 * create the tree and call bind. bind casts the root, looks up the two children by id, and reports
 * the first missing id through a NullPointerException.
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
import de.brilaro.cewe.applib.core.ui.task.order_status.ViewOrderInfoQuery;

public final class OrderinfoqueryActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root LinearLayout itself, not a child, so it is the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout orderinfoqueryActivityLayout;

  @NonNull
  public final ViewOrderInfoQuery queryView;

  @NonNull
  public final Toolbar toolbar;

  private OrderinfoqueryActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout orderinfoqueryActivityLayout, @NonNull ViewOrderInfoQuery queryView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.orderinfoqueryActivityLayout = orderinfoqueryActivityLayout;
    this.queryView = queryView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderinfoqueryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderinfoqueryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given; attaching is left to the addView step so
    // that bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.orderinfoquery_activity, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderinfoqueryActivityBinding bind(@NonNull View rootView) {
    // Required child views are looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // The cast runs before any id lookup, so a root that is not a LinearLayout fails with a
      // ClassCastException before a missing child could be reported.
      LinearLayout orderinfoqueryActivityLayout = (LinearLayout) rootView;

      id = R.id.query_view;
      ViewOrderInfoQuery queryView = rootView.findViewById(id);
      if (queryView == null) {
        break missingId;
      }

      // Only reached when query_view was found. If both views are missing, the error names
      // query_view.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The same rootView is passed twice, as the binding root and as
      // orderinfoqueryActivityLayout.
      return new OrderinfoqueryActivityBinding((LinearLayout) rootView,
          orderinfoqueryActivityLayout, queryView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
