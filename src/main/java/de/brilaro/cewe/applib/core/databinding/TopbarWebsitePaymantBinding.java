/*
 * Binds the topbar_website_paymant layout, whose root is itself a UIToolBar. No child lookup
 * happens, so toolbar and getRoot both return that same root object.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.R;

public final class TopbarWebsitePaymantBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final UIToolBar rootView;

  @NonNull
  public final UIToolBar toolbar;

  private TopbarWebsitePaymantBinding(@NonNull UIToolBar rootView, @NonNull UIToolBar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public UIToolBar getRoot() {
    return rootView;
  }

  @NonNull
  public static TopbarWebsitePaymantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopbarWebsitePaymantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.topbar_website_paymant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopbarWebsitePaymantBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException with the message "rootView" before the cast
    // is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Both casts apply to the one passed view, so a root of any other type throws
    // ClassCastException here.
    UIToolBar toolbar = (UIToolBar) rootView;
    UIToolBar rootView2 = (UIToolBar) rootView;
    return new TopbarWebsitePaymantBinding(rootView2, toolbar);
  }
}
