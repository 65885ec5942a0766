/*
 * Wraps the user_login_activity layout, a LinearLayout root holding a ViewLoginRegister and a
 * Toolbar. Inflation passes the root to bind, which finds login_view and then toolbar. It returns
 * a binding only when both exist; otherwise it throws with the name of the first missing id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.ViewLoginRegister;

public final class UserLoginActivityBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewLoginRegister loginView;

  @NonNull
  public final Toolbar toolbar;

  private UserLoginActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ViewLoginRegister loginView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.loginView = loginView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserLoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserLoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create matching layout params; attaching
    // happens in the next step when requested.
    View root = inflater.inflate(R.layout.user_login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserLoginActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findViewById searches the root and all its descendants, so either view may sit at any
      // depth in the layout.
      id = R.id.login_view;
      ViewLoginRegister loginView = rootView.findViewById(id);
      if (loginView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new UserLoginActivityBinding((LinearLayout) rootView, loginView, toolbar);
    }
    // id still holds the id whose lookup returned null, so getResourceName turns it into the full
    // resource name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
