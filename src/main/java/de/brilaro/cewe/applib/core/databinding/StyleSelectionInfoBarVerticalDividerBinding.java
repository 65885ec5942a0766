/*
 * Wraps the style_selection_info_bar_vertical_divider layout, a single view with no children
 * exposed. inflate creates it and bind only rejects null, so the holder accepts any View as its
 * root.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionInfoBarVerticalDividerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent contributes only layout params. attachToParent true with
    // a null parent throws from addView.
    View root = inflater.inflate(R.layout.style_selection_info_bar_vertical_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionInfoBarVerticalDividerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No cast is made, so unlike the other bindings any non-null View is accepted.
    return new StyleSelectionInfoBarVerticalDividerBinding(rootView);
  }
}
