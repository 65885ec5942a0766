/*
 * Wraps the inflated editbar layout, whose root view is itself the LinearLayout exposed as
 * editActions, so the binding holds one view under two names. The inflate overloads build the tree
 * and then call bind, and bind is the only caller of the private constructor.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;

public final class PhotobookOverviewEditbarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout editActions;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PhotobookOverviewEditbarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout editActions) {
    this.rootView = rootView;
    this.editActions = editActions;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewEditbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewEditbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters to the inflater here, and attaching happens in
    // the next step, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.photobook_overview_editbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewEditbarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // editActions and the root are the same object, and a root that is not a LinearLayout fails
    // here with a ClassCastException.
    LinearLayout editActions = (LinearLayout) rootView;

    return new PhotobookOverviewEditbarBinding((LinearLayout) rootView, editActions);
  }
}
