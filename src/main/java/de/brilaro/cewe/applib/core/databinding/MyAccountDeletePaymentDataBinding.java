/*
 * Wraps the my_account_delete_payment_data layout: a PercentFrameLayout root with a progress bar,
 * an HtmlTextView, and a button whose inner views are held by a nested RaisedButtonBinding. bind
 * looks up the button container and hands it to RaisedButtonBinding.bind, then checks the progress
 * bar and the text. A caller therefore reaches the button's parts through the button field rather
 * than directly.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;

public final class MyAccountDeletePaymentDataBinding implements ViewBinding {
  @NonNull
  private final PercentFrameLayout rootView;

  /**
   * Holds a binding, not a view; it is built from the view found under R.id.button.
   */
  @NonNull
  public final RaisedButtonBinding button;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final HtmlTextView text;

  private MyAccountDeletePaymentDataBinding(@NonNull PercentFrameLayout rootView,
      @NonNull RaisedButtonBinding button, @NonNull ProgressBar progress,
      @NonNull HtmlTextView text) {
    this.rootView = rootView;
    this.button = button;
    this.progress = progress;
    this.text = text;
  }

  @Override
  @NonNull
  public PercentFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountDeletePaymentDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountDeletePaymentDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because the root is then added with
    // addView.
    View root = inflater.inflate(R.layout.my_account_delete_payment_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountDeletePaymentDataBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the resource id of the first missing view.
    int id;
    missingId: {
      id = R.id.button;
      // Typed as a plain View because it is only passed on to the nested binding.
      View button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }
      // Runs before progress and text are checked, so any failure raised inside
      // RaisedButtonBinding.bind surfaces first.
      RaisedButtonBinding binding_button = RaisedButtonBinding.bind(button);

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text;
      HtmlTextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The root must be a PercentFrameLayout or this cast throws ClassCastException.
      return new MyAccountDeletePaymentDataBinding((PercentFrameLayout) rootView,
          binding_button, progress, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
