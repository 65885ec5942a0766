/*
 * Binds the start_disclaimer layout, whose single view is an HtmlTextView root. bind performs no
 * child lookups: it throws NullPointerException for a null view, casts the root, and stores that
 * one view under both rootView and disclaimer, so text set through either shows in the same view.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class StartDisclaimerBinding {
  @NonNull
  private final HtmlTextView rootView;

  @NonNull
  public final HtmlTextView disclaimer;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private StartDisclaimerBinding(@NonNull HtmlTextView rootView,
      @NonNull HtmlTextView disclaimer) {
    this.rootView = rootView;
    this.disclaimer = disclaimer;
  }

  @NonNull
  public HtmlTextView getRootView() {
    return rootView;
  }

  @NonNull
  public static StartDisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With the one-argument inflate, parent is null and the view stays detached.
    View root = inflater.inflate(R.layout.start_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartDisclaimerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The disclaimer is the root itself; a root of any other type throws ClassCastException here.
    HtmlTextView disclaimer = (HtmlTextView) rootView;

    return new StartDisclaimerBinding((HtmlTextView) rootView, disclaimer);
  }
}
