/*
 * Binds the uis_auto_gen_configure_pages layout: a ConstraintLayout root holding a
 * ViewButtonNavigationBottomBar and a ViewAutoGenConfigurePages. The inflate overloads build the
 * view tree and then delegate to bind. bind fetches buttonBar first and pageView second, and
 * either returns a binding exposing both as public fields or throws with the name of the first id
 * it did not find.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib_book.autogenerator.ViewAutoGenConfigurePages;

/** @noinspection ALL*/
public final class UisAutoGenConfigurePagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar buttonBar;

  @NonNull
  public final ViewAutoGenConfigurePages pageView;

  private UisAutoGenConfigurePagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewButtonNavigationBottomBar buttonBar, @NonNull ViewAutoGenConfigurePages pageView) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
    this.pageView = pageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UisAutoGenConfigurePagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UisAutoGenConfigurePagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false yields layout params that fit the parent without
    // attaching the view. The root is added afterwards only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.uis_auto_gen_configure_pages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UisAutoGenConfigurePagesBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so the shared error path after the block reports
    // the right view. For example, if buttonBar is found but pageView is missing, id equals
    // R.id.pageView and the exception message names pageView.
    missingId: {
      id = R.id.buttonBar;
      ViewButtonNavigationBottomBar buttonBar = rootView.findViewById(id);
      if (buttonBar == null) {
        break missingId;
      }

      id = R.id.pageView;
      ViewAutoGenConfigurePages pageView = rootView.findViewById(id);
      if (pageView == null) {
        break missingId;
      }

      // Runs only after both children are found. The root must be a ConstraintLayout or the cast
      // throws ClassCastException.
      return new UisAutoGenConfigurePagesBinding((ConstraintLayout) rootView, buttonBar, pageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
