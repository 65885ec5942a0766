/*
 * Binds the payment_selection_overlay_view layout: a ConstraintLayout root with a Toolbar, a
 * ViewButtonNavigationBottomBar, a RelativeLayout content area and a PaymentSelectionView. The
 * inflate methods build the tree and pass it to bind. bind finds the four children by id in turn
 * and throws a NullPointerException naming the first id it cannot find, so a returned binding
 * always has every field set.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment.PaymentSelectionView;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class PaymentSelectionOverlayViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Toolbar found by the actionBar id; it is not installed as an action bar here.
   */
  @NonNull
  public final Toolbar actionBar;

  @NonNull
  public final ViewButtonNavigationBottomBar bottomBar;

  /**
   * The RelativeLayout found by the content id, a child distinct from the ConstraintLayout root.
   */
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final PaymentSelectionView paymentSelectionView;

  private PaymentSelectionOverlayViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar actionBar, @NonNull ViewButtonNavigationBottomBar bottomBar,
      @NonNull RelativeLayout content, @NonNull PaymentSelectionView paymentSelectionView) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.bottomBar = bottomBar;
    this.content = content;
    this.paymentSelectionView = paymentSelectionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentSelectionOverlayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentSelectionOverlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created unattached, with layout params taken from parent when one is given; the
    // addView step below handles attaching.
    View root = inflater.inflate(R.layout.payment_selection_overlay_view, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentSelectionOverlayViewBinding bind(@NonNull View rootView) {
    // Required child views are looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // Order is actionBar, bottomBar, content, paymentSelectionView. For example, if bottomBar
      // and content are both missing, the error names bottomBar and content is never looked up.
      id = R.id.actionBar;
      Toolbar actionBar = rootView.findViewById(id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      ViewButtonNavigationBottomBar bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.paymentSelectionView;
      PaymentSelectionView paymentSelectionView = rootView.findViewById(id);
      if (paymentSelectionView == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; a different root type throws a
      // ClassCastException after the four lookups succeeded.
      return new PaymentSelectionOverlayViewBinding((ConstraintLayout) rootView, actionBar,
          bottomBar, content, paymentSelectionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
