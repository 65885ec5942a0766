/*
 * Binds the order_success screen: a ConstraintLayout root with an app bar, a toolbar, a success
 * graphic, a content container and a raised-button bottom bar. inflate builds the tree and passes
 * its root to bind. bind requires all five children in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. The finished binding only holds
 * references; it sets no text, images or listeners.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class OrderSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;
  
  @NonNull
  public final AppBarLayout appBar;
  
  @NonNull
  public final AppCompatImageView orderSuccessGraphic;
  
  @NonNull
  public final Toolbar toolbar;
  
  @NonNull
  public final LinearLayout vcsContent;
  
  @NonNull
  public final ViewButtonNavigationBottomBar vcsRaisedButtonBar;
  
  private OrderSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull AppCompatImageView orderSuccessGraphic, @NonNull Toolbar toolbar,
      @NonNull LinearLayout vcsContent,
      @NonNull ViewButtonNavigationBottomBar vcsRaisedButtonBar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.orderSuccessGraphic = orderSuccessGraphic;
    this.toolbar = toolbar;
    this.vcsContent = vcsContent;
    this.vcsRaisedButtonBar = vcsRaisedButtonBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated detached so that bind gets the success screen's root rather than the
   * parent. The parent, when present, provides layout params, and the root is added to it only if
   * attachToParent is true.
   */
  @NonNull
  public static OrderSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderSuccessBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // The checks run in the order app_bar, order_success_graphic, toolbar, vcs_content,
    // vcs_raised_button_bar. With toolbar and vcs_content both missing, id still holds toolbar's
    // value at the break, so toolbar is the name reported.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.order_success_graphic;
      AppCompatImageView orderSuccessGraphic = rootView.findViewById(id);
      if (orderSuccessGraphic == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vcs_content;
      LinearLayout vcsContent = rootView.findViewById(id);
      if (vcsContent == null) {
        break missingId;
      }

      id = R.id.vcs_raised_button_bar;
      ViewButtonNavigationBottomBar vcsRaisedButtonBar = rootView.findViewById(id);
      if (vcsRaisedButtonBar == null) {
        break missingId;
      }

      // The root cast happens only after all five lookups, so a non-ConstraintLayout root throws
      // ClassCastException here.
      return new OrderSuccessBinding((ConstraintLayout) rootView, appBar, orderSuccessGraphic,
          toolbar, vcsContent, vcsRaisedButtonBar);
    }
    // getResourceName turns the id into a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
