/*
 * Wraps the photobook_overview_button_navigation_bar layout, whose root is itself a
 * ViewButtonNavigationBottomBar, so bind performs no child lookups and both the root and buttonBar
 * refer to that one view. inflate inflates, optionally attaches and calls bind.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class PhotobookOverviewButtonNavigationBarBinding implements ViewBinding {
  @NonNull
  private final ViewButtonNavigationBottomBar rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar buttonBar;

  private PhotobookOverviewButtonNavigationBarBinding(
      @NonNull ViewButtonNavigationBottomBar rootView,
      @NonNull ViewButtonNavigationBottomBar buttonBar) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
  }

  @Override
  @NonNull
  public ViewButtonNavigationBottomBar getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewButtonNavigationBarBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewButtonNavigationBarBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.photobook_overview_button_navigation_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewButtonNavigationBarBinding bind(@NonNull View rootView) {
    // The explicit null check fails here with a message naming the parameter, before the cast is
    // attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type makes this cast throw ClassCastException, so the layout's top
    // element must be a ViewButtonNavigationBottomBar.
    ViewButtonNavigationBottomBar buttonBar = (ViewButtonNavigationBottomBar) rootView;

    return new PhotobookOverviewButtonNavigationBarBinding((ViewButtonNavigationBottomBar) rootView,
        buttonBar);
  }
}
