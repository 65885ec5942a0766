/*
 * Wraps the SSL-failure layout, whose root is itself the single TextView exposed, so rootView and
 * viewSslFailText always hold the same object.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

public final class ViewSslFailBinding {

  @NonNull private final TextView rootView;

  @NonNull public final TextView viewSslFailText;

  private ViewSslFailBinding(@NonNull TextView rootView, @NonNull TextView viewSslFailText) {
    this.rootView = rootView;
    this.viewSslFailText = viewSslFailText;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSslFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSslFailBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens in the next step, and only
    // when requested.
    View root = inflater.inflate(R.layout.view_ssl_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSslFailBinding bind(@NonNull View rootView) {
    // This check is needed because casting null succeeds in Java, so without it a null root would
    // be stored silently in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done: the root is cast directly, which throws ClassCastException if the
    // layout's root is not a TextView.
    TextView viewSslFailText = (TextView) rootView;

    return new ViewSslFailBinding((TextView) rootView, viewSslFailText);
  }
}
