/*
 * Wraps the inflated activity_main layout, whose root is itself a ViewPager, and gives typed
 * access to it. Callers can use one of the inflate overloads, which both end in bind, or call bind
 * on a view inflated elsewhere. bind checks the root for null and casts it, so a root of another
 * type fails with ClassCastException.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import de.brilaro.cewe.cewefotowelt.R;

public final class ActivityMainBinding {
  @NonNull
  private final ViewPager rootView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private ActivityMainBinding(@NonNull ViewPager rootView, @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.pager = pager;
  }

  @NonNull
  public ViewPager getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // pager and rootView end up as the same object, because the layout has no child views to look
    // up.
    ViewPager pager = (ViewPager) rootView;

    return new ActivityMainBinding((ViewPager) rootView, pager);
  }
}
