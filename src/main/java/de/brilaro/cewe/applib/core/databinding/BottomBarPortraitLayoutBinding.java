/*
 * Wraps a layout whose root is itself the bottom navigation bar, so no child lookup is needed:
 * bind only checks for null and casts. rootView and buttonBar both refer to that one object, and
 * getRootView returns it as well.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class BottomBarPortraitLayoutBinding {
  @NonNull
  private final ViewButtonNavigationBottomBar rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar buttonBar;

  @NonNull
  public static BottomBarPortraitLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomBarPortraitLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_bar_portrait_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomBarPortraitLayoutBinding bind(@NonNull View rootView) {
    // The explicit check throws a NullPointerException that names rootView, instead of failing
    // later in the cast or when the binding is used.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException on this cast. The same instance is passed
    // twice to the constructor below.
    ViewButtonNavigationBottomBar view = (ViewButtonNavigationBottomBar) rootView;
    return new BottomBarPortraitLayoutBinding((ViewButtonNavigationBottomBar) rootView, view);
  }

  private BottomBarPortraitLayoutBinding(@NonNull ViewButtonNavigationBottomBar rootView,
      @NonNull ViewButtonNavigationBottomBar buttonBar) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ViewButtonNavigationBottomBar getRootView() {
    return rootView;
  }
}
