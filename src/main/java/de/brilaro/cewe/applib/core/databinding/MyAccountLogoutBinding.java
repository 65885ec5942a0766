/*
 * Wraps the my_account_logout layout, a LinearLayout root holding one ButtonWithLoadingIndicator.
 * bind resolves that single id. With only one view there is no labeled block, and a missing button
 * throws right away with its resource name.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;

public final class MyAccountLogoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ButtonWithLoadingIndicator buttonLogout;

  private MyAccountLogoutBinding(@NonNull LinearLayout rootView,
      @NonNull ButtonWithLoadingIndicator buttonLogout) {
    this.rootView = rootView;
    this.buttonLogout = buttonLogout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since the root is then added with
    // addView.
    View root = inflater.inflate(R.layout.my_account_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountLogoutBinding bind(@NonNull View rootView) {
    int id = R.id.button_logout;
    ButtonWithLoadingIndicator buttonLogout = rootView.findViewById(id);
    if (buttonLogout == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a LinearLayout; any other type throws
    // ClassCastException.
    return new MyAccountLogoutBinding((LinearLayout) rootView, buttonLogout);
  }
}
