/*
 * Wraps a layout whose root is a custom ProgressWheel with no other views looked up. bind checks
 * the root for null and exposes it twice, through getRoot and through the progressBarTwo field,
 * both the same object.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.ProgressWheel;

import java.util.Objects;

// CHECKSTYLE-IGNORE-ALL
public final class ProgressWheelBinding {
  @NonNull
  private final ProgressWheel rootView;

  /**
   * Alias of the root view, not a separate child. bind fills it from the root itself.
   */
  @NonNull
  public final ProgressWheel progressBarTwo;

  private ProgressWheelBinding(@NonNull ProgressWheel rootView,
      @NonNull ProgressWheel progressBarTwo) {
    this.rootView = rootView;
    this.progressBarTwo = progressBarTwo;
  }

  @NonNull
  public ProgressWheel getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressWheelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the wheel itself. A true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.progress_wheel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressWheelBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView. A root that is not a
    // ProgressWheel fails at the cast below with ClassCastException.
    Objects.requireNonNull(rootView, "rootView");

    ProgressWheel progressBarTwo = (ProgressWheel) rootView;
    return new ProgressWheelBinding((ProgressWheel) rootView, progressBarTwo);
  }
}
