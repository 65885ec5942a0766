/*
 * Binds the shopsystem_nav_host layout: a ConstraintLayout root with a button bar, a
 * FragmentContainerView and a Toolbar, each found by id. Callers inflate through either overload
 * or bind an existing view. bind resolves the three children in turn and returns a binding whose
 * final public fields expose them, or throws NullPointerException naming the first one not found.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.cewefotowelt.R;

public final class ShopsystemNavHostBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar buttonBar;

  @NonNull
  public final FragmentContainerView fragment;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private ShopsystemNavHostBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewButtonNavigationBottomBar buttonBar, @NonNull FragmentContainerView fragment,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
    this.fragment = fragment;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ShopsystemNavHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShopsystemNavHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; a caller asking to attach must pass a non-null parent, since
    // the addView below runs on it unchecked.
    View root = inflater.inflate(R.layout.shopsystem_nav_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShopsystemNavHostBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // id is reassigned before each lookup so that, on a miss, the break leaves it at the failed
    // id: buttonBar, fragment or toolbar, in that order of checking.
    missingId: {
      id = R.id.buttonBar;
      ViewButtonNavigationBottomBar buttonBar = rootView.findViewById(id);
      if (buttonBar == null) {
        break missingId;
      }

      id = R.id.fragment;
      FragmentContainerView fragment = rootView.findViewById(id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ShopsystemNavHostBinding((ConstraintLayout) rootView, buttonBar, fragment, toolbar);
    }
    // Only reachable via the break, never after a successful return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
