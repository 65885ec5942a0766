/*
 * Wraps the toast_overlay layout so callers get its root ConstraintLayout and the toastDrawable
 * image and toastText label as typed fields. Both inflate overloads end in bind, which looks up
 * each child by id and either returns a fully populated binding or throws naming the first missing
 * id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;

public final class ToastOverlayBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView toastDrawable;

  @NonNull
  public final TextView toastText;

  /**
   * Private, so every instance comes from bind, which has already checked that both views are
   * non-null.
   */
  private ToastOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView toastDrawable,
      @NonNull TextView toastText) {
    this.rootView = rootView;
    this.toastDrawable = toastDrawable;
    this.toastText = toastText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the inflater only builds layout params for
    // the root from it. Attaching happens below, and attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.toast_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and id always holds the one being tried, so a break leaves it on the
    // first missing view. With toastDrawable present and toastText absent, the message ends with
    // the resource name for id/toastText.
    missingId: {
      id = R.id.toastDrawable;
      ImageView toastDrawable = rootView.findViewById(id);
      if (toastDrawable == null) {
        break missingId;
      }

      id = R.id.toastText;
      TextView toastText = rootView.findViewById(id);
      if (toastText == null) {
        break missingId;
      }

      return new ToastOverlayBinding((ConstraintLayout) rootView, toastDrawable, toastText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
