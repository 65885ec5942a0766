/*
 * Binding for a divider layout with no views looked up by id, so it only wraps the inflated root
 * view.
 */
package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.calendar.R;

public final class StyleSelectionInfoBarVerticalDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private StyleSelectionInfoBarVerticalDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionInfoBarVerticalDividerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the view is inflated standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionInfoBarVerticalDividerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added to parent when attachToParent is true; parent must be non-null
    // in that case.
    View root = inflater.inflate(R.layout.style_selection_info_bar_vertical_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionInfoBarVerticalDividerBinding bind(@NonNull View rootView) {
    // The only check bind makes, since there are no child views to find.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new StyleSelectionInfoBarVerticalDividerBinding(rootView);
  }
}
