/*
 * Wraps a layout made only of a ProgressBar, which is both the root and the sole view exposed. The
 * inflate overloads inflate it and hand the root to bind, which checks it for null and casts it.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

// CHECKSTYLE-IGNORE-ALL
public final class ProgressBarFulfillmentBinding {
  @NonNull
  private final ProgressBar rootView;

  private ProgressBarFulfillmentBinding(@NonNull ProgressBar rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarFulfillmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarFulfillmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the ProgressBar itself is returned. A true flag requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.progress_bar_fulfillment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarFulfillmentBinding bind(@NonNull View rootView) {
    // Null throws NullPointerException with the message rootView. A non-null root of another type
    // fails at the cast with ClassCastException.
    Objects.requireNonNull(rootView, "rootView");

    return new ProgressBarFulfillmentBinding((ProgressBar) rootView);
  }
}
