/*
 * Wraps the my_account_delete_account layout: a LinearLayout root with a delete button that has a
 * loading indicator and an HtmlTextView description. Both inflate overloads pass the new tree to
 * bind. bind requires both views and throws a NullPointerException naming whichever one is missing
 * first.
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
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;

public final class MyAccountDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ButtonWithLoadingIndicator btnDelete;

  @NonNull
  public final HtmlTextView description;

  private MyAccountDeleteAccountBinding(@NonNull LinearLayout rootView,
      @NonNull ButtonWithLoadingIndicator btnDelete, @NonNull HtmlTextView description) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.description = description;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because the root is then added with
    // addView.
    View root = inflater.inflate(R.layout.my_account_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountDeleteAccountBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the resource id of the first missing view.
    int id;
    missingId: {
      // The button is checked first, so if both views are missing the message names btn_delete.
      id = R.id.btn_delete;
      ButtonWithLoadingIndicator btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.description;
      HtmlTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new MyAccountDeleteAccountBinding((LinearLayout) rootView, btnDelete, description);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
